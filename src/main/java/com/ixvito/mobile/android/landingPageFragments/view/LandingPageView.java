/*
 * Receives coupon logo URLs from the presenter for display as a grid.
 */
package com.ixvito.mobile.android.landingPageFragments.view;

import java.util.List;

public interface LandingPageView {
    void showCouponsGrid(List<String> couponUrls);
}
