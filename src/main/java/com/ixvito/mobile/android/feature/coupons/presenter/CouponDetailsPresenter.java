/*
 * Declares the calls a coupon details screen makes on its presenter: attach the view, load a
 * coupon, resume, the two tab clicks, add to card, and release of pending work.
 */
package com.ixvito.mobile.android.feature.coupons.presenter;

import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.view.CouponDetailsView;

public interface CouponDetailsPresenter {

    void attachView(CouponDetailsView view);

    void onFirstLoad(Coupon coupon);

    void onResume();

    void onCouponDetailsClick();

    void onTermsClick();

    void onAddCouponClick();

    void onRelease();

}
