package com.ixvito.mobile.android.feature.coupons.view;

/**
 * The scan fragment requires its hosting activity to implement this, and fails on attach
 * otherwise.
 */
public interface CouponsListener {

    /**
     * Force the user to select a store if it hasn't been done before
     *
     * @param needsProductScannerEnabled whether the request comes from the product scanner
     */
    void forceStoreSelection(boolean needsProductScannerEnabled);

    /**
     * Signal that touch should be disabled
     */
    void disableTouch();

    /**
     * Signal that touch should be re-enabled
     */
    void enableTouch();
}
