/*
 * Looks up coupons for a scanned product barcode and lets the user add them to the card.
 * onProductScanned drops repeat scans within two seconds, then shows details for a single match or
 * a list for several. Adding checks sign-in, loyalty-card preference and store choice, marks the
 * coupon on card before the request and reverts it on failure, then adds it to the shopping list.
 * When sign-in or sign-up interrupts an add, mCoupon keeps the coupon and onResume retries it on
 * return. attachView must come first, and onRelease cancels the requests held in
 * mCompositeSubscription.
 */
package com.ixvito.mobile.android.feature.coupons.presenter;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.view.CouponProductScanView;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.utils.Utils;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CouponProductScanPresenterImpl implements CouponProductScanPresenter {

    private static final String TAG = "CouponProductScanImpl";
    private CouponProductScanView mView;

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private CouponsModel mCouponsModel;
    private ShoppingListModel mShoppingListModel;
    private AppPreferences mAppPreferences;

    /**
     * Time of the last accepted scan in milliseconds; it stays 0 until the first scan, and the
     * debounce check treats that as no earlier scan.
     */
    private long mLastScannedTime;
    /**
     * Sign-in state from onFirstLoad; onResume compares it with the current state to detect a
     * sign-in made on another screen.
     */
    private boolean isLoggedIn;
    /**
     * Set when an add was redirected to loyalty sign-up; the sign-up branch of onResume reads it
     * and clears it.
     */
    private boolean isSignUp;
    /**
     * The coupon whose add is waiting on sign-in or sign-up.
     */
    private Coupon mCoupon;
    /**
     * Result of the last scan that found two or more coupons. Each new scan resets it to null, so
     * a scan with one match or none leaves it null.
     */
    private List<Coupon> mCoupons;

    public CouponProductScanPresenterImpl(CouponsModel couponsModel,
                                          ShoppingListModel shoppingListModel,
                                          AppPreferences appPreferences) {
        mCouponsModel = couponsModel;
        mShoppingListModel = shoppingListModel;
        mAppPreferences = appPreferences;
    }

    @Override
    public void attachView(CouponProductScanView view) {
        mView = view;
    }

    @Override
    public void onFirstLoad() {
        isLoggedIn = LocalDb.isLoggedIn();

        mView.hideHeaderLayout();
        mView.initBackButton();
        mView.initBarcode();
        mView.initRecyclerView();

        // Redraws the list only when a multi-coupon result is kept; size > 1 matches what onNext
        // stores.
        if (mCoupons != null && mCoupons.size() > 1) {
            mView.showCoupons(mCoupons);
        }
    }

    @Override
    public void onResume() {
        // user signed in and came back
        if (!isLoggedIn && LocalDb.isLoggedIn() && mCoupon != null) {
            isLoggedIn = true;
            if (LocalDb.getStoreId() == -1) {
                mView.forcesStoreSelection();

            } else {
                onAddCouponClick(mCoupon);
                mAppPreferences.putBoolean("refreshCoupons", true);
                // onAddCouponClick may have sent the user on to sign-up and set isSignUp; in that
                // case the coupon is not marked on card yet.
                if (!isSignUp) {
                    mCoupon.onCard = true;
                }
                mView.showCoupons(mCoupons);
            }
        } else if (isSignUp) { // came back from sign up
            // Cleared first so further resumes do not repeat this branch.
            isSignUp = false;
            // These are the same three preferences that let onAddCouponClick add. With one of them
            // the pending add is retried and the coupon shown on card; with any other value it is
            // shown off the card.
            switch (LocalDb.getLoyaltyCardPreference()) {
                case "YES":
                case "NO":
                case "GETONE":
                    onAddCouponClick(mCoupon);
                    mAppPreferences.putBoolean("refreshCoupons", true);
                    mCoupon.onCard = true;
                    break;

                default:
                    // user not eligible for LoyaltyCard
                    mCoupon.onCard = false;
                    break;
            }
            mView.showCoupons(mCoupons);
        }
    }

    @Override
    public void onProductScanned(@BarcodeUPC int barcodeUPC, final String upc) {
        // ignore scan results scanned in last 2 seconds
        if (mLastScannedTime <= 0 || (System.currentTimeMillis() - mLastScannedTime) > 2000) {
            mLastScannedTime = System.currentTimeMillis();
            // Reset so a list from an earlier scan is not kept when this scan finds one coupon or
            // none.
            mCoupons = null;
            mView.showProgress();
            mCompositeSubscription.add(
                    mCouponsModel.getCouponForUpc(barcodeUPC, upc)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<List<Coupon>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    mView.hideProgress();
                                    mView.showCouponNotFound();
                                }

                                @Override
                                public void onNext(List<Coupon> coupons) {
                                    mView.hideProgress();
                                    if (coupons != null && coupons.size() > 0) {
                                        // if only one coupon is found then show its details
                                        if (coupons.size() == 1) {
                                            mView.showCouponDetails(coupons.get(0));

                                        } else { // coupons count > 1 then show the list of coupons
                                            mCoupons = coupons;
                                            mView.showCoupons(coupons);
                                        }
                                    } else { // coupon not found
                                        mView.showCouponNotFound();
                                    }
                                }
                            })
            );
        }
    }

    @Override
    public void onAddCouponClick(final Coupon coupon) {
        // If the user is not signed in, the coupon is saved and sign-in opens. On a loyalty
        // banner, a preference other than YES, NO or GETONE saves the coupon, sets isSignUp and
        // opens sign-up. Otherwise the add proceeds.
        if (LocalDb.isLoggedIn()) {
            // check if users local store supports LoyaltyCard
            if (LocalDb.isBannerSupportLoyaltyCard()) {
                // user is signed up
                switch (LocalDb.getLoyaltyCardPreference()) {
                    case "YES":
                    case "NO":
                    case "GETONE":
                        FlurryAgent.onEvent("Circular: Load Print Coupon to Card");
                        addCouponToCard(coupon);
                        break;
                    // user is not signed up for loyalty
                    default:
                        //show SignUp Page
                        isSignUp = true;
                        mCoupon = coupon;
                        mView.showSignUpPage();
                        break;
                }
            } else { // not support signup
                addCouponToCard(coupon);
            }
        } else { // user is not signed in
            mCoupon = coupon;
            mView.showSignInPage();
        }
    }

    private void addCouponToCard(final Coupon coupon) {
        Utils.addLogToFlurry("Coupon product scan", "addCouponToCard", "addCouponToDigitalId", LocalDb.getStoreId());

        // With no store chosen, the user is sent to store selection and the coupon's flag is left
        // as it was.
        if (LocalDb.getStoreId() == -1) { // user has not selected a store
            mView.forcesStoreSelection();
        } else {
            coupon.onCard = true; // mark as added before the request completes
            // This request is tracked in mCompositeSubscription, so onRelease cancels it.
            mCompositeSubscription.add(mCouponsModel
                    .addCouponToCard(coupon, "Product scan")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            coupon.onCard = false; // revert to state available before adding coupon
                            // Redraws mCoupons so the reverted flag appears in the list before the
                            // failure is shown.
                            mView.showCoupons(mCoupons);
                            mView.showAddCouponFailure(coupon);
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (aBoolean) {
                                // On success the flag set before the request stays, and the coupon
                                // is also added to the shopping list.
                                addCouponToShoppingList(coupon);

                            } else {
                                // A false result takes the same revert path as an error.
                                onError(null);
                            }
                        }
                    }));
        }
    }

    /**
     * Subscribed without mCompositeSubscription, so onRelease does not cancel it. A failure is
     * only logged, and the coupon stays on the card.
     */
    private void addCouponToShoppingList(Coupon coupon) {
        mShoppingListModel.addCouponToShoppingList(coupon)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Failed to add coupon to shopping list");
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            Log.i(TAG, "Successfully added coupon to shopping list");
                        } else {
                            onError(null);
                        }
                    }
                });
    }

    @Override
    public void onCouponClick(Coupon coupon) {
        mView.showCouponDetails(coupon);
    }

    @Override
    public void onRelease() {
        // clear() unsubscribes the held requests but keeps the CompositeSubscription usable for
        // requests made afterwards.
        mCompositeSubscription.clear();
    }
}
