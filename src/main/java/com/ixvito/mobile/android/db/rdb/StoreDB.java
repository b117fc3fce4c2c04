/*
 * Caches store details received as Message objects in a SQLite table. addToRBD refills the table
 * inside one transaction and calls insert once per message. insert copies fourteen columns as
 * strings and reads distance with getDouble, storing it boxed as a Double. getFields lists the
 * FIELD names, and acquireLock returns a static lock shared by all instances.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;

import com.ixvito.mobile.android.handlers.engine.Message;

import java.util.List;

public class StoreDB extends RDBAdapter {

	public static final String TABLE_NAME = "STORES_DETAILS";
	private static final Object lock = new Object();

	public enum FIELD {
		_id, address, city, store_id, latitude, longitude, storeName, pharmacyPhone, phone, state, zipCode, pharmacyHours, features, storeHours, storeGroups, distance
	}

	private ContentValues row;
	private long rowId;

	public StoreDB(Context ctx) {
		// Columns follow FIELD order. Only _id is typed, as an AUTOINCREMENT key, and insert never
		// writes it.
		super(ctx,
				new String[] {
						FIELD._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT",
						FIELD.address.name(), FIELD.city.name(),
						FIELD.store_id.name(), FIELD.latitude.name(),
						FIELD.longitude.name(), FIELD.storeName.name(),
						FIELD.pharmacyPhone.name(), FIELD.phone.name(),
						FIELD.state.name(), FIELD.zipCode.name(),
						FIELD.pharmacyHours.name(), FIELD.features.name(),
						FIELD.storeHours.name(), FIELD.storeGroups.name(),
						FIELD.distance.name() }, TABLE_NAME);
	}

	/**
	 * If db is null the method does nothing. The inner handler catches an IllegalStateException
	 * from the body. Any other exception, including one from endTransaction, reaches the outer
	 * catch, so the caller never sees a failure. Unless the loop completed, the transaction ends
	 * without a commit.
	 */
	public void addToRBD(List<Message> msgList) {
		try {
			if (db != null) {
				db.beginTransaction();
				try {
					resetTable();
					for (Message msg : msgList) {
						insert(msg);
					}
					db.setTransactionSuccessful();
				} catch (IllegalStateException ilse) {
					ilse.printStackTrace();
				} finally {

					// Runs once beginTransaction has succeeded, and commits only when
					// setTransactionSuccessful was reached.
					db.endTransaction();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long insert(Message msg) {
		row = new ContentValues();
		row.put(FIELD.address.name(), msg.getString(FIELD.address.name()));
		row.put(FIELD.city.name(), msg.getString(FIELD.city.name()));
		row.put(FIELD.store_id.name(), msg.getString(FIELD.store_id.name()));
		row
				.put(FIELD.latitude.name(), msg.getString(FIELD.latitude.name()));
		row.put(FIELD.longitude.name(), msg.getString(FIELD.longitude.name()));
		row
				.put(FIELD.storeName.name(), msg.getString(FIELD.storeName.name()));
		row.put(FIELD.pharmacyPhone.name(), msg
				.getString(FIELD.pharmacyPhone.name()));
		row.put(FIELD.phone.name(), msg.getString(FIELD.phone.name()));
		row.put(FIELD.state.name(), msg.getString(FIELD.state.name()));
		row.put(FIELD.zipCode.name(), msg.getString(FIELD.zipCode.name()));
		row.put(FIELD.pharmacyHours.name(), msg
				.getString(FIELD.pharmacyHours.name()));
		row.put(FIELD.features.name(), msg.getString(FIELD.features.name()));
		row.put(FIELD.storeHours.name(), msg.getString(FIELD.storeHours.name()));
		row.put(FIELD.storeGroups.name(), msg
				.getString(FIELD.storeGroups.name()));
		// distance is the one numeric value; boxing getDouble's result makes ContentValues store a
		// number rather than text.
		row.put(FIELD.distance.name(), Double.valueOf(msg
				.getDouble(FIELD.distance.name())));

		// Returns -1 on failure instead of throwing; addToRBD ignores the result.
		rowId = db.insert(TABLE_NAME, null, row);
		return rowId;
	}

	/**
	 * Returns the sixteen FIELD names in enum order, which here matches the column order given to
	 * the constructor.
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
