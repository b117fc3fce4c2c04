/*
 * Stores shopping-list rows in a local SQLite table and exposes the operations the app runs on
 * them. Rows come in from three sources: server Message objects through addToRBD, ShoppingListItem
 * objects through addShoppingListItems or insert, and a single Coupon. getShoppingListItems reads
 * them back as ShoppingListItem objects. Most public methods wrap their work in an rx Observable
 * built with fromCallable, so nothing touches the database until something subscribes. The
 * itemStatus text steers removal: the delete methods drop rows at +1 and mark other rows -1, and
 * several edit methods can set +1U.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.model.ListCategory;
import com.ixvito.mobile.android.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Binds the parent RDBAdapter to TABLE_NAME and the cols definitions at construction. This class
 * adds row building, queries and status edits on top of the inherited insert, updateRow,
 * deleteRow, getRow and execSQL helpers.
 */
public class ActiveShoppingListDatabase extends RDBAdapter {


    /**
     * Passed to the parent and also used directly in the raw query, delete and update calls below.
     */
    public static final String TABLE_NAME = "Active_Shopping_List_Items";


    public static final String FILTER = "shoppingListItems";

    public static final String FILTER_ADD_ITEM = "Response";

    public static final String FILTER_EDIT_ITEM = "ShoppingList";

    public static final String FILTER_PURCHASE_ITEM = "PurchaseFlagUpdated";


    /**
     * A single static monitor returned by acquireLock, so every instance of this class hands out
     * the same lock object.
     */
    private static final Object lock = new Object();


    /**
     * Column names. getFields reads them in declaration order, which differs from the order of
     * cols (imgUrl is third here but eighth there). Columns must therefore be found by name, as
     * getShoppingListItems does with getColumnIndex.
     */
    public enum FIELD {
        _id,
        attributeValue,
        imgUrl,
        itemCreateDate,
        startDate,
        expirationDate,
        attributeId,
        itemText,
        listLineNumber,
        description,
        quantity,
        itemStatus,
        purchaseFlag,
        salePrice,
        dbStatus,
        productCode,
        displayOrder,
        adStatus,
        productUpc,
        scanner,
        deleteItem,
        defaultDeleteFlag,
        _pid,
        notes,
        attributeCode
    }

    /**
     * Column definitions given to the parent, 25 entries, one per FIELD constant. Entries without
     * a suffix declare no type. scanner, deleteItem and defaultDeleteFlag default to the text
     * 'false', so rows inserted without them still read back as false through
     * Boolean.parseBoolean.
     */
    private static String[] cols = {
            FIELD._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT",
            FIELD.attributeValue.name(),
            FIELD.itemCreateDate.name(),
            FIELD.startDate.name(),
            FIELD.expirationDate.name(),
            FIELD.attributeId.name(),
            FIELD.itemText.name(),
            FIELD.imgUrl.name(),
            FIELD.listLineNumber.name(),
            FIELD.description.name(),
            FIELD.quantity.name(),
            FIELD.itemStatus.name(),
            FIELD.purchaseFlag.name(),
            FIELD.salePrice.name(),
            FIELD.dbStatus.name(),
            FIELD.productCode.name(),
            FIELD.adStatus.name(),
            FIELD.productUpc.name(),
            FIELD.displayOrder.name() + " INTEGER",
            FIELD.scanner.name() + " TEXT DEFAULT 'false'",
            FIELD.deleteItem.name() + " TEXT DEFAULT 'false'",
            FIELD.defaultDeleteFlag.name() + " TEXT DEFAULT 'false'",
            FIELD._pid.name() + " INTEGER",
            FIELD.notes.name() + " TEXT DEFAULT NA",
            FIELD.attributeCode.name() + " TEXT DEFAULT NA"
    };


    /**
     * Scratch values for insert(Message), which replaces this with a new instance on every call.
     */
    private ContentValues row;
    private Context mContext;

    /**
     * Hands the fixed column definitions and the table name to the parent.
     */
    public ActiveShoppingListDatabase(Context ctx) {
        super(ctx, cols, TABLE_NAME);
    }

