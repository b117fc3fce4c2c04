package com.ixvito.mobile.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.businessobjects.PrescriptionList;
import com.ixvito.mobile.android.db.UtilConstants;
import com.ixvito.mobile.android.db.rdb.PharmacyDatabase;
import com.ixvito.mobile.android.handlers.engine.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the screens, the handlers and LocalDb: value checks, text and date
 * formatting, the stored form of Message objects, dialogs, barcodes and device facts.
 */
public class Utils {

	private static final String TAG = "SV_Utils";

	/** Passphrase whose SHA-256 digest is the AES key of the crash-log text. */
	private static final String LOG_KEY_PHRASE = "com.ixvito.mobile.android.crashlog";

	/** Date patterns tried, in this order, when promo dates are compared. */
	private static final String[] PROMO_DATE_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy" };

	private Utils() {
	}

	/**
	 * null, blank text, "NA" (Message's absent value) and "null", in any case, count as no value.
	 */
	public static boolean isStringNull(String value) {
		return value == null || value.trim().length() == 0
				|| value.trim().equalsIgnoreCase(UtilConstants.KEY_WORD_NA)
				|| value.trim().equalsIgnoreCase(UtilConstants.KEY_WORD_NULL);
	}

	public static boolean isNullOrEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * True when every character of text is at most maxChar, e.g. 0x7F accepts plain ASCII only.
	 */
	public static boolean isValid(String text, byte maxChar) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > maxChar) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Capitalises each word separated by delimiter and lower-cases the rest of it, so
	 * "123 MAIN ST" becomes "123 Main St". The delimiters are kept as they are.
	 */
	public static String toUpperCase(String text, String delimiter) {
		if (text == null || delimiter == null || delimiter.length() == 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf(delimiter, start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			if (word.length() > 0) {
				sb.append(word.substring(0, 1).toUpperCase(Locale.US))
						.append(word.substring(1).toLowerCase(Locale.US));
			}
			if (end < text.length()) {
				sb.append(delimiter);
			}
			start = end + delimiter.length();
		}
		return sb.toString();
	}

	/**
	 * Re-formats date from fromPattern to toPattern. Text that does not parse is returned as it is.
	 */
	public static String formatDate(String date, String fromPattern, String toPattern) {
		if (date == null) {
			return null;
		}
		try {
			Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
			return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
		} catch (ParseException e) {
			Log.w(TAG, "formatDate: " + date + " is not " + fromPattern);
			return date;
		}
	}

	/**
	 * Mackenthun's store names arrive in several spellings ("MACKENTHUNS WACONIA",
	 * "Mackenthuns - Waconia"); they are shown as "Mackenthun's Waconia".
	 */
	public static String mackenthunsStoreNameParser(String storeName) {
		if (storeName == null) {
			return null;
		}
		String place = storeName.replaceAll("(?i)mackenthun'?s?", " ").replaceAll("^[\\s\\-:,]+|[\\s\\-:,]+$", "")
				.replaceAll("\\s+", " ");
		return place.length() == 0 ? "Mackenthun's" : "Mackenthun's " + toUpperCase(place, " ");
	}

	/**
	 * Logs a diagnostic event to Flurry, named after the screen and method, with the event and the
	 * store id as parameters.
	 */
	public static void addLogToFlurry(String screen, String method, String event, int storeId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Screen", screen);
		params.put("Method", method);
		params.put("Event", event);
		params.put("StoreId", String.valueOf(storeId));
		Log.v(TAG, "addLogToFlurry: " + params);
		FlurryAgent.logEvent(screen + " - " + method, params);
	}

	/**
	 * The maker and model, e.g. "Samsung SM-G960F"; a model that already names its maker is not
	 * repeated.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
		String model = Build.MODEL == null ? "" : Build.MODEL;
		if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
			return toUpperCase(model, " ");
		}
		return toUpperCase(manufacturer, " ") + " " + model;
	}

	/**
	 * True when the named class (e.g. the maps library's MapActivity) can be loaded on this
	 * device.
	 */
	public static boolean hasSupport(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (LinkageError e) {
			return false;
		}
	}

	/**
	 * Logs the SHA-1 hash of each signing certificate (the key hash Facebook sign-in is registered
	 * with).
	 */
	@SuppressWarnings("deprecation")
	public static void printSHA(Activity activity) {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures != null) {
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					Log.d(TAG, "KeyHash: " + Base64.encode(md.digest()));
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "printSHA: " + e);
		}
	}

	/**
	 * A plain alert with the message and an OK button.
	 */
	public static void showAlert(Activity activity, String message) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Shows noticeLayout as a dialog with message in its imgCardLessHelpOverlay text; the layout's
	 * close_btn is the only way to close it.
	 */
	public static void showCardHelp(Activity activity, int noticeLayout, String message) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		View view = activity.getLayoutInflater().inflate(noticeLayout, null);
		TextView helpText = (TextView) view.findViewById(R.id.imgCardLessHelpOverlay);
		if (helpText != null) {
			helpText.setText(message);
		}
		Button btnCancel = (Button) view.findViewById(R.id.close_btn);
		dialog.setContentView(view);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Draws data as a Code 128 barcode into imageView, at the view's size once it is laid out.
	 * No data clears the image.
	 */
	public static void generate1DBarcode(String data, ImageView imageView) throws WriterException {
		if (isStringNull(data)) {
			imageView.setImageDrawable(null);
			return;
		}
		int width = imageView.getWidth() > 0 ? imageView.getWidth() : 600;
		int height = imageView.getHeight() > 0 ? imageView.getHeight() : 150;
		BitMatrix matrix = new MultiFormatWriter().encode(data.trim(), BarcodeFormat.CODE_128, width, height);
		int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
		for (int y = 0; y < matrix.getHeight(); y++) {
			int offset = y * matrix.getWidth();
			for (int x = 0; x < matrix.getWidth(); x++) {
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * One refill line per row of the pharmacy cart, numbered from 1, carrying the row's
	 * prescription number.
	 */
	public static Vector<PrescriptionList> generateJSONArray(Cursor cursor) {
		Vector<PrescriptionList> list = new Vector<PrescriptionList>();
		if (cursor == null) {
			return list;
		}
		int column = cursor.getColumnIndex(PharmacyDatabase.FIELD.prescriptionNum.name());
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			PrescriptionList prescription = new PrescriptionList();
			prescription.setLineItemNumber(list.size() + 1);
			prescription.setPrescriptionNumber(column < 0 ? null : cursor.getString(column));
			list.add(prescription);
		}
		return list;
	}

	/**
	 * One Message per row, keyed by column name. NULL columns are left out, so they read as "NA".
	 */
	public static Vector<Message> getValue(Cursor cursor) {
		Vector<Message> rows = new Vector<Message>();
		if (cursor == null) {
			return rows;
		}
		String[] columns = cursor.getColumnNames();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			Message row = new Message();
			for (int i = 0; i < columns.length; i++) {
				String value = cursor.getString(i);
				if (value != null) {
					row.setValue(columns[i], value);
				}
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The stored text form of a Message (Base64 of its serialized bytes). The two strings name the
	 * stored value (its key and earlier text) and are only logged if writing fails, which gives "".
	 */
	public static String setMessageObject(Message message, String name, String previous) {
		byte[] bytes = message == null ? null : message.toByteArray();
		if (bytes == null) {
			Log.w(TAG, "setMessageObject: cannot store " + name + " / " + previous);
			return "";
		}
		return Base64.encode(bytes);
	}

	/**
	 * Reads back a Message stored by setMessageObject; empty or unreadable text gives null.
	 */
	public static Message getMessageObject(String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value)));
			return (Message) in.readObject();
		} catch (Exception e) {
			Log.w(TAG, "getMessageObject: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to release
				}
			}
		}
	}

	/**
	 * Stores a plain object (e.g. MyAccountSignInPojo) as a Message: every value, at any depth, is
	 * kept under its own field name, and repeated names (one per store group) are joined with "\n".
	 */
	public static String setPojoObject(Object pojo, String name, String previous) {
		Message message = new Message();
		putJsonValues(message, null, new Gson().toJsonTree(pojo));
		return setMessageObject(message, name, previous);
	}

	private static void putJsonValues(Message message, String name, JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return;
		}
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
				putJsonValues(message, entry.getKey(), entry.getValue());
			}
		} else if (element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray()) {
				putJsonValues(message, name, item);
			}
		} else if (name != null) {
			message.setValue(name, element.getAsString());
		}
	}

	/**
	 * The first whole number in chars, e.g. "12 items" gives 12; none gives -1.
	 */
	public static int extractInt(char[] chars) {
		String number = firstNumber(chars, false);
		try {
			return number == null ? -1 : Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The first decimal number in chars, e.g. "$2.49" gives 2.49; none gives -1.
	 */
	public static double extractDouble(char[] chars) {
		String number = firstNumber(chars, true);
		try {
			return number == null ? -1 : Double.parseDouble(number);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String firstNumber(char[] chars, boolean decimal) {
		StringBuilder sb = new StringBuilder();
		boolean point = false;
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (Character.isDigit(c)) {
				if (sb.length() == 0 && i > 0 && chars[i - 1] == '-') {
					sb.append('-');
				}
				sb.append(c);
			} else if (decimal && c == '.' && !point && sb.length() > 0 && i + 1 < chars.length
					&& Character.isDigit(chars[i + 1])) {
				point = true;
				sb.append(c);
			} else if (sb.length() > 0) {
				break;
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * Sorts promos by the date under key, newest first; dates that do not parse sort last.
	 */
	public static void sortByDate(List<Message> list, final String key) {
		Collections.sort(list, new Comparator<Message>() {
			@Override
			public int compare(Message lhs, Message rhs) {
				long l = parsePromoDate(lhs.getString(key));
				long r = parsePromoDate(rhs.getString(key));
				return l < r ? 1 : (l > r ? -1 : 0);
			}
		});
	}

	/**
	 * The items whose value under key equals the first item's (after sortByDate: all promos
	 * sharing the newest date).
	 */
	public static List<Message> findDuplicatItem(List<Message> list, String key) {
		List<Message> same = new ArrayList<Message>();
		if (list == null || list.isEmpty()) {
			return same;
		}
		String first = list.get(0).getString(key);
		for (Message item : list) {
			String value = item.getString(key);
			if (first == null ? value == null : first.equals(value)) {
				same.add(item);
			}
		}
		return same;
	}

	private static long parsePromoDate(String date) {
		if (isStringNull(date)) {
			return Long.MIN_VALUE;
		}
		for (String pattern : PROMO_DATE_PATTERNS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				format.setLenient(false);
				return format.parse(date.trim()).getTime();
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return Long.MIN_VALUE;
	}

	/**
	 * The promo image size for this screen: "ldp", "mdp" or "hdp" (the banner configuration's
	 * size names).
	 */
	public static String deviceDensitySpecificBannerImgSize() {
		int dpi = getDeviceDensity();
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return UtilConstants.KEY_WORD_LDP;
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return UtilConstants.KEY_WORD_MDP;
		}
		return UtilConstants.KEY_WORD_HDP;
	}

	/**
	 * Of the sizes offered, the one nearest the required size. Sizes are the names "ldp", "mdp",
	 * "hdp", "xhdp" or numbers (scale factors); an exact match wins.
	 */
	public static String findingNarestValueIndex(String[] sizes, String required) {
		if (sizes == null || sizes.length == 0) {
			return required;
		}
		double wanted = sizeScale(required);
		String nearest = sizes[0].trim();
		double best = Double.MAX_VALUE;
		for (String size : sizes) {
			String candidate = size.trim();
			if (candidate.equalsIgnoreCase(required)) {
				return candidate;
			}
			double distance = Math.abs(sizeScale(candidate) - wanted);
			if (distance < best) {
				best = distance;
				nearest = candidate;
			}
		}
		return nearest;
	}

	private static double sizeScale(String size) {
		if (size == null) {
			return 1;
		}
		String s = size.trim().toLowerCase(Locale.US);
		if (s.equals(UtilConstants.KEY_WORD_LDP)) {
			return 0.75;
		} else if (s.equals(UtilConstants.KEY_WORD_MDP)) {
			return 1;
		} else if (s.equals(UtilConstants.KEY_WORD_HDP)) {
			return 1.5;
		} else if (s.startsWith("x")) {
			return 1 + s.lastIndexOf('x') + 1;
		}
		double value = extractDouble(s.toCharArray());
		return value < 0 ? 1 : value;
	}

	/** The screen width in pixels. */
	public static float getScreenWidth() {
		return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/** The screen density in dots per inch, e.g. 320 on an xhdpi screen. */
	public static int getDeviceDensity() {
		return android.content.res.Resources.getSystem().getDisplayMetrics().densityDpi;
	}

	/**
	 * Creates the directory and any missing parents.
	 */
	public static void mkdir(String path) {
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			Log.w(TAG, "mkdir: cannot create " + path);
		}
	}

	/**
	 * The names of the files in directory path; an absent directory gives an empty list.
	 */
	public static ArrayList<String> listsFileContains(String path) {
		ArrayList<String> names = new ArrayList<String>();
		String[] files = new File(path).list();
		if (files != null) {
			Collections.addAll(names, files);
		}
		return names;
	}

	/**
	 * Writes a gzip copy of source to destinationPath.
	 */
	public static void compressToGzipFile(File source, String destinationPath) {
		if (source == null || !source.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new GZIPOutputStream(new FileOutputStream(destinationPath));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			Log.w(TAG, "compressToGzipFile: " + e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * The text AES-encrypted (CBC, random IV first) and Base64-encoded, as a stream of its
	 * characters; a failure gives the text itself.
	 */
	public static InputStream aesEncodeText(String text) {
		byte[] plain = text == null ? new byte[0] : text.getBytes(java.nio.charset.Charset.forName("UTF-8"));
		try {
			byte[] key = MessageDigest.getInstance("SHA-256").digest(LOG_KEY_PHRASE.getBytes("UTF-8"));
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain);
			ByteArrayOutputStream out = new ByteArrayOutputStream(iv.length + encrypted.length);
			out.write(iv);
			out.write(encrypted);
			return new ByteArrayInputStream(Base64.encode(out.toByteArray()).getBytes("US-ASCII"));
		} catch (Exception e) {
			Log.w(TAG, "aesEncodeText: " + e);
			return new ByteArrayInputStream(plain);
		}
	}

	public static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to release
			}
		}
	}
}
