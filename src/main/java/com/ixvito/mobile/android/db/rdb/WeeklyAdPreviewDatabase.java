/*
 * Keeps circular preview rows from Message objects in a SQLite table and counts how many the last
 * reload stored. addToRBD runs resetTable, which zeroes noOfRecords, then inserts each message. It
 * raises the count directly for each insert that does not return -1. The string constants hold the
 * same text as the FIELD names of the matching columns.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.ixvito.mobile.android.handlers.engine.Message;

import java.util.List;

public class WeeklyAdPreviewDatabase extends RDBAdapter {

	public static final String TABLE_NAME = "Circular_Preview";
	public static final String PARSEDTITLE = "parsedTitle";
	public static final String PARSEDDATE = "parsedDate";
	public static final String TITLE = "title";
	public static final String PROMOTIONID = "promotionId";

	public static final String FILTER = "currentCircularItems";
	public static final String CHECKSUM_FILTER = "checksum";

	private static final Object lock = new Object();

	public enum FIELD {
		_id, parsedTitle, parsedDate, title, promotionId
	}

	private ContentValues row;
	private long rowId;
	private int noOfRecords = 0;

	public WeeklyAdPreviewDatabase(Context ctx) {
		super(ctx, new String[] { FIELD._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT", FIELD.parsedTitle.name(), FIELD.parsedDate.name(), FIELD.title.name(), FIELD.promotionId.name() }, TABLE_NAME);
	}

	/**
	 * Clears and refills in one transaction. After IllegalStateException the old rows stay, and
	 * noOfRecords goes back to the count it had before the reload.
	 */
	public void addToRBD(List<Message> msgList) {
		Log.i("SV", "CircularPreview#addToRBD()+++");
		// Saved before resetTable zeroes the count, so the catch can restore it.
		int previousCount = noOfRecords;
		db.beginTransaction();
		try {
			resetTable();
			for (Message msg : msgList) {
				if (insert(msg) != -1) {
					// Example: with three messages all inserted, the count goes 0, 1, 2, 3 and
					// stays 3 after the commit. Any exception other than IllegalStateException
					// leaves the partial count reached so far as it propagates.
					noOfRecords++;
				}
			}
			db.setTransactionSuccessful();
		} catch (IllegalStateException ilse) {
			Log.e("SV", "CircularPreview#addToRBD():error-" + ilse.getMessage());
			noOfRecords = previousCount;
		} finally {
			db.endTransaction();
		}
		Log.i("SV", "CircularPreview#addToRBD()---");
	}

	@Override
	public void resetTable() {
		// Zeroing here means both a standalone reset and a reload start the count from 0.
		super.resetTable();
		noOfRecords = 0;
	}

	private long insert(Message msg) {
		row = new ContentValues();
		row.put(FIELD.parsedTitle.name(), msg.getString(FIELD.parsedTitle.name()));
		row.put(FIELD.parsedDate.name(), msg.getString(FIELD.parsedDate.name()));
		row.put(FIELD.title.name(), msg.getString(FIELD.title.name()));
		row.put(FIELD.promotionId.name(), msg.getString(FIELD.promotionId.name()));
		// Returns -1 on failure without throwing; addToRBD relies on this to skip counting.
		rowId = db.insert(TABLE_NAME, null, row);
		return rowId;
	}

	/**
	 * Returns the five FIELD names in enum order: _id, parsedTitle, parsedDate, title,
	 * promotionId.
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

	public int getRecordCount() {
		return noOfRecords;
	}

	@Override
	protected void tableCreated(boolean flag) {
		//Do nothing.
	}

}
