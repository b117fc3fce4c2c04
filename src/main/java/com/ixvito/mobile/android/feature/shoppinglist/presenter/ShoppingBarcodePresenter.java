/*
 * Declares a presenter that turns a scanned barcode into a shopping-list item and can be attached
 * to either of two view types.
 */
package com.ixvito.mobile.android.feature.shoppinglist.presenter;

import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingBarcodeView;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;

public interface ShoppingBarcodePresenter {

    void attachView(ShoppingBarcodeView barcodeFragment);

    void attachView(ShoppingListItemsFragment phone);

    void getUpcItem(String contents);
}
