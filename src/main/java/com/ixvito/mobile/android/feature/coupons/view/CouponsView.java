package com.ixvito.mobile.android.feature.coupons.view;

import com.ixvito.mobile.android.feature.coupons.service.Coupon;

import java.util.List;

/**
 * Screen contract for the coupons list. Both showLoadingProgressAnimator and
 * showRefreshingProgressAnimator are ended by hideProgressAnimator. The two showCoupons overloads
 * differ only in the filterRemoved flag. forcesStoreSelection takes no argument, unlike
 * CouponsListener.forceStoreSelection, so the implementation must decide the product-scanner flag
 * itself.
 */
public interface CouponsView {

    /**
     * Open the sign-in page
     */
    void showSignInPage();

    /**
     * Open the sign-up page
     */
    void showSignUpPage();

    /**
     * Show a loading wheel to indicate that something is happening
     */
    void showLoadingProgressAnimator();

    /**
     * Show a loading wheel to indicate that something is happening
     */
    void showRefreshingProgressAnimator();

    /**
     * Stops animating the loading wheel
     */
    void hideProgressAnimator();

    /**
     * Highlight the all coupons tab
     */
    void highlightAllCouponsTab();

    /**
     * Highlight the coupons on my card tab
     */
    void highlightCouponsOnMyCardTab();

    /**
     * Notify the user that they don't have an internet connection
     */
    void showNoInternetAlert();

    /**
     * Show the search hint for all coupons
     */
    void showSearchAllCouponsHint();

    /**
     * Show the search hint for selected coupons
     */
    void showSearchSelectedCouponsHint();

    /**
     * Shows the user a list of coupons
     *
     * @param coupons coupons to display
     */
    void showCoupons(List<Coupon> coupons);

    /**
     * @param coupons       coupons to display
     * @param filterRemoved whether the filter has been removed
     */
    void showCoupons(List<Coupon> coupons, boolean filterRemoved);

    /**
     * Show the coupons filter page
     */
    void showCouponsFilterPage();

    /**
     * Change the flag for the not-on-my-card filter
     *
     * @param notOnMyCard whether the not-on-my-card filter is set
     */
    void setnotOnMyCardFilter(boolean notOnMyCard);

    /**
     * Initialize scanning coupon code feature
     */
    void initScanCouponView();

    /**
     * Initialize filter page
     */
    void initFilterCouponsView();

    /**
     * Initialize search bar
     */
    void initSearchCouponsView();

    /**
     * Show the back button
     */
    void showBackButton();

    /**
     * Show the search bar
     */
    void showSearchBar();

    /**
     * Hide the search bar
     */
    void hideSearchBar();

    /**
     * Mark this coupon as clicked
     *
     * @param coupon   clicked coupon
     * @param position position in the dataset
     */
    void onCouponClick(Coupon coupon, int position);

    /**
     * Update all coupons count
     *
     * @param allCouponsCount new all coupons count
     */
    void showAllCouponsCount(int allCouponsCount);

    /**
     * Update on my card count
     *
     * @param onMyCardCount new on my card coupons count
     */
    void showCouponsOnMyCardCount(int onMyCardCount);

    /**
     * Update selected coupon count
     *
     * @param selectedCouponsCount new count
     */
    void showSelectedCouponsCount(int selectedCouponsCount);

    /**
     * Tell the user that we couldn't add the coupon
     *
     * @param coupon The coupon that the user attempted to add
     */
    void showAddCouponFailure(Coupon coupon);

    /**
     * Inform the user that the coupon that they're looking for has expired
     */
    void showExpiredCoupon();

    /**
     * Reset touch listeners
     */
    void initTouchListeners();

    /**
     * Reset the sign in screen
     */
    void initSignInLayout();

    /**
     * Show the filter icon
     */
    void showFilterIcon();

    /**
     * Show the selected filter icon
     */
    void showFilterSelectedIcon();

    /**
     * Create the coupons recycler view
     */
    void initCouponsRecyclerView();

    /**
     * Alert that coupons have not been downloaded
     */
    void showRetrieveCouponsFailure();

    /**
     * Initialize the tab layout
     */
    void initTabLayout();

    boolean checkNetwork();

    /**
     * Force the user to select a store if it hasn't been done before
     */
    void forcesStoreSelection();

    /**
     * initialize the swipe to refresh layout
     */
    void initSwipeToRefreshLayout();
}
