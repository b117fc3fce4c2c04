/*
 * Manages the bundled autocomplete SQLite database of product and subcategory names with their
 * UPCs. On first use CopyDbTask joins the split rawdb assets into one file, stamps its version,
 * adds _id columns and name indexes, then opens it. The static taskState, guarded by openDBlock,
 * lets creatDatabase start the copy once and lets later callers wait on a helper thread until it
 * ends. isDBCreated checks the stored version once per process, and executeQuery and getUpcItem
 * run their queries lazily as Observables.
 */
package com.ixvito.mobile.android.businessobjects;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.RDBAdapter;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.feature.shoppinglist.service.upcshopping.UpcItem;
import com.ixvito.mobile.android.utils.Logger;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.SplashScreenActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;

public class AutoCompleteDatabase extends RDBAdapter {
    static String DB_NAME = "SV_DBAutocomplete";
    /** DB version and state of the copy task */
    public static byte taskState = 113;
    /**
     * taskState moves from TASK_YETTO_START to TASK_SPAWNED when the copy begins, then to
     * TASK_FINISHED on success or back to TASK_YETTO_START on failure, so a failed copy can be
     * started again.
     */
    public static final byte TASK_FINISHED = 112;
    public static final byte TASK_SPAWNED = 111;
    public static final byte TASK_YETTO_START = 113;

    /**
     * Stamped on the copied file and compared in isDBCreated; raising it makes the first version
     * check of a process delete a file stamped with the old value.
     */
    public static final byte DATABASE_VERSION = 4;

    /* Table */
    public static final String TABLE_SUBCATEGORY = "Subcategory";
    public static final String TABLE_PRODUCT = "Product";


    public enum FIELD{
        ProductId,
        product_name,
        subcategory_name,
        upc
    }

    /**
     * Prefix of the asset pieces, which CopyDbTask opens as rawdb1, rawdb2 and so on.
     */
    private final String rawDbFileName = "rawdb";
    private final String TAG = "AutoCompleteDatabase";

    private boolean dbCreated = false;
    /**
     * Table used by the one-argument insert; the two-argument insert sets it just before
     * delegating.
     */
    private String tableName;

    /**
     * Concatenated kept terms of the last built query, with no separator: milk and choc give
     * "milkchoc".
     */
    private String mPrevQryParam = "";

    /**
     * Static, so inserts from every instance share one monitor; openDBlock is the monitor on which
     * waiting threads sleep until the copy task changes taskState.
     */
    private static final Object lock = new Object();
    private static final Object openDBlock = new Object();
    /**
     * UPC of each result row, indexed by cursor position; rows skipped as duplicate names leave 0
     * in their slot.
     */
    private long[] mArrUPC;

    /**
     * Static, so only the first isDBCreated call of the process runs the version check, whichever
     * instance makes it.
     */
    private static boolean isVersionCheckPerformed = false;

    public AutoCompleteDatabase(Context context) {
        super(context, null, null, LocalDb.getAutoDbPath(), DB_NAME);
    }

    @Override
    public boolean open(int a_Flag) {
        // Records whether the last open succeeded, for isDbCreated.
        dbCreated = super.open(a_Flag);
        return dbCreated;
    }

    public boolean isDbCreated() {
        return dbCreated;
    }

