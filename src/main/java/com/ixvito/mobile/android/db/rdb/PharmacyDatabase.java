/*
 * Keeps the prescription list: addToRBD replaces the table with one row per Message in a
 * transaction, and cleardata empties it. Columns are copied from the Message by matching name,
 * with "NA" written when no new prescription number is present.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;

import com.ixvito.mobile.android.handlers.engine.Message;

import java.util.List;

public class PharmacyDatabase extends RDBAdapter {

	public static final String TABLE_NAME = "Prescriptions_Details";
	
	/**
	 * Overwritten by every insert with the last row and its id.
	 */
	private long rowId;
	private ContentValues row;
	
	/**
	 * Shared by every instance of this class through acquireLock.
	 */
	private static final Object lock = new Object();

	public PharmacyDatabase(Context ctx) {
		super(ctx, new String[]{FIELD._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT", 
								FIELD.last4PhoneDigits.name(), 
								FIELD.pharmacyStoreId.name(), 
								FIELD.prescriptionNum.name(),
								FIELD.newPrescriptionNum.name(),
								FIELD.storeAddress.name(),
								FIELD.storeCity.name(),
								FIELD.storeState.name(),
								FIELD.drugName.name(),
								FIELD.timeStamp.name()
								}
			
			, TABLE_NAME);
	}
	
	/**
	 * An IllegalStateException is swallowed and rolls back the wipe and inserts, leaving the
	 * earlier prescriptions in place; other exceptions roll back and propagate.
	 */
	public void addToRBD(List<Message> msgList) {
		db.beginTransaction();
		try {
			resetTable();
			for (Message msg : msgList) {
				insert(msg);
			}
			db.setTransactionSuccessful();
		} catch(IllegalStateException e) {
			
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Empties the table through resetTable, outside any transaction started here.
	 */
	public void cleardata() {
		resetTable();
	}

	private long insert(Message msg) {
		row = new ContentValues();
		row.put(FIELD.last4PhoneDigits.name(), 
				msg.getString(FIELD.last4PhoneDigits.name()));
		row.put(FIELD.pharmacyStoreId.name(), 
				msg.getString(FIELD.pharmacyStoreId.name()));
		row.put(FIELD.prescriptionNum.name(), 
				msg.getString(FIELD.prescriptionNum.name()));
		
		// When isFieldNull reports no newPrescriptionNum in the message, the column gets "NA", so
		// this path never stores null there.
		if(!isFieldNull(msg,FIELD.newPrescriptionNum.name())){
			row.put(FIELD.newPrescriptionNum.name(),
				msg.getString(FIELD.newPrescriptionNum.name()));
		}else{
			row.put(FIELD.newPrescriptionNum.name(),
					"NA");
		}
				
		row.put(FIELD.storeAddress.name(), 
				msg.getString(FIELD.storeAddress.name()));
		row.put(FIELD.storeCity.name(), 
				msg.getString(FIELD.storeCity.name()));
		row.put(FIELD.storeState.name(), 
				msg.getString(FIELD.storeState.name()));
		row.put(FIELD.drugName.name(), 
				msg.getString(FIELD.drugName.name()));
		row.put(FIELD.timeStamp.name(), 
				msg.getString(FIELD.timeStamp.name()));
		rowId = db.insert(TABLE_NAME, null, row);
		return rowId;
	}

	/**
	 * Returns one name per FIELD value in enum order; never null, because FIELD is not empty.
	 */
	@Override
	public String[] getFields() {
		String[] FIELDS = null;
		if (FIELD.values().length > 0) {
			FIELDS = new String[FIELD.values().length];
			int i = 0;
			for (FIELD field : FIELD.values()) {
				FIELDS[i] = field.name();
				i++;
			}
		}
		return FIELDS;
	}

	public enum FIELD{
    	_id,
    	last4PhoneDigits,
    	pharmacyStoreId,
    	prescriptionNum,
    	newPrescriptionNum,
    	storeAddress,
    	storeCity,
    	storeState,
    	drugName,
    	timeStamp
    }
	
	@Override
	public Object acquireLock() {
		return lock;
	}
	
	@Override
	protected void tableCreated(boolean isCreated) {
	}
}
