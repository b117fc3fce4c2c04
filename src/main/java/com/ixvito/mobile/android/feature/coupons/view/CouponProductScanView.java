/*
 * Contract for the coupon scan screen: setup calls for the back button, barcode scanner and list,
 * plus callbacks for progress, results, not-found and sign-in or store prompts.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import com.ixvito.mobile.android.feature.coupons.service.Coupon;

import java.util.List;

public interface CouponProductScanView {

    void initBackButton();

    void forcesStoreSelection();

    void showSignInPage();

    void showSignUpPage();

    void initBarcode();

    void showProgress();

    void initRecyclerView();

    void showCoupons(List<Coupon> coupons);

    void hideProgress();

    void hideHeaderLayout();

    void showCouponNotFound();

    void showCouponDetails(Coupon coupon);

    void showAddCouponFailure(Coupon coupon);
}
