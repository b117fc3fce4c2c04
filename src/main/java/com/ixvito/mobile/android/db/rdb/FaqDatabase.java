/*
 * Replaces the FAQ table with the question, answer, id and category of each Message in one
 * transaction, and gives the base adapter its column names and a lock for this class.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;

import com.ixvito.mobile.android.handlers.engine.Message;

import java.util.List;

public class FaqDatabase extends RDBAdapter {

	public static final String FILTER = "faq";
	public static final String TABLE_NAME = "FAQ_Details";

	/**
	 * These hold the last row inserted and its id; each insert overwrites them.
	 */
	private long rowId;
	private ContentValues row;
	
	private static final Object lock = new Object();

	public FaqDatabase(Context ctx) {
		super(ctx, new String[]{FIELD._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT", 
								FIELD.question.name(), 
								FIELD.answer.name(), 
								FIELD.mobileFaqId.name(),
								FIELD.category.name()}
			
			, TABLE_NAME);
	}

	/**
	 * Only an IllegalStateException is swallowed. The transaction is then left unmarked, so the
	 * wipe and inserts roll back silently; any other exception rolls back and propagates to the
	 * caller.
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
	 * Each column takes the Message value stored under the same name as the column.
	 */
	private long insert(Message msg) {
		row = new ContentValues();
		row.put(FIELD.question.name(), 
				msg.getString(FIELD.question.name()));
		row.put(FIELD.answer.name(), 
				msg.getString(FIELD.answer.name()));
		row.put(FIELD.mobileFaqId.name(), 
				msg.getString(FIELD.mobileFaqId.name()));
		row.put(FIELD.category.name(), 
				msg.getString(FIELD.category.name()));
		rowId = db.insert(TABLE_NAME, null, row);
		return rowId;
	}

	/**
	 * Returns the FIELD names in enum order; never null, because FIELD is not empty.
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
		question,
		answer,
		mobileFaqId,
		category
	}
	
	@Override
	public Object acquireLock() {
		return lock;
	}

	@Override
	protected void tableCreated(boolean isCreated) {
	}
}