    /**
     * Loads a batch of messages in one transaction: resetTable first, then one insert per message.
     * An exception in the loop is printed and swallowed, so setTransactionSuccessful is skipped
     * and endTransaction rolls the batch back, including the reset. The caller receives no result
     * either way.
     */
    public void addToRBD(Vector<Message> msgList) {

        // A failure to begin is only printed, and execution still continues into the reset and
        // insert loop.
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // The reset runs inside the transaction, so a failing insert also restores the earlier
            // table content when endTransaction rolls back.
            this.resetTable();
            for (Message msg : msgList) {

                this.insert(msg);
            }

            db.setTransactionSuccessful();
        } catch (Exception ilse) {

            ilse.printStackTrace();
        } finally {
            // endTransaction has its own handler, so an error there is printed rather than thrown
            // out of the finally block.
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls resetTable on its own, outside any transaction opened by this class.
     */
    public void cleardata() {
        this.resetTable();
    }

    /**
     * Copies into a fresh row each field that isFieldNull reports as present, then inserts the row
     * through the parent and returns that result. Absent fields are left out, so their columns
     * take the schema default. _id, deleteItem, defaultDeleteFlag, _pid and notes are never copied
     * here.
     */
    private long insert(Message msg) throws UnsupportedEncodingException {
        row = new ContentValues();

        // Advances the LocalDb counter once per message before any field is read, so it moves
        // forward even when this insert later throws.
        LocalDb.setLastActiveIemId(LocalDb.getLastActiveIemId() + 1);

        if (!isFieldNull(msg, ActiveShoppingListDatabase.FIELD.attributeValue.name())) {

            row.put(ActiveShoppingListDatabase.FIELD.attributeValue.name(), msg.getString(ActiveShoppingListDatabase.FIELD.attributeValue.name()));
        }

        if (!isFieldNull(msg, FIELD.itemCreateDate.name())) {
            row.put(FIELD.itemCreateDate.name(), msg.getString(FIELD.itemCreateDate.name()));
        }

        if (!isFieldNull(msg, FIELD.imgUrl.name())) {
            row.put(FIELD.imgUrl.name(), msg.getString(FIELD.imgUrl.name()));
        }

        if (!isFieldNull(msg, FIELD.startDate.name())) {
            row.put(FIELD.startDate.name(), msg.getString(FIELD.startDate.name()));
        }

        if (!isFieldNull(msg, FIELD.expirationDate.name())) {
            row.put(FIELD.expirationDate.name(), msg.getString(FIELD.expirationDate.name()));
        }


        if (!isFieldNull(msg, FIELD.attributeId.name())) {
            row.put(FIELD.attributeId.name(), msg.getString(FIELD.attributeId.name()));
        }

        if (!isFieldNull(msg, FIELD.itemText.name())) {
            // itemText and description are URL-decoded as UTF-8 before storage. For example,
            // Milk%20%26%20Eggs is stored as Milk & Eggs, and a plus sign becomes a space. A
            // malformed escape throws IllegalArgumentException, which aborts the surrounding
            // batch.
            String itemText = URLDecoder.decode(msg.getString(FIELD.itemText.name()), "UTF-8");
            row.put(FIELD.itemText.name(), itemText);
        }
        if (!isFieldNull(msg, FIELD.listLineNumber.name())) {
            row.put(FIELD.listLineNumber.name(), msg.getString(FIELD.listLineNumber.name()));
        }

        if (!isFieldNull(msg, FIELD.quantity.name())) {
            row.put(FIELD.quantity.name(), msg.getString(FIELD.quantity.name()));
        }

        if (!isFieldNull(msg, FIELD.itemStatus.name())) {
            row.put(FIELD.itemStatus.name(), msg.getString(FIELD.itemStatus.name()));
        }

        if (!isFieldNull(msg, FIELD.purchaseFlag.name())) {
            row.put(FIELD.purchaseFlag.name(), msg.getString(FIELD.purchaseFlag.name()));
        }

        // description falls back to a key spelled itemdescription when the description key is
        // absent. When both keys are present, description is used.
        if (!isFieldNull(msg, FIELD.description.name())) {
            String itemdescription = URLDecoder.decode(msg.getString(FIELD.description.name()), "UTF-8");
            row.put(FIELD.description.name(), itemdescription);
        } else if (!isFieldNull(msg, "itemdescription")) {
            String itemdescription = URLDecoder.decode(msg.getString("itemdescription"), "UTF-8");
            row.put(FIELD.description.name(), itemdescription);
        }

        if (!isFieldNull(msg, FIELD.salePrice.name())) {
            row.put(FIELD.salePrice.name(), msg.getString(FIELD.salePrice.name()));
        }

        if (!isFieldNull(msg, FIELD.dbStatus.name())) {
            row.put(FIELD.dbStatus.name(), msg.getString(FIELD.dbStatus.name()));
        }

        if (!isFieldNull(msg, FIELD.productCode.name())) {
            row.put(FIELD.productCode.name(), msg.getString(FIELD.productCode.name()));
        }

        if (!isFieldNull(msg, FIELD.displayOrder.name())) {
            row.put(FIELD.displayOrder.name(), msg.getString(FIELD.displayOrder.name()));
        }

        if (!isFieldNull(msg, FIELD.adStatus.name())) {
            row.put(FIELD.adStatus.name(), msg.getString(FIELD.adStatus.name()));
        }

        if (!isFieldNull(msg, FIELD.productUpc.name())) {
            row.put(FIELD.productUpc.name(), msg.getString(FIELD.productUpc.name()));
        }

        if (!isFieldNull(msg, FIELD.scanner.name())) {
            row.put(FIELD.scanner.name(), msg.getString(FIELD.scanner.name()));
        }

        if (!isFieldNull(msg, FIELD.attributeCode.name())) {
            row.put(FIELD.attributeCode.name(), msg.getString(FIELD.attributeCode.name()));
        }


        return super.insert(row);

    }


    /**
     * The argument is matched against itemText. When several rows share the name the last one read
     * wins, and null is returned when none does.
     */
    public ListCategory getIdByName(String itemName) {
        // The name is bound as a parameter, not concatenated into the SQL. String.valueOf turns a
        // null argument into the text null, so the query then matches only rows whose itemText is
        // literally that word.
        String Query = "SELECT " + FIELD._id.name() + ", " + FIELD.itemText.name() + " FROM " + TABLE_NAME + " WHERE " + FIELD.itemText.name() + "=?";
        Cursor c = db.rawQuery(Query, new String[]{String.valueOf(itemName)});
        ListCategory listCategory = null;
        if (c.moveToFirst()) {
            do {
                // Positions 0 and 1 follow the order of the SELECT list, _id then itemText.
                int itemId = c.getInt(0);
                String _itemName = c.getString(1);
                listCategory = new ListCategory(_itemName, itemId);
            } while (c.moveToNext());
        }
        c.close();
        return listCategory;
    }

    /**
     * Builds the column-name array from FIELD in enum order. While the enum has members, the
     * length check always passes, so the array has one entry per constant, 25 in all.
     */
    @Override
    public String[] getFields() {
        String[] cols = null;
        int i = 0;
        if (FIELD.values().length > 0) {
            cols = new String[FIELD.values().length];
            for (FIELD f : FIELD.values()) {
                cols[i] = f.name();
                i++;
            }
        }
        return cols;
    }

    /**
     * Returns the same class-wide lock for every instance.
     */
    @Override
    public Object acquireLock() {
        return lock;
    }

    /**
     * Nothing extra is done when the parent reports table creation, and the flag is ignored.
     */
    @Override
    protected void tableCreated(boolean created) {

    }

    /**
     * Maps a coupon onto one row when subscribed. couponId fills four identifier columns and
     * displayOrder is 0. itemStatus +1 means the delete methods later remove the row outright
     * instead of marking it -1. Emits true when the parent insert returns a value above zero.
     */
    public Observable<Boolean> addCouponToShoppingList(final Coupon coupon) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                // Both dates are rewritten to the yyyy-MM-dd'T'HH:mm:ss'Z' pattern. startOn is
                // parsed as MM/dd/yyyy and endOn as yyyy-MM-dd, so the two inputs must arrive in
                // those different formats.
                String startOn = Utils.formatDate(coupon.startOn, "MM/dd/yyyy", "yyyy-MM-dd'T'HH:mm:ss'Z'");
                String endOn = Utils.formatDate(coupon.endOn, "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss'Z'");

                final ContentValues values = new ContentValues();
                values.put(FIELD.productCode.name(), coupon.couponId);
                values.put(FIELD.productUpc.name(), coupon.couponId);
                values.put(FIELD.attributeId.name(), coupon.couponId);
                values.put(FIELD.listLineNumber.name(), coupon.couponId);
                // itemCreateDate receives the end date, the same value stored in expirationDate.
                values.put(FIELD.itemCreateDate.name(), endOn);
                values.put(FIELD.startDate.name(), startOn);
                values.put(FIELD.itemText.name(), coupon.displayName);
                values.put(FIELD.salePrice.name(), coupon.value);
                values.put(FIELD.expirationDate.name(), endOn);
                // Joins the savings statement and the purchase description with one space. A null
                // part appears as the text null through string concatenation.
                values.put(FIELD.description.name(), coupon.savingsValueStatement + " " + coupon.purchaseDescription);
                values.put(FIELD.itemStatus.name(), "+1");
                values.put(FIELD.imgUrl.name(), coupon.logoUrl);
                values.put(FIELD.displayOrder.name(), 0);

                return insert(values) > 0;
            }
        });
    }

    /**
     * Passes all FIELD columns and the caller's clauses to the parent's execSQL, then builds one
     * ShoppingListItem per row. The query runs only on subscription, and the emitted list is empty
     * when no rows match.
     */
    public Observable<List<ShoppingListItem>> getShoppingListItems(final boolean distinct, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy, final String orderLimit) {
        return Observable.fromCallable(new Callable<List<ShoppingListItem>>() {
            @Override
            public List<ShoppingListItem> call() throws Exception {
                List<ShoppingListItem> shoppingListItems = new ArrayList<>();
                Cursor cursor = execSQL(distinct, TABLE_NAME, getFields(), selection, selectionArgs, groupBy, having, orderBy, orderLimit);
                try {
                // The do-while reads the cursor's current row before the first moveToNext, so it
                // starts from wherever execSQL left the cursor. The count check skips reading
                // entirely for an empty result.
                if (cursor != null && cursor.getCount() > 0) {
                    do {
                        // Text columns are copied as strings. purchaseFlag, scanner, deleteItem
                        // and defaultDeleteFlag go through Boolean.parseBoolean, so only the text
                        // true, in any letter case, yields true, and null or any other text yields
                        // false.
                        ShoppingListItem.Builder shoppingListItemBuilder = new ShoppingListItem.Builder()
                                .set_id(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD._id.name())))
                                .setAttributeValue(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.attributeValue.name())))
                                .setImgUrl(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.imgUrl.name())))
                                .setItemCreateDate(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.itemCreateDate.name())))
                                .setStartDate(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.startDate.name())))
                                .setExpirationDate(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.expirationDate.name())))
                                .setAttributeId(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.attributeId.name())))
                                .setItemText(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.itemText.name())))
                                .setListLineNumber(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.listLineNumber.name())))
                                .setDescription(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.description.name())))
                                .setQuantity(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.quantity.name())))
                                .setItemStatus(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.itemStatus.name())))
                                .setPurchaseFlag(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.purchaseFlag.name()))))
                                .setSalePrice(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.salePrice.name())))
                                .setDbStatus(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.dbStatus.name())))
                                .setProductCode(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.productCode.name())))
                                .setDisplayOrder(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.displayOrder.name())))
                                .setAdStatus(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.adStatus.name())))
                                .setProductUpc(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.productUpc.name())))
                                .setScanner(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.scanner.name()))))
                                .setDeleteItem(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.deleteItem.name()))))
                                .setDefaultDeleteFlag(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.defaultDeleteFlag.name()))))
                                .set_pid(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD._pid.name())))
                                .setNotes(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.notes.name())))
                                .setAttributeCode(cursor.getString(cursor.getColumnIndex(ActiveShoppingListDatabase.FIELD.attributeCode.name())));

                        shoppingListItems.add(shoppingListItemBuilder.build());
                    } while (cursor.moveToNext());
                }
                } finally {
                    // The close sits in finally so the cursor is released even when a getter or
                    // the builder throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return shoppingListItems;
            }
        });
    }

    /**
     * Replaces the table content with the given items in one transaction: resetTable, then insert
     * each item with the percent unescaping enabled. Unlike addToRBD, an exception reaches the
     * subscriber after endTransaction runs in finally. Otherwise it emits true whatever each
     * insert returned.
     */
    public Observable<Boolean> addShoppingListItems(final List<ShoppingListItem> shoppingListItems) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                beginTransaction();
                try {
                    resetTable();
                    for (ShoppingListItem shoppingListItem : shoppingListItems) {
                        insert(shoppingListItem, true);
                    }
                    setTransactionSuccessful();
                } finally {
                    endTransaction();
                }
                return true;
            }
        });
    }

    /**
     * Writes every item field except _id, so the table assigns a fresh key. Boolean fields are
     * stored as the text true or false, matching the column defaults and the parseBoolean reads in
     * getShoppingListItems.
     */
    public long insert(ShoppingListItem shoppingListItem, boolean isDoubleDecodeingText) {
        ContentValues row = new ContentValues();
        row.put(FIELD.attributeValue.name(), shoppingListItem.attributeValue);
        row.put(FIELD.imgUrl.name(), shoppingListItem.imgUrl);
        row.put(FIELD.itemCreateDate.name(), shoppingListItem.itemCreateDate);
        row.put(FIELD.startDate.name(), shoppingListItem.startDate);
        row.put(FIELD.expirationDate.name(), shoppingListItem.expirationDate);
        row.put(FIELD.attributeId.name(), shoppingListItem.attributeId);
        // Undo a doubly encoded percent sign
        if (isDoubleDecodeingText) {
            // Only %25 sequences change, and each call removes one level, because replace does not
            // rescan its own output. For example, 50%2525 off becomes 50%25 off. The contains
            // check just skips the replace when no percent sign is present.
            String value = shoppingListItem.itemText;
            if (value != null) {
                if (value.contains("%")) {
                    value = value.replace("%25", "%");
                }
            }
            row.put(FIELD.itemText.name(), value);
        } else {
            row.put(FIELD.itemText.name(), shoppingListItem.itemText);
        }

        row.put(FIELD.listLineNumber.name(), shoppingListItem.listLineNumber);
        // description gets the same one-level %25 unescaping as itemText when the flag is set.
        if (isDoubleDecodeingText) {
            String value = shoppingListItem.description;
            if (value != null) {
                if (value.contains("%")) {
                    value = value.replace("%25", "%");
                }
            }
            row.put(FIELD.description.name(), value);
        } else {
            row.put(FIELD.description.name(), shoppingListItem.description);
        }

        row.put(FIELD.quantity.name(), shoppingListItem.quantity);
        row.put(FIELD.itemStatus.name(), shoppingListItem.itemStatus);
        // Stored as the text true or false, the same form that String.valueOf gives for the other
        // boolean columns below.
        row.put(FIELD.purchaseFlag.name(), shoppingListItem.purchaseFlag ? "true" : "false");
        row.put(FIELD.salePrice.name(), shoppingListItem.salePrice);
        row.put(FIELD.dbStatus.name(), shoppingListItem.dbStatus);
        row.put(FIELD.productCode.name(), shoppingListItem.productCode);
        row.put(FIELD.displayOrder.name(), shoppingListItem.displayOrder);
        row.put(FIELD.adStatus.name(), shoppingListItem.adStatus);
        row.put(FIELD.productUpc.name(), shoppingListItem.productUpc);
        row.put(FIELD.scanner.name(), String.valueOf(shoppingListItem.scanner));
        row.put(FIELD.deleteItem.name(), String.valueOf(shoppingListItem.deleteItem));
        row.put(FIELD.defaultDeleteFlag.name(), String.valueOf(shoppingListItem.defaultDeleteFlag));
        row.put(FIELD._pid.name(), shoppingListItem._pid);
        row.put(FIELD.notes.name(), shoppingListItem.notes);
        row.put(FIELD.attributeCode.name(), shoppingListItem.attributeCode);
        return super.insert(row);
    }

    /**
     * Sets purchaseFlag on the row whose _id equals id, storing bool exactly as given. Only the
     * text true, in any case, reads back as true. With isPurchaseFlagOnly set, itemStatus also
     * becomes +1U, which differs from +1, so a later delete marks that row -1 instead of removing
     * it.
     */
    public Observable<Boolean> updatePurchaseFlag(final String id, final String bool, final boolean isPurchaseFlagOnly) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ContentValues contentValues = new ContentValues();
                contentValues.put(FIELD.purchaseFlag.name(), bool);
                if (isPurchaseFlagOnly) {
                    contentValues.put(FIELD.itemStatus.name(), "+1U");
                }
                return updateRow(contentValues, FIELD._id.name(), id);
            }
        });
    }

    /**
     * Two steps in this order: rows whose itemStatus is exactly +1 are deleted, then every
     * remaining row is set to -1. Swapping the steps would turn the +1 rows into -1 and keep them.
     * For example, rows at +1, +1U and -1 leave two rows, both at -1, and the method emits true.
     */
    public Observable<Boolean> updateAllItemStatusToDelete() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String whereClauseForItemStatusPlus = FIELD.itemStatus.name() + "=?";
                String[] whereArgsForItemStatusPlus = new String[]{"+1"};

                int delResult = db.delete(TABLE_NAME, whereClauseForItemStatusPlus, whereArgsForItemStatusPlus);

                ContentValues updateValues = new ContentValues();
                updateValues.put(FIELD.itemStatus.name(), "-1");

                // With no where clause this touches every row left after the delete. The emitted
                // value depends only on this count, so it is false when the table ends up empty,
                // even if rows were deleted.
                int updateResult = db.update(TABLE_NAME, updateValues, null, null);

                return updateResult > 0;
            }
        });
    }


    /**
     * Follows the same pattern as updatePurchaseFlag but for quantity. The flag adds itemStatus
     * +1U alongside the new value, on the row matched by _id.
     */
    public Observable<Boolean> updateQuantity(final String id, final String quantity, final boolean isRemoveFromShoppinglistOnly) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ContentValues contentValues = new ContentValues();
                contentValues.put(FIELD.quantity.name(), quantity);
                if (isRemoveFromShoppinglistOnly) {
                    contentValues.put(FIELD.itemStatus.name(), "+1U");
                }
                return updateRow(contentValues, FIELD._id.name(), id);
            }
        });
    }

    /**
     * Matches by attributeId, not _id. The itemStatus read from the cursor returned by getRow
     * picks the branch: +1, ignoring case, issues deleteRow by attributeId, and anything else,
     * null included, issues updateRow setting -1.
     */
    public Observable<Boolean> updateItemStatusToDeleteWeeklyAd(final String id) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean retVal;
                String idVal = id;
                Cursor ALLROWS = getRow(FIELD.attributeId.name(), new String[]{idVal});
                String status;
                try {
                    // The status is read before the cursor is closed. The finally block closes the
                    // cursor even when this read throws.
                    status = ALLROWS.getString(ALLROWS.getColumnIndex(FIELD.itemStatus.name()));
                } finally {
                    ALLROWS.close();
                }
                if ("+1".equalsIgnoreCase(status)) {
                    retVal = deleteRow(FIELD.attributeId.name(), idVal);
                } else {
                    ContentValues args = new ContentValues();
                    args.put(FIELD.itemStatus.name(), "-1");
                    retVal = updateRow(args, FIELD.attributeId.name(), idVal);
                }
                return retVal;
            }
        });
    }

    /**
     * Stores data as the deleteItem text of one row, by _id. updateSelectedItemStatusToDelete
     * later acts only on rows whose value equals true exactly. SQLite text comparison is
     * case-sensitive by default, so True or TRUE would not match.
     */
    public Observable<Boolean> updateDeleteItem(final String id, final String data) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ContentValues contentValues = new ContentValues();
                contentValues.put(FIELD.deleteItem.name(), data);
                return updateRow(contentValues, FIELD._id.name(), id);
            }
        });
    }

    /**
     * Works like updateAllItemStatusToDelete but is limited to rows whose deleteItem is true. For
     * example, rows (+1, true), (+1U, true) and (+1, false): the first is deleted, the second
     * becomes -1 and the third is untouched. It emits true because one row was updated.
     */
    public Observable<Boolean> updateSelectedItemStatusToDelete() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String whereClauseForItemStatusPlus = FIELD.itemStatus.name() + "=? AND " + FIELD.deleteItem.name() + "=?";
                String[] whereArgsForItemStatusPlus = new String[]{"+1", "true"};
                int delResult = db.delete(TABLE_NAME, whereClauseForItemStatusPlus, whereArgsForItemStatusPlus);

                ContentValues updateValues = new ContentValues();
                updateValues.put(FIELD.itemStatus.name(), "-1");
                String whereClauseForDeleteItem = FIELD.deleteItem.name() + "=?";
                String[] whereArgsForDeleteItem = new String[]{"true"};

                // Runs after the delete, so this update only reaches the selected rows that were
                // not at +1.
                int updateResult = db.update(TABLE_NAME, updateValues, whereClauseForDeleteItem, whereArgsForDeleteItem);
                return updateResult > 0;
            }
        });
    }


    /**
     * Decides from the itemStatus held by the passed object and does not read the table. +1,
     * ignoring case, deletes the row with that _id. Any other status, including null, sets that
     * row to -1.
     */
    public Observable<Boolean> updateSingleItemStatusToDelete(final ShoppingListItem shoppingListItem) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean retVal;
                String status = shoppingListItem.itemStatus;
                if ("+1".equalsIgnoreCase(status)) {
                    retVal = deleteRow(FIELD._id.name(), shoppingListItem._id);
                } else {
                    ContentValues args = new ContentValues();
                    args.put(FIELD.itemStatus.name(), "-1");
                    retVal = updateRow(args, FIELD._id.name(), shoppingListItem._id);
                }
                return retVal;
            }
        });
    }

    /**
     * Resets the selection flag on every row. Because SQLite counts matched rows even when a value
     * is unchanged, this emits false only when the table has no rows.
     */
    public Observable<Boolean> updateAllDeleteItemToFalse() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ContentValues updateValues = new ContentValues();
                updateValues.put(FIELD.deleteItem.name(), "false");
                int updateResult = db.update(TABLE_NAME, updateValues, null, null);

                return updateResult > 0;
            }
        });
    }

    /**
     * Writes displayOrder by _id. The value arrives as text, and the INTEGER affinity of that
     * column stores numeric text such as 3 as the integer 3. With isOnlyDisplayOrder set,
     * itemStatus also becomes +1U.
     */
    public Observable<Boolean> updateDisplayOrder(final String id, final String displayOrderValue, final boolean isOnlyDisplayOrder) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ContentValues updateDisplayValue = new ContentValues();
                updateDisplayValue.put(FIELD.displayOrder.name(), displayOrderValue);
                if (isOnlyDisplayOrder) {
                    updateDisplayValue.put(FIELD.itemStatus.name(), "+1U");
                }
                return updateRow(updateDisplayValue, FIELD._id.name(), id);
            }
        });
    }


}
