package com.ixvito.mobile.android.feature.shoppinglist.view;

/**
 * Interface to define the abstracts methods for the ShoppingBarcodeFragment to be called from the
 * controller
 */

public interface ShoppingBarcodeView {

    void onItemAdded();

    /**
     * Called from the controller when a barcode is rejected.
     */
    void showInvalidBarcodeAlert();
}
