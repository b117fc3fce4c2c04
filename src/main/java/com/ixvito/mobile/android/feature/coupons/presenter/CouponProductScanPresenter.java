/*
 * Declares the calls a barcode-scan coupon screen makes on its presenter, plus the barcode
 * symbology codes passed with each scan. BarcodeUPC is a source-only IntDef: lint limits the int
 * argument of onProductScanned to the four constants, while at run time it is a plain int.
 */
package com.ixvito.mobile.android.feature.coupons.presenter;

import android.support.annotation.IntDef;

import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.view.CouponProductScanView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface CouponProductScanPresenter {

    void attachView(CouponProductScanView view);

    void onFirstLoad();

    void onResume();

    void onProductScanned(@CouponProductScanPresenter.BarcodeUPC int barcodeUPC,
                          String upc);

    void onCouponClick(Coupon coupon);

    void onAddCouponClick(Coupon coupon);

    void onRelease();

    int DEFAULT = 0;
    int UPC_A = 1;
    int UPC_E = 2;
    int EAN_13 = 3;

    @IntDef({DEFAULT, UPC_A, UPC_E, EAN_13})
    @Retention(RetentionPolicy.SOURCE)
    @interface BarcodeUPC {
    }


}
