/*
 * Wraps ActiveShoppingListDatabase for a single operation: updateQuantity passes the item id, the
 * quantity text and the setStatus flag straight through and returns the database's
 * Observable<Boolean> unchanged.
 */
package com.ixvito.mobile.android.feature.shoppinglist.model;

import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;

import rx.Observable;

public class ShoppingListItemDetailsModel {

    private ActiveShoppingListDatabase mActiveShoppingListDatabase;

    public ShoppingListItemDetailsModel(ActiveShoppingListDatabase activeShoppingListDatabase) {
        this.mActiveShoppingListDatabase = activeShoppingListDatabase;
    }

    public Observable<Boolean> updateQuantity(String itemId, String quantity, boolean setStatus) {
        return mActiveShoppingListDatabase.updateQuantity(itemId, quantity, setStatus);
    }

}
