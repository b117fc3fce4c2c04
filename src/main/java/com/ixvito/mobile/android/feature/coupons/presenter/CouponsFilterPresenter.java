/*
 * Declares the filter screen's calls: attach the view, load the sort and filter options, react to
 * a sort or filter choice, and save the chosen settings.
 */
package com.ixvito.mobile.android.feature.coupons.presenter;

import com.ixvito.mobile.android.feature.coupons.model.CouponsFilterItem;
import com.ixvito.mobile.android.feature.coupons.model.CouponsSortItem;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFilterView;

public interface CouponsFilterPresenter {

    void attachView(CouponsFilterView view);

    void onFirstLoad();

    void onFilterOptionSelected(CouponsFilterItem couponsFilterItem);

    void onSortOptionSelected(CouponsSortItem couponsSortItem);

    void onSaveClick();

}
