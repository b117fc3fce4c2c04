/*
 * Stores the UPCs of each coupon in their own table, one row per UPC, linked to the coupon table
 * by the row id kept in Coupon.databaseId. addCouponUpcs replaces all links in one transaction, so
 * it must run after addCoupons has filled databaseId for the same coupons. getCouponUpcs joins
 * back through that id to list the UPCs for a coupon id.
 */
package com.ixvito.mobile.android.db.rdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvito.mobile.android.feature.coupons.service.Coupon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public class CouponUpcsDatabase extends RDBAdapter {

	public static final String TABLE_NAME = "COUPON_UPCS";

	/**
	 * Shared by all instances of this class and returned from acquireLock.
	 */
	private static final Object lock = new Object();

    public CouponUpcsDatabase(Context ctx) {
		super(ctx, new String[]{FIELD._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT",
								FIELD.cpnId.name(),
								FIELD.upc.name() }

			, TABLE_NAME);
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
    	_id,
		cpnId,
        upc
    }

	@Override
	public Object acquireLock() {
		return lock;
	}

	@Override
	protected void tableCreated(boolean isCreated) {
	}

    /**
     * Wipes the table and inserts a row for every UPC of every coupon; coupons with a null or
     * empty UPC list add nothing. A coupon with UPCs "1" and "2" and databaseId 7 gives the rows
     * (7, "1") and (7, "2"). The Observable emits true once the transaction commits; a failure
     * rolls back the wipe and arrives as an error.
     */
    public Observable<Boolean> addCouponUpcs(final List<Coupon> coupons) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                beginTransaction();
                try {
                    resetTable();

                    for (Coupon coupon : coupons) {
                        List<String> upcs = coupon.upcs;
                        if ((upcs != null) && (upcs.size() > 0)) {
                            for (String upc : upcs) {
                                insert(coupon.databaseId, upc);
                            }
                        }
                    }

                    setTransactionSuccessful();
                } finally {
                    endTransaction();
                }
                return true;
            }
        });
    }

    private long insert(long couponId, String upc) {
        ContentValues contentValues = new ContentValues();
        // cpnId holds the coupon's row id, not its couponId text.
        contentValues.put(FIELD.cpnId.name(), couponId);
        contentValues.put(FIELD.upc.name(), upc);
        return super.insert(contentValues);
    }

    /**
     * Returns an empty list, never null, when the coupon is unknown or has no UPCs; the cursor is
     * closed even if reading throws.
     */
    public Observable<List<String>> getCouponUpcs(final String couponId) {
        return Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> upcs = new ArrayList<>();
                // Quotes are doubled so the value stays inside the SQL string literal.
                String escapedCouponId = (couponId != null) ? couponId.replace("'", "''") : null;
                Cursor cursor = execSQL(String.format("SELECT cu.upc FROM %s cd, %s cu WHERE cd.couponId = '%s' AND cu.%s = cd._id",
                                CouponDatabase.TABLE_NAME,
                                CouponUpcsDatabase.TABLE_NAME,
                                escapedCouponId,
                                CouponUpcsDatabase.FIELD.cpnId));

                // Fetch the UPCs from the cursor.
                try {
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        do {
                            String upc = cursor.getString(cursor.getColumnIndex(FIELD.upc.name()));
                            upcs.add(upc);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return upcs;
            }
        });
    }

}
