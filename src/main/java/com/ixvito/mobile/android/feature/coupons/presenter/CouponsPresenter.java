/*
 * Declares the calls the coupons screen makes on its presenter: the view is attached first, then
 * lifecycle events (first load, resume, destroy) and user actions (tab clicks, refresh, search,
 * filtering, adding a coupon to the card) are passed in, and the state of the not-on-card filter
 * can be pushed to the view or read back.
 */
package com.ixvito.mobile.android.feature.coupons.presenter;

import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.view.CouponsView;

import java.util.HashMap;

public interface CouponsPresenter
{
    void attachView(CouponsView couponsView);

    void onFirstLoad(String couponId, boolean showBackButton, boolean navFromCarousel,
                     HashMap<String, String> couponDisplayDetails);

    void onResume();

    void onAllCouponsTabClick(boolean scrollToPreviousPosition);

    void onCouponsOnMyCardTabClick();

    void onRefreshCoupons(boolean showRefreshText);

    void onSearchTextChanged(String searchText);

    void onFilterCouponsClick();

    void onAddToCardClick(Coupon coupon);

    void onCouponFilterSelected();

    void resetFilter();

    void setIsNotOnMyCardFilter();

    boolean getIsNotOnMyCardFilter();

    void onDestroy();
}
