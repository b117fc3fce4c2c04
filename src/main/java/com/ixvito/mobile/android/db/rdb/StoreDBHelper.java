/*
 * Manages the storeDB SQLite database through SQLiteOpenHelper; its one table, STORE_TABLE, is
 * created from CREATE_STORE_TABLE in onCreate. getHelper keeps one shared helper. insertRows walks
 * a Stores list and hands each entry to insert, which opens the writable database, writes one row
 * of ten columns and closes it again. onOpen turns on foreign key enforcement for writable
 * connections.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.model.Stores;

import java.util.List;

public class StoreDBHelper extends SQLiteOpenHelper {

	private static StoreDBHelper instance;
	private static final String DATABASE_NAME = "storeDB";
	/**
	 * Changing this value makes SQLiteOpenHelper call onUpgrade, which runs no statements, so an
	 * existing table keeps its old shape.
	 */
	private static final int DATABASE_VERSION = 13;
	public static final String STORE_TABLE = "employee";
	public static final String STORE_FEATURES_TABLE = "department";
	public static final String ID_COLUMN = "id";
	/**
	 * Builds "CREATE TABLE employee(store_id INTEGER PRIMARY KEY, storeName TEXT, address TEXT,
	 * city TEXT, ..., zipcode INTEGER)". Because store_id is the primary key, a second row with
	 * the same id is not inserted.
	 */
	public static final String CREATE_STORE_TABLE = "CREATE TABLE "
			+ STORE_TABLE + "(" + FIELD.store_id.name()
			+ " INTEGER PRIMARY KEY, " + FIELD.storeName.name() + " TEXT, "
			+ FIELD.address.name() + " TEXT, " + FIELD.city.name() + " TEXT, "
			+ FIELD.latitude.name() + " TEXT, " + FIELD.longitude.name()
			+ " TEXT, " + FIELD.pharmacyPhone.name() + " TEXT, "
			+ FIELD.phone.name() + " TEXT, " + FIELD.state.name() + " TEXT, "
			+ FIELD.zipcode.name() + " INTEGER)";

	private ContentValues row;

	/**
	 * Only store_id through zipcode appear in CREATE_STORE_TABLE, and insert writes exactly those
	 * ten.
	 */
	public static enum FIELD {
		_id, store_id, storeName, address, city, latitude, longitude, pharmacyPhone, phone, state, zipcode, storeId, feature, storeHours
	};

	public StoreDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * synchronized so two threads cannot both build an instance. The context from the first call
	 * is kept, and later contexts are ignored.
	 */
	public synchronized static StoreDBHelper getHelper(Context context) {
		if (instance == null)
			instance = new StoreDBHelper(context);
		return instance;
	}

	/**
	 * Inserts every store of the given list.
	 * 
	 * @param storeList
	 */
	private void insertRows(Stores storeList) {
		// Nothing is inserted unless getTotalRecords is positive, and then the loop follows the
		// actual size of getStoreList, not that total.
		if (storeList.getTotalRecords() > 0) {
			List<StoreList> stores = storeList.getStoreList();
			for (int i = 0; i < stores.size(); i++) {
				StoreList store = stores.get(i);
				insert(store);
			}
		}
	}

	/**
	 * Inserts a single store row.
	 * 
	 * @param msg
	 */
	private void insert(StoreList msg) {
		// Each call opens the database itself and closes it before returning, so inserting n
		// stores opens and closes it n times with no shared transaction.
		SQLiteDatabase db = getWritableDatabase();

		try {

			row = new ContentValues();
			row.put(FIELD.store_id.name(), msg.getId());
			row.put(FIELD.storeName.name(), msg.getName());
			row.put(FIELD.address.name(), msg.getAddress());
			row.put(FIELD.city.name(), msg.getCity());
			row.put(FIELD.latitude.name(), msg.getLatitude());
			row.put(FIELD.longitude.name(), msg.getLongitude());
			row.put(FIELD.pharmacyPhone.name(), msg.getPharmacyPhone());
			row.put(FIELD.phone.name(), msg.getPhone());
			row.put(FIELD.state.name(), msg.getState());
			row.put(FIELD.zipcode.name(), msg.getZipCode());

			// A duplicate store_id makes this return -1 rather than throw, and the result is not
			// checked.
			db.insert(STORE_TABLE, null, row);
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// Enable foreign key constraints (only possible via execSQL)
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL(CREATE_STORE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This method will be called when changing the database version
		// to perform incremental updates to the database
	}

}
