/*
 * Keeps a local SQLite table of shopping list history rows built from Message objects. addToRBD
 * opens one transaction, calls resetTable, then passes each message to insert. insert copies
 * eleven fields straight from the message and fills favorite and updateRequired with "N" when the
 * message lacks them. getFields reports the FIELD names, and acquireLock hands out one static lock
 * shared by every instance of this class.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;

import com.ixvito.mobile.android.handlers.engine.Message;

import java.util.List;

public class ShoppingListHistoryDatabase extends RDBAdapter {

	public static final String TABLE_NAME = "ShoppingListHistory_Details";

	private static final Object lock = new Object();

	public enum FIELD {
		_id, itemCreateDate, imgUrl, displayOrder, itemText, listLineNumber, modifiedDate, itemStatus, dbStatus, purchaseFlag, scanner, quantityText, favorite, updateRequired, notes
	}

	/**
	 * Column definitions passed to RDBAdapter; only _id, displayOrder, scanner and notes carry a
	 * type or default. insert never writes _id, so the AUTOINCREMENT key supplies it, and it never
	 * writes notes either. The scanner default takes effect only when a row omits that column,
	 * which insert never does.
	 */
	private static String[] cols = { FIELD._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT", FIELD.itemCreateDate.name(), FIELD.itemText.name(), FIELD.imgUrl.name(), FIELD.modifiedDate.name(),
			FIELD.itemStatus.name(), FIELD.purchaseFlag.name(), FIELD.listLineNumber.name(), FIELD.dbStatus.name(), FIELD.quantityText.name(), FIELD.favorite.name(), FIELD.updateRequired.name(),
			FIELD.displayOrder.name() + " INTEGER", FIELD.scanner.name() + " TEXT DEFAULT 'false'", FIELD.notes.name() + " TEXT DEFAULT NA" };

	/**
	 * Scratch state that each insert call replaces with that call's row and result.
	 */
	private ContentValues row;
	private long rowId;

	public ShoppingListHistoryDatabase(Context ctx) {
		super(ctx, cols, TABLE_NAME);
	}

	public void addToRBD(List<Message> msgList) {
		// resetTable and every insert run between beginTransaction and endTransaction, and nothing
		// is committed unless the loop finishes and setTransactionSuccessful is reached. An empty
		// list still runs resetTable and commits.
		db.beginTransaction();
		try {
			resetTable();
			for (Message msg : msgList) {
				insert(msg);
			}
			db.setTransactionSuccessful();
		} catch (IllegalStateException ilse) {
			// the transaction is rolled back when it ends unmarked
		} finally {
			// Reached on every path, so an exception other than IllegalStateException is rolled
			// back here before it propagates to the caller.
			db.endTransaction();
		}
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails (it does not throw); addToRBD
	 * ignores the value.
	 */
	private long insert(Message msg) {
		row = new ContentValues();

		row.put(FIELD.imgUrl.name(), msg.getString(FIELD.imgUrl.name()));
		row.put(FIELD.itemCreateDate.name(), msg.getString(FIELD.itemCreateDate.name()));
		row.put(FIELD.displayOrder.name(), msg.getString(FIELD.displayOrder.name()));
		row.put(FIELD.itemText.name(), msg.getString(FIELD.itemText.name()));
		row.put(FIELD.listLineNumber.name(), msg.getString(FIELD.listLineNumber.name()));
		row.put(FIELD.modifiedDate.name(), msg.getString(FIELD.modifiedDate.name()));
		row.put(FIELD.dbStatus.name(), msg.getString(FIELD.dbStatus.name()));
		row.put(FIELD.itemStatus.name(), msg.getString(FIELD.itemStatus.name()));
		row.put(FIELD.purchaseFlag.name(), msg.getString(FIELD.purchaseFlag.name()));
		row.put(FIELD.scanner.name(), msg.getString(FIELD.scanner.name()));
		row.put(FIELD.quantityText.name(), msg.getString(FIELD.quantityText.name()));

		// favorite and updateRequired fall back to "N" when isFieldNull reports no value, so this
		// method never leaves these two columns unset.
		if (isFieldNull(msg, FIELD.favorite.name())) {
			row.put(FIELD.favorite.name(), "N");
		} else {
			row.put(FIELD.favorite.name(), msg.getString(FIELD.favorite.name()));
		}
		if (isFieldNull(msg, FIELD.updateRequired.name())) {
			row.put(FIELD.updateRequired.name(), "N");
		} else {
			row.put(FIELD.updateRequired.name(), msg.getString(FIELD.updateRequired.name()));
		}

		rowId = db.insert(TABLE_NAME, null, row);
		return rowId;
	}

	public void cleardata() {
		resetTable();
	}

	/**
	 * Returns the 15 FIELD names in enum order (_id, itemCreateDate, imgUrl, ...), which differs
	 * from the column order in cols. The null branch cannot be reached while the enum has members.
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
