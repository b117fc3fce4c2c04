/*
 * Screen operations that CouponsFilterActivity implements: the init methods set up the header and
 * both lists, and the update methods replace list data, needing the matching init first.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import com.ixvito.mobile.android.feature.coupons.model.CouponsFilterItem;
import com.ixvito.mobile.android.feature.coupons.model.CouponsSortItem;

import java.util.List;

public interface CouponsFilterView {
    void initHeader();
    void initSortList(List<CouponsSortItem> sortItems);
    void initFilterList(List<CouponsFilterItem> filterItems);

    void updateSortList(List<CouponsSortItem> sortItems);
    void updateFilterList(List<CouponsFilterItem> filterItems);
}
