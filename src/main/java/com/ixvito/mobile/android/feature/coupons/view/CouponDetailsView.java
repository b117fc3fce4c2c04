package com.ixvito.mobile.android.feature.coupons.view;

/**
 * Display operations for a single coupon's details screen. The two highlight methods switch
 * between the description tab and the terms tab, matching the coupon details and terms buttons.
 * The add-coupon progress indicator is separate from the main progress bar, so each has its own
 * show and hide pair. showDaysLeft takes a whole-day count, and the legal terms methods cover
 * three outcomes: text, retrieval failure and not available.
 */
public interface CouponDetailsView {

    /**
     * Shows coupon image.
     *
     * @param couponImageUrl coupon image URL
     */
    void showCouponImage(String couponImageUrl);

    /**
     * Shows coupon name.
     *
     * @param couponName coupon name
     */
    void showCouponName(String couponName);

    /**
     * Shows the coupon could be used in how many days.
     *
     * @param daysLeft days left
     */
    void showDaysLeft(int daysLeft);

    /**
     * Shows save on label.
     *
     * @param saveOnLabel save on message
     */
    void showSaveOn(String saveOnLabel);

    /**
     * Shows stackable label.
     */
    void showStackable();

    /**
     * Shows coupon validity.
     *
     * @param validity coupon validity
     */
    void showCouponValidity(String validity);

    /**
     * Shows expiry status of the coupon.
     *
     * @param expiryStatus expiry status
     */
    void showExpiryStatus(String expiryStatus);

    /**
     * Shows the coupon description tab.
     */
    void highlightCouponDetailsTab();

    /**
     * Shows the coupon terms and conditions tab.
     */
    void highlightTermsTab();

    /**
     * Shows coupon description.
     *
     * @param couponDescription coupon description
     */
    void showCouponDescription(String couponDescription);

    /**
     * Shows coupon terms and conditions.
     *
     * @param legalTerms coupon terms and conditions
     */
    void showLegalTerms(String legalTerms);

    /**
     * Shows coupon terms and conditions failure.
     */
    void showLegalTermsRetrievalFailure();

    /**
     * Shows coupon terms and conditions not available.
     */
    void showLegalTermsNotAvailable();

    /**
     * Shows progress bar.
     */
    void showProgressBar();

    /**
     * Hides progress bar.
     */
    void hideProgressBar();

    /**
     * Shows sign in page.
     */
    void showSignInPage();

    /**
     * Shows coupons screen.
     */
    void showCouponsScreen();

    /**
     * Shows sign up page.
     */
    void showSignUpPage();

    /**
     * Forces user to select a store.
     */
    void forcesStoreSelection();

    /**
     * Shows progress bar for add coupon.
     */
    void showAddCouponProgressBar();

    /**
     * Hides progress bar for add coupon.
     */
    void hideAddCouponProgressBar();

    /**
     * Shows add coupon failure message.
     *
     * @param title       alert box title
     * @param description coupon failure
     */
    void showAddCouponFailure(String title, String description);

    /**
     * Shows coupon successfully added message.
     */
    void showCouponAdded();
}