    @Override
    public void creatDatabase(Context innerContext) {

        // The copy starts only when no task has run and LocalDb does not record the database as
        // created; with YETTO_START and the flag set, only the log line below runs.
        if (taskState == TASK_YETTO_START && !LocalDb.isAutoDBCreated()) {

            new CopyDbTask().execute(innerContext);
        }

        else if (taskState == TASK_SPAWNED) {
            // Wait for the running copy task to finish, then open the database
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Blocks this helper thread while the copy task is in the spawned state, then
                        // opens the database with flag -1.
                        synchronized (openDBlock) {
                            while (taskState == TASK_SPAWNED) {
                                openDBlock.wait();
                            }
                        }

                        // Reached once taskState leaves TASK_SPAWNED, after success or reset
                        // alike; an interrupt while waiting skips the open.
                        open(-1);
                    } catch (InterruptedException e) {
                        Logger.printStackTrace(e);
                    }
                }
            }).start();
        } else {
            Logger.printLogI(TAG, "AutocompleteMessage#creatDatabase()-taskState-else == " + taskState);
        }

    }


    @Override
    public Object acquireLock() {
        return lock;
    }

    @Override
    public String[] getFields() {

        return null;
    }

    @Override
    protected boolean isDBCreated(String a_DbName) {

        if (!isVersionCheckPerformed) {
            // The flag is set before the check, so a failed open still counts as checked.
            isVersionCheckPerformed = true;
            try {
                // A missing or unreadable file raises SQLiteException and is treated as not
                // created. Example: a file stamped 3 is deleted and marked not created, so
                // creatDatabase copies again while no task has run.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + "/"
                        + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
                int ver = db.getVersion();
                db.close();
                if (ver != AutoCompleteDatabase.DATABASE_VERSION) {
                   removeDB(DB_PATH + "/" + DATABASE_NAME);
                    LocalDb.setAutoCompDBCreated(false);
                }
            } catch (SQLiteException sle) {
                LocalDb.setAutoCompDBCreated(false);
            }
        }
        // After the first call this only reports LocalDb's flag.
        return LocalDb.isAutoDBCreated();
    }

    @Override
    protected void tableCreated(boolean a_Flag) {

    }

    public long insert(ContentValues a_CValues, String a_TableName){
        tableName = a_TableName;
        return this.insert(a_CValues);
    }

    @Override
    public long insert(ContentValues a_CValues) {
        // Returns -1 without inserting when the database is missing or closed; otherwise the row
        // id SQLiteDatabase.insert gives, or its -1 on error.
        long l = -1;
        if (db == null) {
            Log.i("SV", "AutocompleteMessage#insert(ContentValues): db=null");
        } else if (!db.isOpen()) {
            Log.i("SV", "AutocompleteMessage#insert(ContentValues): Can't perform db action, db is 'Closed'");
        } else {
            synchronized (acquireLock()) {
                l = db.insert(tableName, null, a_CValues);
            }
        }
        return l;
    }


    public Observable<ArrayList<String>> executeQuery(final String[] params){
        // Runs on subscription; a query with no term to search returns an empty list.
        return Observable.fromCallable(new Callable<ArrayList<String>>() {

            @Override
            public ArrayList<String> call() throws Exception {
                Cursor cur = null;
                // A null query means no term had three or more characters, and the empty list
                // comes back without touching the database.
                String query = preparSearchQuery(params);
                ArrayList<String> products = new ArrayList<>();
                if(null != query) {

                    try {
                        cur = execSQL(query);

                    if (cur != null && cur.getCount() > 0) {

                        // Sized to the full row count, at most 50 because of the query's limit,
                        // since slots follow cursor positions.
                        mArrUPC = new long[cur.getCount()];

                        // The first row is read before any moveToNext, so the cursor from execSQL
                        // is expected to sit on its first row already.
                        products.add(cur.getString(0));
                        mArrUPC[cur.getPosition()] = cur.getLong(1);

                        while (cur.moveToNext()) {
                            // UNION ALL keeps repeats across the four selects, so names are
                            // deduplicated here and the first occurrence wins.
                            if (!products.contains(cur.getString(0))) {
                                products.add(cur.getString(0));
                                mArrUPC[cur.getPosition()] = cur.getLong(1);
                            }
                        }
                        cur.close();
                    }else{
                        products.clear();
                    }
                }catch (IllegalStateException e){
                    Logger.printStackTrace(e);
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }
                return products;
        }
});
        }

    private String preparSearchQuery(String[] params){
        // %1$s is the column and %3$s the table; %2$s, used inside the constraints, is formatted
        // to the SQL % wildcard.
        String qry = "SELECT DISTINCT %1$s, "+FIELD.upc.name()+" FROM %3$s WHERE ";

        StringBuilder queryParam = new StringBuilder();
        StringBuilder qryConstrain1 = new StringBuilder();// _ %1$s LIKE '%2$s
        StringBuilder qryConstrain2 = new StringBuilder();// _ %1$s LIKE '_%2$s 
        // _ means word boundary 
        for(String p : params){
            // Terms shorter than three characters are dropped.
            if(p.length() >= 3){
                queryParam.append(p);
                // Escape quotes so the term can't break out of the SQL literal
                String safeP = p.replace("'", "''").replace("%", "%%");
                // In constraint 1 the first kept term must start the value and later terms may
                // appear anywhere; constraint 2 requires a space before every term, a match at a
                // later word. For milk, choc: "col Like 'milk%' AND col Like '%choc%'" and "col
                // Like '% milk%' AND col Like '% choc%'".
                if(qryConstrain1.length() > 0) {

                    qryConstrain1.append(' ').append("AND").append(' ');
                    qryConstrain1.append("%1$s").append(' ').append("Like").append(' ');
                    qryConstrain1.append("'").append("%2$s").append(safeP).append("%2$s'");

                    qryConstrain2.append(' ').append("AND").append(' ');
                    qryConstrain2.append("%1$s").append(' ').append("Like").append(' ');
                    qryConstrain2.append("'").append("%2$s").append(' ').append(safeP).append("%2$s'");
                    
                }else {
                    qryConstrain1.append("%1$s").append(' ').append("Like").append(' ');
                    qryConstrain1.append("'").append(safeP).append("%2$s'");

                    qryConstrain2.append("%1$s").append(' ').append("Like").append(' ');
                    qryConstrain2.append("'").append("%2$s").append(' ').append(safeP).append("%2$s'");
                }
            }
        }

        StringBuilder query = new StringBuilder();
        // Four selects joined by UNION ALL, constraint 1 then constraint 2 on each table, and the
        // trailing limit 50 caps the whole union. For {"mi", "milk"} the first is SELECT DISTINCT
        // subcategory_name, upc FROM Subcategory WHERE subcategory_name Like 'milk%'.
        query.append(String.format(qry+qryConstrain1.toString(), FIELD.subcategory_name.name(), "%", TABLE_SUBCATEGORY)).append(' ');
        query.append("UNION ALL").append(' ');
        query.append(String.format(qry+qryConstrain1.toString(), FIELD.product_name.name(), "%", TABLE_PRODUCT)).append(' ');
        query.append("UNION ALL").append(' ');
        query.append(String.format(qry+qryConstrain2.toString(), FIELD.subcategory_name.name(), "%", TABLE_SUBCATEGORY)).append(' ');
        query.append("UNION ALL").append(' ');
        query.append(String.format(qry+qryConstrain2.toString(), FIELD.product_name.name(), "%", TABLE_PRODUCT)).append(' ');
        query.append("limit 50");
        // Returns null when no term has three or more characters. An unchanged query ("milk" then
        // "milk ") runs again, since an empty result would show "no items" for it.
        if (queryParam.length() > 0){
            mPrevQryParam = queryParam.toString();
            return query.toString();
        }else{ 
            return null;
        }      
    }

    /**
     * Clears the remembered terms of the last query.
     */
    public void setPreviousQueryParam(){
        mPrevQryParam = "";     
    }

    public Observable<ShoppingListItem> getUpcItem(final String barcode){
        return Observable.fromCallable(new Callable<ShoppingListItem>() {
            @Override
            public ShoppingListItem call() throws Exception {
                // Doubling ' keeps the barcode inside the SQL literal; a null barcode becomes the
                // text "null" through String.valueOf.
                String safeBarcode = String.valueOf(barcode).replace("'", "''");
                String sql = "SELECT +"+AutoCompleteDatabase.FIELD.product_name.name()+" FROM Product WHERE "+AutoCompleteDatabase.FIELD.upc.name()+" == '"+safeBarcode+"'";
                Cursor cursor = execSQL(sql);
                ShoppingListItem shoppingListItem = null;
                // Reads the current row as executeQuery does; no match gives a null item. A match
                // is marked as scanned with status +1 and keeps the raw barcode as its UPC.
                if(cursor != null && cursor.getCount() > 0){
                    String item = cursor.getString(0);
                    ShoppingListItem.Builder shoppingListItemBuilder = new ShoppingListItem.Builder()
                        .setItemText(item)
                        .setScanner(true)
                        .setProductUpc(barcode)
                        .setItemStatus("+1");
                   shoppingListItem = shoppingListItemBuilder.build();
                }
                if (cursor != null) {
                    cursor.close();
                }
            return shoppingListItem;
                }});
    }

    public void updateProductTable(UpcItem upcItem, String productUpc){
        // Goes through insert(ContentValues, String), which sets the shared tableName to Product
        // before inserting.
        ContentValues cv = new ContentValues(2);
        cv.put(FIELD.product_name.name(), upcItem.description);
        cv.put(FIELD.upc.name(), productUpc);
        insert(cv,AutoCompleteDatabase.TABLE_PRODUCT);
    }


    /**
     * Copies the database file on a background thread, then opens it in onPostExecute on the main
     * thread.
     */
    class CopyDbTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            Log.i("SV", "AutocompleteMessage#CopyDbTask#doInBackground() +++");

            Boolean lReturn = false;
            // Returns false before the try, so the finally block does not run and taskState keeps
            // its value.
            if (DB_PATH == null || DB_PATH.length() == 0) {
                return lReturn;
            }
            // Marking SPAWNED makes later creatDatabase calls wait on openDBlock instead of
            // starting a second copy.
            taskState = TASK_SPAWNED;
            InputStream myInput = null;// InputStream to read source DB
            OutputStream outputFile = null;// Output stream InInternal DB
            byte[] buffer = new byte[1024];// Will be used to read from input file
            int len = 0;

            try {
                AssetManager am = context.getAssets();
                Utils.mkdir(DB_PATH);

                File file = new File(DB_PATH + '/' + DB_NAME);
                SplashScreenActivity splashScreenActivity = null;
                // An existing file is never overwritten; the copy happens only when it is
                // absent.
                if (!file.exists()) {
                    outputFile = new FileOutputStream(DB_PATH + '/' + DB_NAME);

                    String[] assetNames;// Path relative to the assets/ directory, or "" for the root of the APK
                    myInput = null;
                    assetNames = am.list("");
                    // Counts assets whose names start with rawdb, offset by one so the loop runs i
                    // = 1..N; rawdb1, rawdb2 and rawdb3 give rawFileCount 4 and three pieces.
                    // Pieces must be numbered from 1 without gaps, or am.open throws and the
                    // IOException handler ends the copy.
                    int rawFileCount = 1;
                    for (String string : assetNames) {
                        if (string.trim().startsWith(rawDbFileName)) {
                            rawFileCount++;
                        }
                    }
                    if (params[0] instanceof SplashScreenActivity) {
                        splashScreenActivity = (SplashScreenActivity) params[0];
                    }
                    // Concatenate the split raw DB assets into one file
                    for (int i = 1; i < rawFileCount; i++) {
                        myInput = am.open(rawDbFileName + i);
                        while ((len = myInput.read(buffer)) > 0) {
                            outputFile.write(buffer, 0, len);
                        }

                        myInput.close();
                    }

                    // Close the streams

                    outputFile.flush();
                    outputFile.close();
                    myInput.close();


                    // The copied file is opened read-write to stamp DATABASE_VERSION for
                    // isDBCreated and to add _id columns and indexes on the two name columns the
                    // searches filter, then closed.
                    boolean dbCreated = open(SQLiteDatabase.OPEN_READWRITE);
                    if (dbCreated) {
                        // Set initial database version
                        db.setVersion(DATABASE_VERSION);
                        Cursor cursor =  execSQL("Alter table Product Add _id INTEGER PRIMARY_KEY");
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                        cursor =  execSQL("Alter table Subcategory Add _id INTEGER PRIMARY_KEY");
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor =  execSQL("CREATE INDEX idx_ProductName ON Product("+ FIELD.product_name.name()+")");
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor =  execSQL("CREATE INDEX idx_subcategory ON Subcategory("+ FIELD.subcategory_name.name()+")");
                        if (cursor != null) {
                            cursor.close();
                        }
                        close();
                    }

                    /* Wake up threads waiting for the copy to finish */
                    synchronized (openDBlock) {
                        Logger.printLogI(TAG, "AutocompleteMessage#CopyDbTask#doInBackground()-Unlocking");
                        taskState = TASK_FINISHED;
                    
                        openDBlock.notifyAll();
                    }
                }
                // Also true when the file already existed and nothing was copied.
                lReturn = true;
                Log.i("SV", "AutocompleteMessage#CopyDbTask#doInBackground() ---");
            } catch (FileNotFoundException e0) {
                Logger.printStackTrace(e0);
            } catch (IOException e0) {
                Logger.printStackTrace(e0);
            } finally {
                Utils.closeQuietly(myInput);
                Utils.closeQuietly(outputFile);
                synchronized (openDBlock) {
                    // Runs after success and after a caught exception, so waiting threads wake
                    // either way; failure resets the state so a later call can copy again.
                    taskState = lReturn ? TASK_FINISHED : TASK_YETTO_START;
                    openDBlock.notifyAll();
                }
            }

            return lReturn;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Passes the name to append_dbList, records the outcome in LocalDb and opens with flag
            // 0, even when the copy returned false.
            append_dbList(DATABASE_NAME);
            LocalDb.setAutoCompDBCreated(result);
            open(0);
            super.onPostExecute(result);
        }
    }

}
