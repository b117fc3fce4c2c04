/*
 * Stores pairs of item text and image URL in a SQLite table and looks items up by name. addToRBD
 * refills the table in one transaction through insert. insert writes only the fields the message
 * has and bumps a counter in LocalDb for every message. getIdByName reads back _id and itemText
 * for an exact text match.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.model.ListCategory;

import java.util.Vector;

public class ShoppingListImageDB extends RDBAdapter {

	public static final String TABLE_NAME = "SHOPPING_LIST_IMAGES_DATABASE";
	private static final Object lock = new Object();

	public enum FIELD {
		_id, imgUrl, itemText
	}

	private static String[] cols = { FIELD._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT", FIELD.imgUrl.name(), FIELD.itemText.name() };

	private ContentValues row;
	private Context mContext;

	public ShoppingListImageDB(Context ctx) {
		super(ctx, cols, TABLE_NAME);
	}

	/**
	 * Begin, body and end each have their own catch, so any exception is printed and the method
	 * returns normally. Rows are committed only when the loop completes and the transaction is
	 * marked successful.
	 */
	public void addToRBD(Vector<Message> msgList) {
		try {
			db.beginTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			resetTable();
			for (Message msg : msgList) {
				insert(msg);
			}
			db.setTransactionSuccessful();
		} catch (Exception ilse) {
			ilse.printStackTrace();
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void cleardata() {
		resetTable();
	}

	private long insert(Message msg) {
		row = new ContentValues();
		// The LocalDb counter goes up once per message, before the row is written and whether or
		// not it is stored.
		LocalDb.setLastActiveIemId(LocalDb.getLastActiveIemId() + 1);
		// Null fields are left out of row rather than written, so those columns get whatever the
		// table gives an omitted column.
		if (!isFieldNull(msg, FIELD.imgUrl.name())) {
			row.put(FIELD.imgUrl.name(), msg.getString(FIELD.imgUrl.name()));
		}
		if (!isFieldNull(msg, FIELD.itemText.name())) {
			row.put(FIELD.itemText.name(), msg.getString(FIELD.itemText.name()));
		}
		return super.insert(row);
	}

	/**
	 * The argument is matched against itemText; when several rows share the name, the last one read wins.
	 */
	public ListCategory getIdByName(String itemName) {
		String Query = "SELECT " + ShoppingListImageDB.FIELD._id.name() + ", " + ShoppingListImageDB.FIELD.itemText.name() + " FROM " + TABLE_NAME + " WHERE "
				+ ShoppingListImageDB.FIELD.itemText.name() + "=?";
		// itemName is bound as a ? argument rather than concatenated into the SQL text.
		Cursor c = db.rawQuery(Query, new String[] { itemName });
		ListCategory listCategory = null;
		try {
			// Returns null when nothing matches. Column 0 is _id and column 1 is itemText,
			// following the order in the SELECT.
			if (c.moveToFirst()) {
				do {
					int itemId = c.getInt(0);
					String _itemName = c.getString(1);
					listCategory = new ListCategory(_itemName, itemId);

				} while (c.moveToNext());
			}
		} finally {
			// Closes the cursor even if reading a row throws.
			c.close();
		}
		return listCategory;
	}

	/**
	 * Returns the three FIELD names in enum order: _id, imgUrl, itemText.
	 */
	public String[] getFields() {
		String[] cols = null;
		if (FIELD.values().length > 0) {
			cols = new String[FIELD.values().length];
			int ci = 0;
			for (FIELD f : FIELD.values()) {
				cols[ci] = f.name();
				ci++;
			}
		}
		return cols;
	}

	@Override
	public Object acquireLock() {
		return lock;
	}

	@Override
	protected void tableCreated(boolean flag) {
	}

}
