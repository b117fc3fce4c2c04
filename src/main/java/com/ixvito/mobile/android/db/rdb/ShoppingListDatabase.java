/*
 * Keeps shopping list summaries (description, list id, status and item count) in one table, built
 * on the base adapter. Two load paths, from Message objects and from ShoppingList objects, each
 * drop and re-create the table and refill it inside one transaction. Every other operation is
 * wrapped in an Observable created with fromCallable, so no database work runs until it is
 * subscribed. The active list id and its item count are read from LocalDb, and the count is
 * mirrored into that list's row.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.shoppinglist.service.activateshoppinglist.ActivatedShoppingList;
import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.ShoppingList;
import com.ixvito.mobile.android.handlers.engine.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public class ShoppingListDatabase extends RDBAdapter
{
	public static final String TABLE_NAME = "Shopping_List_Details";
	public static final String FILTER = "ShoppingList";

	/**
	 * Shared by all instances, so the guarded operations of every ShoppingListDatabase are
	 * serialized together.
	 */
	private static final Object lock = new Object();

	private long rowId;
	private ContentValues row;

	/**
	 * Constant names are the column names, and their order sets the projection order in getFields.
	 */
	public enum FIELD
	{
		_id, Description, listId, Status, totalItemsInList
	}

	public ShoppingListDatabase(final Context context)
	{
		// Only _id has a declared type; the other columns store values as given.
		super(context, new String[] {
				FIELD._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT", FIELD.Description.name(),
				FIELD.listId.name(), FIELD.Status.name(), FIELD.totalItemsInList.name()
		}, TABLE_NAME);
	}

	/**
	 * Replaces the whole table with msgList; with a null handle nothing happens. Only
	 * IllegalStateException is caught; other exceptions propagate after endTransaction rolls back.
	 */
	public void addToRBD(List<Message> msgList)
	{
		Log.i("SV", "ShoppingListDetails#addToRBD()+++");
		if (db != null)
		{
			db.beginTransaction();

			try
			{
				// The drop, create and inserts share the transaction, so a failure restores the
				// previous table.
				resetTable();

				for (Message msg : msgList)
				{
					insert(msg);
				}

				db.setTransactionSuccessful();

			} catch (final IllegalStateException ilse)
			{
				Log.e("SV", "ShoppingListDetails#addToRBD():error-" + ilse.getMessage());

			} finally
			{
				db.endTransaction();
			}
			Log.i("SV", "ShoppingListDetails#addToRBD()---");

		}
	}

	private long insert(Message msg)
	{
		row = new ContentValues();

		row.put(FIELD.Description.name(), msg.getString(FIELD.Description.name()));
		row.put(FIELD.listId.name(), msg.getString(FIELD.listId.name()));
		row.put(FIELD.Status.name(), msg.getString(FIELD.Status.name()));
		row.put(FIELD.totalItemsInList.name(), msg.getString(FIELD.totalItemsInList.name()));

		// Writes straight through the handle, without the shared lock used by the base insert.
		rowId = db.insert(TABLE_NAME, null, row);

		return rowId;
	}

	@Override
	public String[] getFields()
	{
		int i = 0;

		final String[] cols;

		// With five constants this always returns
		// {"_id","Description","listId","Status","totalItemsInList"}.
		if ((i = FIELD.values().length) > 0)
		{
			cols = new String[i];

			i = 0;
			for (FIELD f : FIELD.values())
			{
				cols[i] = f.name();
				i++;
			}

		} else
		{
			cols = null;
		}

		return cols;
	}

	@Override
	public Object acquireLock()
	{
		return lock;
	}

	@Override
	protected void tableCreated(boolean b)
	{
	}
	
	public Observable<Boolean> incrementActiveShoppingListItemsCount()
	{
		return Observable.fromCallable(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				// Increments the LocalDb count, then writes it to the active list's row; true only
				// if a row has that listId.
				LocalDb.setTotalItemsInList(LocalDb.getTotalItemsInList() + 1);
				ContentValues values = new ContentValues();
				values.put(FIELD.totalItemsInList.name(),LocalDb.getTotalItemsInList());
				return updateRow(values,FIELD.listId.name(), LocalDb.getActiveListId());
			}
		});
	}
	
	public Observable<Boolean> decrementActiveShoppingListItemsCount()
	{
		return Observable.fromCallable(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				// The count never goes below zero: 3 becomes 2 and 0 stays 0, and the row is
				// rewritten either way.
				if(LocalDb.getTotalItemsInList() >= 1)
				{
				LocalDb.setTotalItemsInList(LocalDb.getTotalItemsInList() - 1);
				}
				ContentValues values = new ContentValues();
				values.put(FIELD.totalItemsInList.name(),LocalDb.getTotalItemsInList());
				return updateRow(values,FIELD.listId.name(), LocalDb.getActiveListId());
			}
		});
	}
	
	public Observable<Boolean> addShoppingList(final List<ShoppingList> shoppingLists)
	{
		return Observable.fromCallable(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				// An exception from the reset or an insert skips setTransactionSuccessful, so
				// endTransaction rolls back and the Observable emits the error.
				beginTransaction();
				try
				{
					resetTable();
					for(ShoppingList shoppingList : shoppingLists)
					{
						insert(shoppingList);
					}
					setTransactionSuccessful();
				} finally
				{
					endTransaction();
				}
				return true;
			}
		});
	}
	
	
	public long insert(ShoppingList shoppingList)
	{
		ContentValues row = new ContentValues();

		row.put(FIELD.Description.name(), shoppingList.description);
		row.put(FIELD.listId.name(), shoppingList.listId);
		row.put(FIELD.Status.name(), shoppingList.status);
		row.put(FIELD.totalItemsInList.name(), shoppingList.totalItemsInList);
		// Goes through the base insert, so it holds the shared lock.
		return super.insert(row);
	}
	
	public Observable<List<ShoppingList>> getShoppingLists(final boolean distinct, final String selection,
			final String[] selectionArgs, final String groupBy, final String having, final String orderBy, final String limit)
	{
		return Observable.fromCallable(new Callable<List<ShoppingList>>()
		{
			@Override
			public List<ShoppingList> call() throws Exception
			{
				List<ShoppingList> shoppingLists = new ArrayList<>();
				Cursor cursor = execSQL(distinct,TABLE_NAME,
						getFields(),
						selection,
						selectionArgs,
						groupBy,
						having,
						orderBy,
						limit);
				try
				{
					// execSQL already moved the cursor to the first row, so the do-while reads it
					// before moving on.
					if (cursor != null && cursor.getCount() > 0)
					{
						do
						{
							final ShoppingList.Builder shoppingListBuilder = new ShoppingList.Builder()
									.setDescription(cursor.getString(cursor.getColumnIndex(FIELD.Description.name())))
									.setListId(cursor.getString(cursor.getColumnIndex(FIELD.listId.name())))
									.setStatus(cursor.getString(cursor.getColumnIndex(FIELD.Status.name())))
									.setTotalItemsInList(cursor.getInt(cursor.getColumnIndex(FIELD.totalItemsInList.name())));

							shoppingLists.add(shoppingListBuilder.build());

						}while (cursor.moveToNext());
					}
				} finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
				return shoppingLists;
			}
		});
	}
	
	public Observable<Boolean> updateShoppingListStatus(final ActivatedShoppingList activatedShoppingList)
	{
		return Observable.fromCallable(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				// The current active list is set to InActive before the chosen one becomes Active;
				// only the second update's result is returned.
				ContentValues values = new ContentValues();
				values.put(FIELD.Status.name(),"InActive");
				updateRow(values, FIELD.listId.name(),LocalDb.getActiveListId());
				values.remove(FIELD.Status.name());
				values.put(FIELD.Status.name(),"Active");
				return updateRow(values,FIELD.listId.name(), activatedShoppingList.listId);
			}
		});
	}
	
	public Observable<Boolean> deleteShoppingList(final String listId)
	{
		return Observable.fromCallable(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				// True only when at least one row with that listId was deleted.
				return deleteRow(FIELD.listId.name(),listId);
			}
		});
	}
	
	public Observable<Boolean> updateListName(final String editedName, final String listId)
	{
		return Observable.fromCallable(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				ContentValues values = new ContentValues();
				values.put(FIELD.Description.name(),editedName);
				return updateRow(values, FIELD.listId.name(), listId);
			}
		});
	}
	
	public Observable<Boolean> updateActiveListCount(final String count)
	{
		return Observable.fromCallable(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				ContentValues values = new ContentValues();
				// The count is stored as the given string.
				values.put(FIELD.totalItemsInList.name(),count);
				return updateRow(values, FIELD.listId.name(), LocalDb.getActiveListId());
			}
		});
	}
	
}
