/*
 * Keeps weekly ad items from Message objects in a SQLite table and tracks how many rows the last
 * reload stored. addToRBD runs resetTable and the inserts in one transaction and counts each
 * insert that does not return -1. It writes that count to noOfRecords only after the commit is
 * marked. resetTable is overridden so a reset also zeroes the count, and getRecordCount reads it.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.ixvito.mobile.android.handlers.engine.Message;

import java.util.List;

public class WeeklyAdItemDatabase extends RDBAdapter {

	public static final String TABLE_NAME = "WEEKLY_ADS";

	public static final String FILTER = "circularItems";
	public static final String CHECKSUM_FILTER = "checksum";

	private static final Object lock = new Object();

	public enum FIELD {
		_id, itemListingId, description, imageFlag, imageUrl, itemName, listingEndDate, listingStartDate, salePrice, promotionTitle, categoryName, productCode, finePrint, priceQualifier, adStatus
	}

	private ContentValues row;
	private long rowId;
	/**
	 * Rows stored by the last committed addToRBD, or 0 after a reset. It lives only in memory and
	 * starts at 0 for each new instance, whatever the table already holds.
	 */
	private int noOfRecords = 0;

	public WeeklyAdItemDatabase(Context ctx) {
		super(ctx, new String[] { FIELD._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT", FIELD.itemListingId.name(), FIELD.description.name(), FIELD.imageFlag.name(), FIELD.imageUrl.name(),
				FIELD.itemName.name(), FIELD.listingEndDate.name(), FIELD.listingStartDate.name(), FIELD.salePrice.name(), FIELD.promotionTitle.name(), FIELD.categoryName.name(),
				FIELD.productCode.name(), FIELD.finePrint.name(), FIELD.priceQualifier.name(), FIELD.adStatus.name() }, TABLE_NAME);
	}

	/**
	 * The count is updated only when the transaction commits and includes only rows that were
	 * inserted; on a rollback the previous count is kept.
	 */
	public void addToRBD(List<Message> msgList) {
		Log.i("SV", "WeekelyAdsMessage#addToRBD()+++");
		// Example: noOfRecords is 7, six messages arrive and one insert returns -1. After the
		// commit count is 5, so previous becomes 5 and the finally sets noOfRecords to 5. If an
		// IllegalStateException is thrown instead, previous stays 7 and the finally restores 7,
		// even though resetTable had set the count to 0.
		int previous = noOfRecords;
		int count = 0;
		db.beginTransaction();
		try {
			resetTable();
			for (Message msg : msgList) {
				if (insert(msg) != -1) {
					count++;
				}

			}
			db.setTransactionSuccessful();
			previous = count;
		} catch (IllegalStateException ilse) {
			Log.e("SV", "WeekelyAdsMessage#addToRBD():error-" + ilse.getMessage());

		} finally {
			db.endTransaction();
			// Written in finally, so the count is set on every path, including exceptions other
			// than IllegalStateException that propagate after the rollback; in that case it goes
			// back to the earlier value.
			noOfRecords = previous;
		}
		Log.i("SV", "WeekelyAdsMessage#addToRBD()---");
	}

	@Override
	public void resetTable() {
		super.resetTable();
		noOfRecords = 0;
	}

	private long insert(Message msg) {
		row = new ContentValues();

		// Each column gets the message's string value; _id is left to the AUTOINCREMENT key.
		row.put(FIELD.itemListingId.name(), msg.getString(FIELD.itemListingId.name()));
		row.put(FIELD.description.name(), msg.getString(FIELD.description.name()));
		row.put(FIELD.imageFlag.name(), msg.getString(FIELD.imageFlag.name()));
		row.put(FIELD.imageUrl.name(), msg.getString(FIELD.imageUrl.name()));
		row.put(FIELD.itemName.name(), msg.getString(FIELD.itemName.name()));
		row.put(FIELD.listingEndDate.name(), msg.getString(FIELD.listingEndDate.name()));
		row.put(FIELD.listingStartDate.name(), msg.getString(FIELD.listingStartDate.name()));
		row.put(FIELD.salePrice.name(), msg.getString(FIELD.salePrice.name()));
		row.put(FIELD.promotionTitle.name(), msg.getString(FIELD.promotionTitle.name()));
		row.put(FIELD.categoryName.name(), msg.getString(FIELD.categoryName.name()));
		row.put(FIELD.productCode.name(), msg.getString(FIELD.productCode.name()));
		row.put(FIELD.finePrint.name(), msg.getString(FIELD.finePrint.name()));
		row.put(FIELD.priceQualifier.name(), msg.getString(FIELD.priceQualifier.name()));
		row.put(FIELD.adStatus.name(), msg.getString(FIELD.adStatus.name()));

		// A row that fails returns -1 without throwing, and addToRBD does not count it.
		rowId = db.insert(TABLE_NAME, null, row);
		return rowId;
	}

	/**
	 * Returns the fifteen FIELD names in enum order, which matches the column order given to the
	 * constructor.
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

	/**
	 * Reflects only reloads done through this instance.
	 */
	public int getRecordCount() {
		return noOfRecords;
	}

	@Override
	protected void tableCreated(boolean flag) {
		//Do nothing.
	}

}
