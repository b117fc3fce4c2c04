/*
 * Replaces the stored list of question categories with the key and description read from each
 * Message, all inside one transaction, and gives the base adapter its column names and a lock for
 * this class.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;

import com.ixvito.mobile.android.handlers.engine.Message;

import java.util.List;

public class AskQuestionCategoryListDatabase extends RDBAdapter {

	public static final String FILTER = "faq";
	public static final String TABLE_NAME = "Category";

	/**
	 * These hold the last row inserted and its id; each insert call overwrites them.
	 */
	private long rowId;
	private ContentValues row;
	
	private static final Object lock = new Object();

	public AskQuestionCategoryListDatabase(Context ctx) {
		super(ctx, new String[]{FIELD.category_key.name(), 
								FIELD.category_description.name()}
		
			, TABLE_NAME);
	}

	/**
	 * Wipes the table and inserts one row per message. Any exception is printed and the
	 * transaction is left unmarked, so endTransaction rolls back both the wipe and the inserts and
	 * the earlier rows survive.
	 */
	public void addToRBD(List<Message> msgList) {
		try {
			db.beginTransaction();
			resetTable();
			for (Message msg : msgList) {
				insert(msg);
			}
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	private long insert(Message msg) {
		row = new ContentValues();
		row.put(FIELD.category_key.name(), 
				msg.getString(FIELD.category_key.name()));
		row.put(FIELD.category_description.name(), 
				msg.getString(FIELD.category_description.name()));
		rowId = db.insert(TABLE_NAME, null, row);
		return rowId;
	}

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
		category_key,
		category_description
	}
	
	@Override
	public Object acquireLock() {
		return lock;
	}

	@Override
	protected void tableCreated(boolean isCreated) {
	}

}
