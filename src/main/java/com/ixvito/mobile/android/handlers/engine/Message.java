package com.ixvito.mobile.android.handlers.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;

import com.ixvito.mobile.android.utils.Logger;
import com.ixvito.mobile.android.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keys are stored lower-cased in the default locale, so lookups ignore case.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String INVALID_REQUEST = "NA";
	public static final String SPLIT_CHAR = "\n";

	protected Map<String, Object> details = new HashMap<String, Object>();
	Locale locale = Locale.getDefault();

	/**
	 * returns NA, if the requested field is not available
	 * 
	 * @param Tag
	 *            tag to fetch value
	 */
	public Object getValue(String Tag) {
		// Returns "NA" for an absent key but null for a key stored with a null value.
		return !details.containsKey(Tag.toLowerCase(locale)) ? INVALID_REQUEST
				: details.get(Tag.toLowerCase(locale));
	}

	/**
	 * returns NA, if the requested field is not available
	 * 
	 * @param Tag
	 *            tag to fetch string value
	 */
	public String getString(String Tag) {
		if (!details.containsKey(Tag.toLowerCase(locale))) {
			return INVALID_REQUEST;
		}
		Object returnValue = details.get(Tag.toLowerCase(locale));
		if (returnValue == null) {
			return null;
		}
		// Present values come back as trimmed text. Absent keys give "NA", and null values give
		// null.
		return returnValue.toString().trim();
	}

	/**
	 * returns -1, if the requested field is not available
	 * 
	 * @param Tag
	 *            tag to fetch integer value
	 */
	public double getInt(String Tag) {
		return details.get(Tag.toLowerCase(locale)) == null ? -1 : Utils
				.extractInt(details.get(Tag.toLowerCase(locale)).toString()
						.trim().toCharArray());
	}

	/**
	 * returns -1, if the requested field is not available
	 * 
	 * @param Tag
	 *            tag to fetch double value
	 */
	public double getDouble(String Tag) {
		return details.get(Tag.toLowerCase(locale)) == null ? -1 : Utils
				.extractDouble(details.get(Tag.toLowerCase(locale)).toString()
						.trim().toCharArray());
	}

	/**
	 * adds key value details to a collection
	 * 
	 * @param Tag
	 *            tag to fetch obj
	 * @param obj
	 *            value corresponding to tag
	 */
	public void setValue(String Tag, Object obj) {
		// Setting an existing key to a String appends rather than replaces: "A" then " B " gives
		// "A\nB". A non-String value replaces the old one.
		Tag = Tag.toLowerCase(locale);
		Object oldValue = obj;
		if (details.containsKey(Tag)) {
			oldValue = setString(Tag, obj);
			if (((String) oldValue).length() == 0) {
				oldValue = obj;
			}
		}
		details.put(Tag, oldValue);
	}

	public Object changeValue(String Tag, Object obj) {
		Tag = Tag.toLowerCase(locale);
		Object oldValue = null;
		if (details.containsKey(Tag)) {
			// Returns the replaced value, or null when the key was new.
			oldValue = details.put(Tag, obj);
		} else {
			setValue(Tag, obj);
		}

		return oldValue;
	}

	/**
	 * adds string details to a collection with special character split
	 * 
	 * @param Tag
	 *            tag to fetch obj
	 * @param obj
	 *            value corresponding to tag
	 */
	private String setString(String Tag, Object obj) {
		Tag = Tag.toLowerCase(locale);
		String retStr = "";
		if (obj instanceof String && details.get(Tag) instanceof String) {
			StringBuffer tmp = new StringBuffer();
			tmp.append(((String) details.get(Tag)).trim()).append(SPLIT_CHAR)
					.append(((String) obj).trim());
			details.put(Tag, tmp.toString());
			retStr = tmp.toString();
		}
		return retStr;
	}

	/**
	 * compares the string values of the given inputs
	 */
	public int compare(Object lhs, Object rhs) {
		// rhs must be a String whenever lhs is. Any non-String lhs compares as equal.
		return lhs instanceof String ? ((String) lhs)
				.compareTo((String) rhs) : 0;
	}

	/**
	 * returns the key, value pairs as text
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Set<String> keySet = details.keySet();
		Iterator<String> it = keySet.iterator();
		// HashMap order, so the line order is unspecified.
		while (it.hasNext()) {
			String key = it.next();
			Object val = details.get(key);
			sb.append(key + ": " + val + "\n");
		}

		return sb.toString();
	}

	public int describeContents() {

		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

	}

	/**
	 * converts the objects to byte level stream
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		byte[] arr = null;
		try {
			oos = new ObjectOutputStream(bos);
			// Everything stored in details must be Serializable. The method returns null if
			// writing fails.
			oos.writeObject(this);
			oos.flush();
			oos.close();
			bos.close();
			arr = bos.toByteArray();
		} catch (IOException e) {
			Logger.printStackTrace(e);
		}
		return arr;
	}

	/**
	 * convert bitmap input to byte array and store it
	 */
	public void setBitmap(String Tag, Bitmap bmp) {
		if (bmp != null) {
			Tag = Tag.toLowerCase(locale);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 90 has no effect. Bitmaps are kept as bytes so
			// the map stays serializable.
			bmp.compress(Bitmap.CompressFormat.PNG, 90, stream);
			byte[] byte_arr = stream.toByteArray();
			details.put(Tag, byte_arr);
		}
	}

	/**
	 * converts byte array to bitmap
	 */
	public Bitmap getBitmap(String Tag) {
		Object stored = getValue(Tag);
		byte[] val = stored instanceof byte[] ? (byte[]) stored : null;
		return val == null ? null : BitmapFactory.decodeByteArray(val, 0,
				val.length);
	}

}
