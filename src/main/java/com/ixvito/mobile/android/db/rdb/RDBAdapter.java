/*
 * Wraps one SQLite database file and one table in it for subclasses, which supply the projected
 * column names, a monitor object for locking and a table-created callback. Each constructor
 * decides through isDBCreated, using a once-per-process version check and a flag in LocalDb,
 * whether to create the file or just open it. The first constructor then builds the table from the
 * given column definitions. Row operations check that the handle is open, run inside
 * synchronized(acquireLock()), and return cursors already moved to the first row. Table names are
 * cached from sqlite_master and re-read only after a create or drop marks them dirty.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.utils.Logger;
import com.ixvito.mobile.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class RDBAdapter
{
	/**
	 * Set by open and creatDatabase; every operation first checks it is non-null and open, and
	 * does nothing or returns null/false/-1 when it is not.
	 */
	protected SQLiteDatabase db;
	public final Context context;
	private final String tableName;
	private final String[] cols;
	protected final String DATABASE_NAME;
	/**
	 * Stamped onto a newly created file and compared in isDBCreated; a file with any other version
	 * is deleted there.
	 */
	private final int DATABASE_VERSION = 12;
	protected String DB_PATH = "data/data/com.ixvito.android.farmfresh/database";
	/**
	 * True means getTables must re-read sqlite_master; createTable and dropTable set it, and a
	 * successful read clears it.
	 */
	private boolean isDBDirty = true;
	private List<CharSequence> tables = new ArrayList<CharSequence>();
	

	/**
	 * Only execSQL(String) uses this lock; every other guarded method synchronizes on the object
	 * from acquireLock instead, so the two do not exclude each other.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Static, so the version check runs once per process, against whichever adapter first calls
	 * isDBCreated.
	 */
	private static boolean isVersionCheckPerformed=false;

	private ArrayList<String> dbList;

	/**
	 * When the file is missing, creatDatabase creates the table itself; otherwise the file is
	 * opened and the table is created only if column definitions were given.
	 */
	public RDBAdapter(final Context context, final String[] cols, final String tableName)
	{
		dbList = Utils.listsFileContains(DB_PATH + "/");

		if (IxvitoConstants.BANNER_ID != 0)
		{
			DB_PATH = "data/data/com.ixvito.android.farmfresh/database";

		} else
		{
			DB_PATH = "data/data/com.ixvito.android.farmfresh/database";
		}

		DATABASE_NAME = "SV_DATABASE";
		this.tableName = tableName;
		this.context = context;
		this.cols = cols;

		if (!isDBCreated(DATABASE_NAME))
			creatDatabase(context);
		else
		{
			open(0);
			if (cols != null)
			{
				createTable();
			}
		}
	}
	
	/**
	 * Uses the given directory and file name, and on an existing file only opens it, with no
	 * createTable call.
	 */
	public RDBAdapter(final Context context, final String[] cols, final String tableName, String dbPath, String dbName)
	{
		dbList = Utils.listsFileContains(DB_PATH + "/");

		DB_PATH = dbPath;
		DATABASE_NAME = dbName;
		this.tableName = tableName;
		this.context = context;
		this.cols = cols;

		if (!isDBCreated(DATABASE_NAME))
			creatDatabase(context);
		else
			open(0);
	}

	/**
	 * Creates the directory and file, stamps the version, records success in LocalDb and, when
	 * cols is given, creates the table. A SQLiteException is logged, not thrown, leaving db as it
	 * was.
	 */
	public void creatDatabase(Context context)
	{
		try
		{
			if (DB_PATH != null && DB_PATH.length() > 0)
			{
				Utils.mkdir(DB_PATH);

				db = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DATABASE_NAME,  null);

				if (db != null)
				{
					db.setVersion(DATABASE_VERSION);
					dbList.add(DATABASE_NAME);

					LocalDb.setDBCreated(true);

				} else
				{
					LocalDb.setDBCreated(false);
				}

				if (cols != null)
				{
					createTable();
				}
			}

		} catch (SQLiteException sqle)
		{
			Logger.printStackTrace(sqle);
		}
	}

	/**
	 * Create table using Query.
	 */
	public void createTable()
	{
		// Tells the subclass whether the table already existed, then creates it when missing.
		if (isTableCreated(tableName))
		{
			tableCreated(true);
		}
		else
		{
			tableCreated(false);

			if (db != null && db.isOpen())
			{
				// Each cols entry is a full column definition, e.g. {"_id INTEGER PRIMARY KEY
				// AUTOINCREMENT", "Description"} on table T gives "CREATE TABLE IF NOT EXISTS T
				// (_id INTEGER PRIMARY KEY AUTOINCREMENT, Description);".
				StringBuilder sql = new StringBuilder();
				sql.append("CREATE TABLE IF NOT EXISTS ");
				sql.append(tableName);
				sql.append(" (");

				final List<String> colList = Arrays.asList(cols);

				for (final Iterator<String> itr = colList.iterator(); itr.hasNext();)
				{
					String col = itr.next().toString();
					sql.append(col);
					if (itr.hasNext())
					{
						sql.append(", ");
					}
				}

				sql.append(");");
				db.execSQL(sql.toString());
				tableCreated(true);
				isDBDirty = true;
			}
		}
	}

	private void dropTable()
	{
		if (isTableCreated(tableName))
		{
			if (db != null && db.isOpen())
			{
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
				isDBDirty = true;
			}
		}
	}

	/**
	 * Returns true once a handle is obtained; openOrCreateDatabase makes the file when it is
	 * missing, and errors are printed with false returned.
	 */
	public boolean open(int flag)
	{
		boolean result = false;
		try
		{
			if (DB_PATH != null && DB_PATH.length() > 0)
			{
				try
				{
					db = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DATABASE_NAME,  null);

					if (db != null)
					{
						result = true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		} catch (SQLiteException sqe)
		{
			Logger.printStackTrace(sqe);
		}
		return result;
	}

	public void close()
	{
		if(db!=null) db.close();
	}

	/**
	 * Insert one row
	 * @param cv
	 * @return -1 : If DataBase is not open<br>id : <code>Long.class</code>If insert is <code>true</code>
	 */
	public long insert(final ContentValues cv)
	{
		// Stays -1 when the handle is null or closed; SQLiteDatabase.insert also returns -1 on
		// failure.
		long id = -1;

		if (db != null && db.isOpen())
			synchronized (acquireLock())
			{
			id = db.insert(tableName, null, cv);

			// Active shopping list items also keep their row id in _pid
			if (id > 0 && tableName.equalsIgnoreCase("Active_Shopping_List_Items"))
			{
				// The caller's ContentValues is changed here, and the same row is then updated so
				// _pid equals _id, e.g. new row 7 gets _pid 7.
				cv.put("_pid", id);

				String[] args = { String.valueOf(id) };
				db.update(tableName, cv, "_id=?", args);
			}
			}
		return id;
	}

	/**
	 * 
	 * @param colName
	 *            --Name of column
	 * @param has
	 *            -- Value for condition which Name of column has.
	 * @return True if delete is successful else false
	 */
	public boolean deleteRow(String colName, String has)
	{
		boolean result = false;

		if (db != null && db.isOpen())
			synchronized (acquireLock())
			{
			// colName is pasted into the where clause, so it must be a column name; true only when
			// at least one row was deleted.
			if (db.delete(tableName, colName + " = ?", new String[] { String.valueOf(has) }) > 0)
			{
				result = true;
			}
			}
		return result;
	}

	public boolean deleteAllRecords()
	{
		boolean result = false;

		if (db != null && db.isOpen())
			synchronized (acquireLock())
			{
			try
			{
				// A null where clause deletes every row and returns the count, so an already empty
				// table gives false; a SQLiteException is swallowed and also gives false.
				if (db.delete(tableName, null, null) > 0)
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
			catch (SQLiteException e)
			{
			}
			}
		return result;
	}

	/**
	 * The caller owns the returned cursor and must close it; null when the handle is null or
	 * closed.
	 */
	public Cursor getAllRows()
	{
		Cursor cursor = null;
		if (db != null && db.isOpen())
		{
			synchronized (acquireLock())
			{
				cursor = db.query(tableName, getFields(), null, null, null, null, null);

				if (cursor != null)
				{
					try
					{
						cursor.moveToFirst();

					} catch (SQLiteDiskIOException e)
					{
					}

				}
			}
		}
		return cursor;
	}

	public abstract String[] getFields();

	/**
	 * Get Cursor from DataBase
	 * @param colName
	 * @param has
	 * @return
	 * @throws android.database.SQLException
	 */
	public Cursor getRow(String colName, String[] has) throws SQLException
	{
		Cursor cursor = null;

		// Unlike the other readers, a closed handle is reopened (or the file recreated) first; a
		// null handle still gives a null cursor.
		if (db != null)
		{
			if (db.isOpen() == false)
			{
				if (!isDBCreated(DATABASE_NAME))
					creatDatabase(context);
				else
					open(0);
			}

			synchronized (acquireLock())
			{
				// has must hold exactly one value for the single placeholder; DISTINCT drops
				// duplicate rows.
				cursor = db.query(true, tableName, getFields(), colName + "=?", has, null, null, null, null);

				if (cursor != null)
				{
					try
					{
						cursor.moveToFirst();

					} catch (SQLiteDiskIOException e)
					{
					}
				}
			}

		}
		return cursor;
	}

	/**
	 * Get Cursor from DataBase
	 * @param colName
	 * @param has
	 * @return
	 * @throws android.database.SQLException
	 */
	public Cursor getRowNoCase(String colName, String[] has) throws SQLException
	{
		Cursor cursor = null;

		if (db != null)
		{
			if (db.isOpen() == false)
			{
				if (!isDBCreated(DATABASE_NAME))
					creatDatabase(context);
				else
					open(0);
			}

			synchronized (acquireLock())
			{
				// Same as getRow, but the NOCASE collation makes the match ignore ASCII case.
				cursor = db.query(true, tableName, getFields(), colName + "=? COLLATE NOCASE", has, null, null, null, null);

				if (cursor != null)
				{
					try
					{
						cursor.moveToFirst();

					} catch (SQLiteDiskIOException e)
					{
					}
				}
			}
		}

		return cursor;
	}

	/**
	 * Execute SQL through this.
	 * @param distinct
	 * @param tblName
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return cursor
	 */
	public Cursor execSQL(final boolean distinct, final String tblName, final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy, final String limit)
	{
		Cursor cursor = null;

		// Logs and returns null instead of throwing when the database is unavailable; tblName may
		// name any table, not just this adapter's.
		if (db == null)
		{
			Log.i("SV", "RDBAdapter#execSQL(boolean, String, String[]): db=null");
		}
		else
			if (db.isOpen() == false)
			{
				Log.i("SV", "RDBAdapter#execSQL(boolean, String, String[]): Can't perform db action, db is 'Closed'");
			}
			else
			{
				synchronized (acquireLock())
				{
					cursor = db.query(distinct, tblName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
					if (cursor != null)
					{
						try
						{
							cursor.moveToFirst();

						} catch (SQLiteDiskIOException e)
						{
						}
					}
				}
			}

		return cursor;
	}
	
	/**
	 * Runs raw SQL under this class's own lock, waiting at most 10 seconds; the cursor stays null
	 * on timeout, interruption or query failure. When the lock was not obtained, the exception
	 * from unlock in finally is caught and printed.
	 */
	public Cursor execSQL(final String sql)
	{
		Cursor cursor = null;

		if (db == null)
		{
			Log.e("SV", "RDBAdapter#execSQL(String): db=null");
		}
		else
			if (db.isOpen() == false)
			{
				Log.e("SV", "RDBAdapter#execSQL(String): Can't perform db action, db is 'Closed'");
			}
			else
			{
					Log.i("SV", "RDBAdapter#execSQL():SQL="+sql);
					
					try
					{
						if (lock.tryLock(10, TimeUnit.SECONDS))
						{
							try
							{
							cursor = db.rawQuery(sql,null);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							if (cursor != null )
							{
								try
								{
									cursor.moveToFirst();
								} catch (SQLiteDiskIOException e)
								{
									e.printStackTrace();
								}
								catch (Exception e1)
								{
									e1.printStackTrace();
								}
							}
						}
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
					finally
					{
						try
						{
							lock.unlock();
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}
					}
			}

		return cursor;
	}

	/**
	 * 
	 * @param args
	 * @param colName
	 * @param has
	 * @return
	 */
	public boolean updateRow(ContentValues args, String colName, String has)
	{
		boolean result = false;

		if (db != null && db.isOpen())
			synchronized (acquireLock())
			{
			try
			{
				// True only when at least one row matching colName = has changed; any exception is
				// printed and gives false.
				if (db.update(tableName, args, colName + "=?", new String[] { String.valueOf(has) }) > 0)
				{
					result = true;
				} else
				{
					result = false;
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			}
		return result;
	}

	public List<CharSequence> getTables()
	{
		// The cached list is returned as is until createTable or dropTable marks it dirty.
		if (isDBDirty)
		{
			final Cursor cursor = execSQL("select name from sqlite_master where type = 'table'");

			if (cursor != null)
			{
				cursor.moveToFirst();
				// With no tables at all the old list is kept, yet the cache is still marked fresh.
				if (cursor.getCount() > 0)
				{
					tables.clear();
					int idx = cursor.getColumnIndex("name");
					do
					{
						tables.add(cursor.getString(idx));

					} while (cursor.moveToNext());
				}
				isDBDirty = false;
				cursor.close();
			}
		}
		return tables;

	}

	/**
	 * Exact, case-sensitive match against names from sqlite_master.
	 */
	public boolean isTableCreated(CharSequence tblaName)
	{
		List<CharSequence> tbls = getTables();

		return tbls.contains(tblaName);
	}

	@Override
	protected void finalize() throws Throwable
	{
		if (db != null)
			db.close();
		super.finalize();
	}

	protected abstract void tableCreated(boolean b);

	/**
	 * Delete previous table and Create new one.
	 */
	public void resetTable()
	{
		// Holding the subclass lock keeps other guarded operations from running between the drop
		// and the re-create.
		synchronized (acquireLock())
		{
			dropTable();
			createTable();
		}
	}

	/**
	 * Returns the monitor that guards every row operation; ShoppingListDatabase returns one static
	 * object shared by all its instances.
	 */
	public abstract Object acquireLock();

	protected String dbNames()
	{
		return DATABASE_NAME;
	}

	protected boolean isDBCreated(String dbName)
	{

		if( isVersionCheckPerformed == false )
		{
			isVersionCheckPerformed=true;
			try
			{
				// Opening read-only throws when the file does not exist, which marks the database
				// as not created.
				SQLiteDatabase database = SQLiteDatabase.openDatabase(DB_PATH + "/" + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
				int ver = database.getVersion();
				database.close();

				if (ver != DATABASE_VERSION )
				{
					// A version mismatch deletes the file and all its data, so the caller then
					// creates a fresh one at version 12.
					removeDB(DB_PATH + "/" + DATABASE_NAME);
					LocalDb.setDBCreated(false);
				}

			} catch (SQLiteException e)
			{
				LocalDb.setDBCreated(false);
			}
		}

		// After the first call this is only the LocalDb flag.
		return LocalDb.isDBCreated();
	}

	protected void append_dbList(String dbName)
	{
		dbList.add(dbName);
	}

	protected void removeDB(String dbName)
	{
		File dFile = new File(dbName);
		// dbName is a full path here; the delete result is not checked.
		dFile.delete();
	}

	public boolean isFieldNull(final Message curMsg, final String filed)
	{
		// True for a missing value or for "NA" or "NULL" in any case, e.g. "na" or "Null".
		return (curMsg.getString(filed) == null || curMsg.getString(filed).equalsIgnoreCase("NA") || curMsg.getString(filed).equalsIgnoreCase("NULL")) ? true : false;
	}
	
	/**
	 * The three transaction wrappers log or do nothing when the database is unavailable; callers
	 * must pair each begin with endTransaction.
	 */
	public void beginTransaction()
	{
		if (db == null)
		{
			Log.i("SV", "RDBAdapter#beginTransaction(): db=null");
		}
		else
			if (db.isOpen() == false)
			{
				Log.i("SV", "RDBAdapter#beginTransaction(): Can't perform db action, db is 'Closed'");
			}
			else
			{
				db.beginTransaction();
			}
	}
	
	public void setTransactionSuccessful()
	{
		if (db != null && db.isOpen())
			db.setTransactionSuccessful();
	}
	
	public void endTransaction()
	{
		if (db != null && db.isOpen())
			db.endTransaction();
	}
}
