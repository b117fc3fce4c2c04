/*
 * Drives the coupon details screen: onFirstLoad stores the coupon and pushes its image, name,
 * savings, validity, start or days-left status and description to the view. The tab clicks switch
 * between that description and legal terms, which are fetched once and cached. Adding to card
 * needs sign-in, an accepted loyalty-card preference when the store banner supports one, and a
 * chosen store; the request then runs on a new thread and reports back on the main thread.
 * onResume notices a sign-in made on another screen and continues the add. attachView must come
 * first, and onRelease cancels the requests held in mCompositeSubscription.
 */
package com.ixvito.mobile.android.feature.coupons.presenter;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.service.LegalTermsResponse;
import com.ixvito.mobile.android.feature.coupons.view.CouponDetailsView;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CouponDetailsPresenterImpl implements CouponDetailsPresenter {

    private static final String TAG = "CouponDetailsPresenter";
    /**
     * Holds the legal-terms, add-to-card and coupon-reload subscriptions so onRelease can cancel
     * them together; the shopping-list request is subscribed separately and is not held here.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private CouponDetailsView mView;

    private CouponsModel mCouponsModel;
    private ShoppingListModel mShoppingListModel;
    private AppPreferences mAppPreferences;

    // flag to wait for sign in to complete then add to card
    private boolean isLoggedIn;

    /**
     * Set by onFirstLoad; onCouponDetailsClick, onTermsClick and the add-to-card path read it
     * without a null check, so onFirstLoad must run before them.
     */
    private Coupon mCoupon;
    /**
     * Legal terms text, null until the first successful fetch; once set, onTermsClick shows it
     * without another request.
     */
    private String mLegalTerms;

    public CouponDetailsPresenterImpl(CouponsModel couponsModel,
                                      ShoppingListModel shoppingListModel, AppPreferences appPreferences) {
        mCouponsModel = couponsModel;
        mShoppingListModel = shoppingListModel;
        mAppPreferences = appPreferences;
    }

    @Override
    public void attachView(CouponDetailsView view) {
        mView = view;
    }

    @Override
    public void onFirstLoad(Coupon coupon) {
        mCoupon = coupon;
        // Sign-in state at load time; onResume compares it with the current state to detect a
        // sign-in made on another screen.
        isLoggedIn = LocalDb.isLoggedIn();
        mView.showCouponImage(coupon.logoUrl);
        mView.showCouponName(coupon.displayName);
        if (coupon.savingsValueStatement != null) {
            mView.showSaveOn(coupon.savingsValueStatement);
        }

        // Only coupons whose type is "store", in any letter case, get the stackable marker.
        if ("store".equalsIgnoreCase(coupon.couponType)) {
            mView.showStackable();
        }

        if (coupon.startOn != null && coupon.endOn != null) {
            // The start and end dates are handled with different patterns, MM/dd/yyyy for startOn
            // and yyyy-MM-dd for endOn, both here and in the parsing below, and both are rendered
            // with the short M/d/yy pattern.
            String validity = String.format("Valid %s - %s",
                    Utils.formatDate(coupon.startOn, "MM/dd/yyyy", "M/d/yy"),
                    Utils.formatDate(coupon.endOn, "yyyy-MM-dd", "M/d/yy")
            );
            mView.showCouponValidity(validity);
        }

        // The start is taken at 00:00:00 and the end at 23:59:59, so the coupon counts as active
        // on both boundary days. A missing or malformed date makes parse throw ParseException, and
        // then neither the start status nor the days-left badge is shown.
        try {
            // check if coupon is active
            Date startDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US)
                    .parse(coupon.startOn + " 00:00:00");
            Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .parse(coupon.endOn + " 23:59:59");

            long currentTime = System.currentTimeMillis();
            // coupon yet not active
            if (startDate.getTime() > currentTime) {
                mView.showExpiryStatus(Utils.formatDate(coupon.startOn, "MM/dd/yyyy", "M/d/yy"));

            } else { // coupon is active
                // TimeUnit.DAYS.convert truncates toward zero. With 3 days and 23 hours left it
                // gives 3 and the badge shows 3; with exactly 4 days it gives 4 and nothing shows.
                // A coupon 10 hours past its end gives 0, and one 30 hours past gives -1; both
                // satisfy <= 3.
                int diffInDays = (int) TimeUnit.DAYS.convert(endDate.getTime() - currentTime, TimeUnit.MILLISECONDS);
                if (diffInDays <= 3) {
                    mView.showDaysLeft(diffInDays);
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Built the same way as in onCouponDetailsClick, so the Details tab always shows this
        // text.
        mView.showCouponDescription(coupon.savingsValueStatement + " " + coupon.purchaseDescription);

        if (coupon.onCard) {
            mView.showCouponAdded();
        }
    }

    @Override
    public void onResume() {
        // The "time" preference is read as a millisecond timestamp; zero or less skips the check.
        // If the refresh flag is not set and more than 15 minutes have passed, the view goes back
        // to the coupons screen. For example, 16 minutes gives toMinutes 16 > 15 and redirects,
        // while 15 minutes and 59 seconds gives 15 and stays.
        long couponsRetrievedTime = mAppPreferences.getLong("time");
        if (couponsRetrievedTime > 0 && !mAppPreferences.getBoolean("refreshCoupons")) {
            if (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - couponsRetrievedTime)
                    > 15L) {
                mView.showCouponsScreen();
            }
        }

        // user went to SignIn Page and came back
        if (!isLoggedIn && LocalDb.isLoggedIn()) {
            isLoggedIn = true;
            // A store id of -1 means no store is chosen, so the user must pick one before any add
            // can run.
            if (LocalDb.getStoreId() == -1) {
                mView.forcesStoreSelection();

            } else {
                if (mCoupon != null) {
                    if (mAppPreferences != null) {
                        // Marks the coupon list for reloading, which also turns off the 15-minute
                        // redirect above on later resumes.
                        mAppPreferences.putBoolean("refreshCoupons", true);
                    }
                    if (mCoupon.onCard) {
                        mView.showCouponAdded();
                    } else {
                        // Continues the add the user started before being sent to sign in, through
                        // the same checks as a tap.
                        onAddCouponClick();
                    }
                }


            }
        }
    }

    @Override
    public void onCouponDetailsClick() {
        // Rebuilds the text from mCoupon rather than caching it, so it reflects the coupon given
        // to onFirstLoad.
        mView.highlightCouponDetailsTab();
        mView.showCouponDescription(mCoupon.savingsValueStatement + " " + mCoupon.purchaseDescription);
    }

    @Override
    public void onTermsClick() {
        mView.highlightTermsTab();

        // Coupons without legal terms never start a request; the view just reports that none are
        // available.
        if (mCoupon.hasLegalTerms) {
            if (mLegalTerms != null) {
                mView.showLegalTerms(mLegalTerms);
            } else {
                // On the first open, progress is shown and the terms area is emptied while the
                // request is pending.
                mView.showProgressBar();
                mView.showLegalTerms("");

                // fetch legal terms
                mCompositeSubscription.add(
                        mCouponsModel.getLegalTerms(mCoupon.couponId)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Response<LegalTermsResponse>>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        mView.hideProgressBar();
                                        mView.showLegalTermsRetrievalFailure();
                                    }

                                    @Override
                                    public void onNext(Response<LegalTermsResponse> legalTermsResponseResponse) {
                                        // Only a 200 response with non-null details is cached and
                                        // shown. Anything else goes through onError with null,
                                        // which ignores its argument, hides progress, shows the
                                        // failure and leaves mLegalTerms null, so the next Terms
                                        // click fetches again.
                                        LegalTermsResponse response = legalTermsResponseResponse.body();
                                        if (legalTermsResponseResponse.code() == 200
                                                && response != null
                                                && response.details != null) {

                                            mLegalTerms = response.details;
                                            mView.hideProgressBar();
                                            mView.showLegalTerms(mLegalTerms);
                                        } else {
                                            onError(null);
                                        }
                                    }
                                })
                );
            }
        } else {
            mView.showLegalTermsNotAvailable();
        }
    }

    @Override
    public void onAddCouponClick() {
        // Sign-in comes first. When the store banner supports a loyalty card, only the preferences
        // YES, NO or GETONE proceed to the add and any other value opens sign-up; banners without
        // loyalty support add directly.
        if (LocalDb.isLoggedIn()) {
            // check if the store banner supports loyalty card
            if (LocalDb.isBannerSupportLoyaltyCard()) {
                switch (LocalDb.getLoyaltyCardPreference()) {
                    case "YES":
                    case "NO":
                    case "GETONE":
                        FlurryAgent.onEvent("Circular: Load Print Coupon to Card");
                        addCouponToCard();
                        break;

                    default:
                        // user is not signed up for loyalty
                        mView.showSignUpPage();
                        break;
                }

            } else {
                addCouponToCard();
            }
        } else {
            // sign in
            mView.showSignInPage();
        }
    }

    /**
     * Logs the attempt and requires a chosen store. A true result marks the coupon on card, shows
     * it as added and also adds it to the shopping list; a false result or an error shows the
     * failure with the coupon's name and logo and reloads the coupon list.
     */
    private void addCouponToCard() {
        Utils.addLogToFlurry("Coupon details", "addCouponToCard", "addCouponToDigitalId", LocalDb.getStoreId());
        if (LocalDb.getStoreId() == -1) {
            mView.forcesStoreSelection();

        } else {
            // add coupon
            mView.showAddCouponProgressBar();

            mCompositeSubscription.add(
                    mCouponsModel
                            .addCouponToCard(mCoupon, "Coupon details")
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    mView.hideAddCouponProgressBar();
                                    mView.showAddCouponFailure(mCoupon.displayName, mCoupon.logoUrl);
                                    // After a failed add, the coupon list is downloaded again and
                                    // the view returns to the coupons screen once it arrives.
                                    downLoadCoupons();
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    if (aBoolean) {
                                        // Set on the shared Coupon object, so a later onResume
                                        // shows it as added instead of adding it again.
                                        mCoupon.onCard = true;
                                        mView.hideAddCouponProgressBar();
                                        mView.showCouponAdded();
                                        addCouponToShoppingList();

                                    } else {
                                        // A false result takes the same failure path as an error;
                                        // onError does not use its argument.
                                        onError(null);
                                    }
                                }
                            })
            );
        }
    }

    /**
     * The downloaded list itself is not used; it only signals when the reload has finished. Reload
     * errors are ignored and leave the screen as it is.
     */
    private void downLoadCoupons() {
        mCompositeSubscription.add(
                mCouponsModel.getCoupons()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<Coupon>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<Coupon> coupons) {
                                mView.showCouponsScreen();
                            }
                        })
        );
    }

    /**
     * Subscribed without mCompositeSubscription, so onRelease does not cancel it. Its outcome is
     * only logged and does not change the coupon's on-card state.
     */
    private void addCouponToShoppingList() {
        mShoppingListModel.addCouponToShoppingList(mCoupon)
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
                            Log.e(TAG, "Successfully added coupon to shopping list");

                        } else {
                            onError(null);
                        }
                    }
                });
    }

    @Override
    public void onRelease() {
        // clear() unsubscribes every held request but keeps the CompositeSubscription usable, so
        // requests added after a release still work.
        mCompositeSubscription.clear();
    }
}
