/*
 * Keeps the coupon list in a SQLite table and reads it back as Coupon objects, each operation
 * wrapped in an RxJava Observable that does its work on subscription. addCoupons wipes the table,
 * stores each coupon, writes each new row id back into Coupon.databaseId and records through
 * LocalDb whether any coupon carried a rank. The readers rebuild coupons from cursor rows, count
 * coupons per category for filters, or join with the UPC table to find coupons for a UPC. The UPC
 * table links to rows here through that row id, so coupons must be added before their UPCs.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.model.CouponsFilterItem;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public class CouponDatabase extends RDBAdapter {

	public static final String FILTER_ADDED_CARD = "Output";
	public static final String FILTER_REMOVE_FROM_CARD = "Output";
	public static final String FILTER_FOR_CARD = "CouponsOnCard";
	public static final String FILTER = "AllCouponsForStore";
	public static final String TABLE_NAME = "COUPONS_DETAILS";
	
	/**
	 * One lock object shared by every instance of this class and handed out by acquireLock.
	 */
	private static final Object lock = new Object();

    /**
     * Rank stored for coupons that arrive without one; hasRelevance treats any other rank as a
     * real ranking.
     */
    private static final String RANK_DEFAULT_VALUE = "99999";

    /**
     * Only _id gets a type and key; the remaining columns are declared by name alone.
     */
    public CouponDatabase(Context ctx) {
		super(ctx, new String[]{FIELD._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT", 
								FIELD.addedToList.name(), 
								FIELD.category.name(),
								FIELD.couponId.name(), 
								FIELD.displayName.name(), 
								FIELD.displayValue.name(), 
								FIELD.endOn.name(),
								FIELD.formattedEndOn.name(), 
								FIELD.groupId.name(), 
								FIELD.couponType.name(),
								FIELD.groupName.name(), 
								FIELD.logoUrl.name(), 
								FIELD.offerDistributionType.name(), 
								FIELD.purchaseDescription.name(), 
								FIELD.savingsValueStatement.name(), 
								FIELD.solrUniqueKey.name(), 
								FIELD.startOn.name(), 
								FIELD.valassisOfferId.name(), 
								FIELD.value.name(),
								FIELD.onCard.name(),
								FIELD.targeted.name(),
								FIELD.hasLegalTerms.name(),
								FIELD.rank.name()}

			, TABLE_NAME);
	}

	/**
	 * Returns the FIELD names in enum order. FIELD is never empty, so the result is never null,
	 * and getCoupons uses it as its column list.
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
		addedToList,
		category,
		couponId,
		displayName,
		displayValue,
		endOn,
		formattedEndOn,
		groupId,
		groupName,
		logoUrl,
		offerDistributionType,
		couponType,
		purchaseDescription,
		savingsValueStatement,
		solrUniqueKey,
		startOn,
		valassisOfferId,
		value,
		onCard,
		targeted,
		hasLegalTerms,
        rank
	}
	
	@Override
	public Object acquireLock() {
		return lock;
	}
	
	@Override
	protected void tableCreated(boolean isCreated) {
	}

    /**
     * Insert the given coupons into the database.
     * The database will be wiped before inserting the coupons.
     */
    public Observable<List<Coupon>> addCoupons(final List<Coupon> coupons) {
        // Nothing runs until subscription, and each subscription wipes and refills the table
        // again; a null list fails inside the transaction and reaches the subscriber as an error.
        return Observable.fromCallable(new Callable<List<Coupon>>() {
            @Override
            public List<Coupon> call() throws Exception {
                beginTransaction();
                try {
                    resetTable();
                    for (Coupon coupon : coupons) {
                        // The value super.insert returns is kept on the coupon; addCouponUpcs
                        // later stores it as cpnId to link UPCs to this row.
                        coupon.databaseId = insert(coupon);
                    }
                    // Runs inside the transaction, so the count sees the rows just inserted.
                    LocalDb.setRelevance(hasRelevance());
                    setTransactionSuccessful();
                } finally {
                    // If any insert throws, the transaction ends unmarked, the wipe and inserts
                    // are rolled back, and the exception reaches the subscriber as an error.
                    endTransaction();
                }
                // The list now carries a databaseId on each coupon.
                return coupons; // Return the origin set of coupons.
            }
        });
    }

    /**
     * Several columns get empty strings, and only the first category is kept: a category list of
     * ["A", "B"] is stored as "A", while a null or empty list stores null.
     */
    private long insert(Coupon coupon) {
        ContentValues row = new ContentValues();
        row.put(FIELD.addedToList.name(), "");
        row.put(FIELD.category.name(), ((coupon.category != null) && (coupon.category.size() > 0)) ? coupon.category.get(0) : null);
        row.put(FIELD.couponId.name(), coupon.couponId);
        row.put(FIELD.displayName.name(), coupon.displayName);
        row.put(FIELD.couponType.name(), coupon.couponType);
        row.put(FIELD.displayValue.name(), coupon.displayValue);
        // endOn goes through Utils.formatDate with a month-first and a year-first pattern before
        // it is stored.
        row.put(FIELD.endOn.name(), Utils.formatDate(coupon.endOn, "MM/dd/yyyy", "yyyy-MM-dd"));
        row.put(FIELD.formattedEndOn.name(), "");
        row.put(FIELD.groupId.name(), "");
        row.put(FIELD.groupName.name(), "");
        row.put(FIELD.logoUrl.name(), coupon.logoUrl);
        row.put(FIELD.offerDistributionType.name(), "");
        row.put(FIELD.purchaseDescription.name(), coupon.purchaseDescription);
        row.put(FIELD.savingsValueStatement.name(), coupon.savingsValueStatement);
        row.put(FIELD.solrUniqueKey.name(), "");
        row.put(FIELD.startOn.name(), coupon.startOn);
        row.put(FIELD.valassisOfferId.name(), coupon.valassisOfferId);
        row.put(FIELD.value.name(), coupon.value);
        // Booleans are stored as the text "true" or "false", which the readers turn back with
        // Boolean.parseBoolean.
        row.put(FIELD.onCard.name(), String.valueOf(coupon.onCard));
        row.put(FIELD.targeted.name(), coupon.targeted);
        row.put(FIELD.hasLegalTerms.name(), String.valueOf(coupon.hasLegalTerms));
        // A coupon whose rank is null is stored with "99999", so hasRelevance does not count it.
        row.put(FIELD.rank.name(), (coupon.rank != null) ? coupon.rank : RANK_DEFAULT_VALUE);
        return super.insert(row);
    }

    /**
     * The arguments go straight to execSQL as the parts of a query over every column. The result
     * is null, not an empty list, when no row matches.
     */
    public Observable<List<Coupon>> getCoupons(final boolean distinct, final String selection, final String[] selectionArgs,
                                               final String groupBy, final String having, final String orderBy, final String limit) {
        return Observable.fromCallable(new Callable<List<Coupon>>() {
            @Override
            public List<Coupon> call() throws Exception {
                List<Coupon> coupons = null;
                Cursor cursor = execSQL(distinct, TABLE_NAME, getFields(), selection, selectionArgs, groupBy, having, orderBy, limit);
                if (cursor != null && cursor.getCount() > 0) {
                    coupons = new ArrayList<>();

                    // Fetch the coupon data from the cursor.
                    do {
                        Coupon.Builder couponBuilder = new Coupon.Builder();
                        // Only these columns are read back; rank, targeted and the UPCs are not
                        // set on the rebuilt coupon.
                        couponBuilder.setCouponId(cursor.getString(cursor.getColumnIndex(FIELD.couponId.name())))
                                .setStartOn(cursor.getString(cursor.getColumnIndex(FIELD.startOn.name())))
                                .setEndOn(cursor.getString(cursor.getColumnIndex(FIELD.endOn.name())))
                                .setLogoUrl(cursor.getString(cursor.getColumnIndex(FIELD.logoUrl.name())))
                                .setPurchaseDescription(cursor.getString(cursor.getColumnIndex(FIELD.purchaseDescription.name())))
                                .setSavingsValueStatement(cursor.getString(cursor.getColumnIndex(FIELD.savingsValueStatement.name())))
                                .setValue(cursor.getString(cursor.getColumnIndex(FIELD.value.name())))
                                .setDisplayName(cursor.getString(cursor.getColumnIndex(FIELD.displayName.name())))
                                .setDisplayValue(cursor.getString(cursor.getColumnIndex(FIELD.displayValue.name())))
                                .setCouponType(cursor.getString(cursor.getColumnIndex(FIELD.couponType.name())))
                                .setValassisOfferId(cursor.getString(cursor.getColumnIndex(FIELD.valassisOfferId.name())))
                                .setOnCard(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(FIELD.onCard.name()))))
                                .setHasLegalTerms(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(FIELD.hasLegalTerms.name()))));

                        // Set the category list for the coupon using only the first category in the database.
                        List<String> categories = new ArrayList<>();
                        // The list always has exactly one entry, which is null for a coupon stored
                        // without a category.
                        categories.add(cursor.getString(cursor.getColumnIndex(FIELD.category.name())));
                        couponBuilder.setCategory(categories);

                        // Each cursor row becomes one Coupon, in cursor order.
                        Coupon dbCoupon = couponBuilder.build();
                        coupons.add(dbCoupon);
                    } while (cursor.moveToNext());

                }
                if (cursor != null) {
                    cursor.close();
                }
                return coupons;
            }
        });
    }

    /**
     * Sets onCard to "true", the same text insert writes for a true flag, on rows whose couponId
     * matches; the Observable emits what updateRow returns.
     */
    public Observable<Boolean> addCouponToCard(final String couponId) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ContentValues contentValues = new ContentValues();
                contentValues.put(FIELD.onCard.name(), "true");
                boolean result = updateRow(contentValues, FIELD.couponId.name(), couponId);
                return result;
            }
        });
    }

    /**
     * Groups by category and counts the rows; coupons with a null category are left out. For three
     * coupons in category A, one in B and one with none, the items are (A, 3) and (B, 1).
     */
    public Observable<List<CouponsFilterItem>> getCouponsFilterItems() {
        return Observable.fromCallable(new Callable<List<CouponsFilterItem>>() {
            @Override
            public List<CouponsFilterItem> call() throws Exception {
                List<CouponsFilterItem> couponsFilterItems = new ArrayList<>(); // empty, not null, with no coupons stored
                // The alias num is the column name the count is read back by.
                String[] columns = {FIELD.category.name(), "COUNT(*) AS num"};
                Cursor cursor = execSQL(false, TABLE_NAME, columns,
                                    FIELD.category.name() + " is not null", null,
                                    FIELD.category.name(), null, null, null);

                // Fetch the filter items from the cursor.
                if (cursor != null && cursor.getCount() > 0) {
                    couponsFilterItems = new ArrayList<>();
                    do {
                        CouponsFilterItem couponsFilterItem =
                                new CouponsFilterItem.Builder()
                                        .category(cursor.getString(cursor.getColumnIndex(FIELD.category.name())))
                                        .count(cursor.getInt(cursor.getColumnIndex("num")))
                                        .build();
                        couponsFilterItems.add(couponsFilterItem);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }

                return couponsFilterItems;
            }
        });
    }

    /**
     * Counts rows whose rank is not the default. For ranks null and "3" the stored values are
     * "99999" and "3", the count is 1 and the result is true; with no rows or only default ranks
     * it returns false.
     */
    private boolean hasRelevance() {
        boolean hasRelevance = false;
        String[] columns = {"COUNT(*) AS num"};
        // rank is stored as text, so the default is compared as the quoted string '99999'.
        String selection = String.format("%s != '%s'", FIELD.rank.name(), RANK_DEFAULT_VALUE);
        Cursor cursor = execSQL(false, TABLE_NAME, columns, selection, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                hasRelevance = (cursor.getInt(cursor.getColumnIndex("num")) > 0);
            }
            cursor.close();
        }
        return hasRelevance;
    }

    /**
     * Matches the UPC as a substring through LIKE, so "123" also finds a stored "01234".
     */
    public Observable<List<Coupon>> getCouponForUpc(final String upc) {
        return Observable.fromCallable(new Callable<List<Coupon>>() {
            @Override
            public List<Coupon> call() throws Exception {
                List<Coupon> coupons = null;
                // Quotes are doubled so the value stays inside the SQL string literal.
                String escapedUpc = (upc != null) ? upc.replace("'", "''") : null;
                // cu.cpnId = cd._id ties each UPC row to the coupon row whose id addCoupons saved.
                // The join yields one row per matching UPC, so a coupon with two matching UPCs
                // appears twice in the list.
                Cursor cursor = execSQL(String.format("SELECT * FROM %s cd, %s cu WHERE upc LIKE '%%%s%%' AND cu.%s = cd._id",
                                                    TABLE_NAME,
                                                    CouponUpcsDatabase.TABLE_NAME, escapedUpc,
                                                    CouponUpcsDatabase.FIELD.cpnId));
                if (cursor != null && cursor.getCount() > 0) {
                    coupons = new ArrayList<>();
                    do {
                        Coupon.Builder couponBuilder = new Coupon.Builder();
                        couponBuilder.setCouponId(cursor.getString(cursor.getColumnIndex(FIELD.couponId.name())))
                                .setStartOn(cursor.getString(cursor.getColumnIndex(FIELD.startOn.name())))
                                .setEndOn(cursor.getString(cursor.getColumnIndex(FIELD.endOn.name())))
                                .setLogoUrl(cursor.getString(cursor.getColumnIndex(FIELD.logoUrl.name())))
                                .setPurchaseDescription(cursor.getString(cursor.getColumnIndex(FIELD.purchaseDescription.name())))
                                .setSavingsValueStatement(cursor.getString(cursor.getColumnIndex(FIELD.savingsValueStatement.name())))
                                .setValue(cursor.getString(cursor.getColumnIndex(FIELD.value.name())))
                                .setDisplayName(cursor.getString(cursor.getColumnIndex(FIELD.displayName.name())))
                                .setDisplayValue(cursor.getString(cursor.getColumnIndex(FIELD.displayValue.name())))
                                .setCouponType(cursor.getString(cursor.getColumnIndex(FIELD.couponType.name())))
                                .setValassisOfferId(cursor.getString(cursor.getColumnIndex(FIELD.valassisOfferId.name())))
                                .setOnCard(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(FIELD.onCard.name()))))
                                .setHasLegalTerms(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(FIELD.hasLegalTerms.name()))));

                        // Set the category list for the coupon using only the first category in the database.
                        List<String> categories = new ArrayList<>();
                        categories.add(cursor.getString(cursor.getColumnIndex(FIELD.category.name())));
                        couponBuilder.setCategory(categories);

                        Coupon dbCoupon = couponBuilder.build();
                        coupons.add(dbCoupon);
                    } while (cursor.moveToNext());

                }
                if (cursor != null) {
                    cursor.close();
                }

                // Returns null rather than an empty list when nothing matches.
                return coupons;
            }
        });
    }

}
