/*
 * Drives the coupons screen: it tells the view which widgets to set up, loads coupons through the
 * model on a new thread, and receives the results on the Android main thread. It keeps two lists,
 * all coupons and coupons on the card, so that switching tabs can reuse them. A load of all
 * coupons goes through CouponsObserver, which, for a signed-in user, chains a load of the on-card
 * coupons before it hides the progress animator and shows the list for the selected tab. Adding a
 * coupon to the card updates the local list at once, then rolls the change back if the request
 * fails, or adds the coupon to the shopping list if it succeeds. Every subscription is held in one
 * CompositeSubscription, which onDestroy clears. attachView must run before onFirstLoad and the
 * other callbacks, because they call the view.
 */
package com.ixvito.mobile.android.feature.coupons.presenter;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.model.CouponsFilterItem;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.view.CouponsView;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CouponsPresenterImpl implements CouponsPresenter {

    private static final String TAG = "CouponsPresenterImpl";
    /**
     * Request codes tell CouponsObserver which list a result fills and what to show afterwards.
     */
    private static final int ALL_COUPONS_REQUEST = 1;
    private static final int COUPONS_ON_MY_CARD_REQUEST = 2;
    private CouponsView mCouponsView;
    /**
     * When true, a requested coupon that is missing from the loaded list does not raise the
     * expired alert.
     */
    private boolean mNavFromCarousel;
    private CouponsModel mCouponsModel;
    private ShoppingListModel mShoppingListModel;
    /**
     * The latest list for the all-coupons tab, which search and filter results also replace. It is
     * null before the first load and after a failed load, and then the all-coupons tab loads
     * again.
     */
    private List<Coupon> mAllCoupons;
    /**
     * It is null until loaded or after a failed load. addCouponToCard creates it on demand.
     */
    private List<Coupon> mCouponsOnMyCard;
    /**
     * Holds every request started here, so that onDestroy can stop them all at once.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * onFirstLoad sets this to false, so the first onResume after it only sets the flag, and each
     * later onResume fetches coupons again.
     */
    private boolean mShouldRefreshCoupons;
    /**
     * Records which tab is selected, which decides the list shown when the on-card load finishes.
     */
    private boolean mShowAllCoupons;
    /**
     * The sign-in state seen at the last check. onResume compares it with LocalDb to detect a
     * sign-in that happened while away from this screen.
     */
    private boolean isLoggedIn;

    public CouponsPresenterImpl(CouponsModel couponsModel, ShoppingListModel shoppingListModel) {
        mCouponsModel = couponsModel;
        mShoppingListModel = shoppingListModel;
    }

    @Override
    public void attachView(CouponsView couponsView) {
        mCouponsView = couponsView;
    }

    @Override
    public void onFirstLoad(String couponId, boolean showBackButton, boolean navFromCarousel,
                            HashMap<String, String> couponDisplayDetails) {

        // The view widgets are set up before any load starts, because the results are sent
        // straight to the recycler view and the tabs.
        mCouponsView.initTouchListeners();
        mCouponsView.initSwipeToRefreshLayout();
        mCouponsView.initCouponsRecyclerView();
        isLoggedIn = LocalDb.isLoggedIn();
        mNavFromCarousel = navFromCarousel;

        // A back button appears when the caller asks for one or when the screen was opened from
        // the carousel.
        if (showBackButton || navFromCarousel) {
            mCouponsView.showBackButton();
        }

        // Signed-in users get the two tabs. Other users get the sign-in layout instead.
        if (isLoggedIn) {
            mCouponsView.initTabLayout();
        } else {
            mCouponsView.initSignInLayout();
        }

        mCouponsView.initSearchCouponsView();

        // if support product scanning
        if (LocalDb.getBannerSupportProductScan()) {
            mCouponsView.initScanCouponView();
        }

        // if support coupon filtering
        if (LocalDb.getBannerSupportCouponFiltering()) {
            mCouponsView.initFilterCouponsView();
        }

        // Start on the all-coupons tab and leave the refresh flag unset, so the next onResume only
        // sets it.
        mShowAllCoupons = true;
        mShouldRefreshCoupons = false;

        // Both paths end by loading coupons with couponId, so the requested coupon can still be
        // opened once the list arrives.
        if (couponDisplayDetails != null) {
            // apply the given display details as filters before loading
            getAllCoupons(couponId, couponDisplayDetails);
        } else {
            getAllCoupons(couponId);
        }
    }

    @Override
    public void onResume() {
        // Handles three cases: a sign-in since the last check, a later resume that fetches again,
        // or the first resume, which only sets the flag.
        if (!isLoggedIn && LocalDb.isLoggedIn()) {
            // if user has just signed in, then show and retrieve coupons
            isLoggedIn = true;
            // A store id of -1 means no store is chosen, so coupons cannot be loaded yet.
            if (LocalDb.getStoreId() == -1) {
                // force user to select a store
                mCouponsView.forcesStoreSelection();
            } else {
                mCouponsView.initTabLayout();
                // Passing false shows the loading animator rather than the refreshing one.
                refreshCoupons(false);
            }
        } else if (mShouldRefreshCoupons) {
            // This fetch passes no coupon id, so no coupon detail is reopened, and no progress
            // animator is shown before it starts.
            mCompositeSubscription.add(mCouponsModel.getCoupons()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CouponsObserver(ALL_COUPONS_REQUEST, null)));
        } else {
            mShouldRefreshCoupons = true;
        }
    }

    @Override
    public void onAllCouponsTabClick(boolean scrollToPreviousPosition) {
        mShowAllCoupons = true;
        mCouponsView.highlightAllCouponsTab();
        mCouponsView.showSearchBar();
        // Reuses the cached list. A null cache means nothing has loaded yet, or the last load
        // failed, so coupons are fetched with no coupon id.
        if (mAllCoupons != null) {
            mCouponsView.showCoupons(mAllCoupons, scrollToPreviousPosition);
        } else {
            // if first load
            getAllCoupons(null);
        }
    }

    /**
     * Fetches the filter items, applies the given display details to the model, and then loads
     * coupons. If the filter fetch fails, the coupons still load without the details.
     */
    private void getAllCoupons(final String couponId, final HashMap<String, String> couponsDisplayDetails) {
        mCompositeSubscription.add(mCouponsModel.getCouponFilterItems()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CouponsFilterItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Error message : " + e.getMessage());
                        // Falls back to a plain load so the screen is not left empty when the
                        // filter items cannot be fetched.
                        getAllCoupons(couponId);
                    }

                    @Override
                    public void onNext(List<CouponsFilterItem> couponsFilterItems) {
                        mCouponsModel.setCouponDisplayDetails(couponsDisplayDetails, couponsFilterItems);

                        // Only the "couponCategory" entry affects the filter icon here.
                        setFilterIconBasedOnCategory(couponsDisplayDetails.get("couponCategory"));

                        getAllCoupons(couponId);
                    }
                }));
    }

    private void setFilterIconBasedOnCategory(String categoryFilter) {

        // A null category, or "all" in any letter case such as "ALL", leaves the icon as it is.
        // Any other value marks the filter as selected.
        if (categoryFilter != null && !"all".equalsIgnoreCase(categoryFilter)) {
            mCouponsView.showFilterSelectedIcon();
        }
    }

    private void getAllCoupons(String couponId) {
        // With no store selected, the user is sent to store selection and nothing loads.
        if (LocalDb.getStoreId() == -1) {
            // force user to select a store
            mCouponsView.forcesStoreSelection();
        } else {
            // Online, coupons are fetched with a loading animator. Offline, a no-internet alert is
            // shown and coupons are read from the database. Both paths go through the same
            // observer.
            if (mCouponsView.checkNetwork()) {
                mCouponsView.showLoadingProgressAnimator();

                mCompositeSubscription.add(mCouponsModel.getCoupons()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CouponsObserver(ALL_COUPONS_REQUEST, couponId)));

            } else {
                mCouponsView.showNoInternetAlert();
                mCompositeSubscription.add(mCouponsModel.getCouponsFromDatabase()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CouponsObserver(ALL_COUPONS_REQUEST, couponId)));
            }
        }
    }

    @Override
    public void onCouponsOnMyCardTabClick() {
        // The search bar is hidden on this tab, and the cached on-card list is shown without
        // restoring the scroll position.
        mShowAllCoupons = false;
        mCouponsView.highlightCouponsOnMyCardTab();
        mCouponsView.hideSearchBar();

        if (mCouponsOnMyCard != null) {
            mCouponsView.showCoupons(mCouponsOnMyCard, false);
        } else {
            getCouponsOnMyCard();
        }
    }

    private void getCouponsOnMyCard() {
        mCompositeSubscription.add(mCouponsModel.getCouponsOnMyCard()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CouponsObserver(COUPONS_ON_MY_CARD_REQUEST, null)));
    }

    @Override
    public void onRefreshCoupons(boolean showRefreshText) {
        refreshCoupons(showRefreshText);
    }

    private void refreshCoupons(boolean showRefreshText) {
        // Clears the displayed list first, so old coupons are not shown during the refresh.
        mCouponsView.showCoupons(null);
        if (showRefreshText) {
            mCouponsView.showRefreshingProgressAnimator();
        } else {
            mCouponsView.showLoadingProgressAnimator();
        }
        // The result is handled as a request for all coupons, so a signed-in user's on-card list
        // reloads as well.
        mCompositeSubscription.add(mCouponsModel.refreshCoupons()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CouponsObserver(ALL_COUPONS_REQUEST, null)));
    }

    private void showCouponsCount(int couponsCount) {
        // showing search hint and count based on filter selection
        if (mCouponsModel.isFiltersSelected()) {

            mCouponsView.showSelectedCouponsCount(couponsCount);
            mCouponsView.showSearchSelectedCouponsHint();
            mCouponsView.showFilterSelectedIcon();

        } else {

            mCouponsView.showAllCouponsCount(couponsCount);
            mCouponsView.showSearchAllCouponsHint();
            mCouponsView.showFilterIcon();

        }
    }

    @Override
    public void onSearchTextChanged(String searchText) {
        // There is no subscribeOn or observeOn here, so results arrive on whatever thread the
        // model's observable emits on. The results also replace mAllCoupons, so later tab switches
        // show the search results.
        mCompositeSubscription.add(mCouponsModel.searchCoupons(searchText)
                .subscribe(new Observer<List<Coupon>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error message : " + e.getMessage());
                    }

                    @Override
                    public void onNext(List<Coupon> resultCoupons) {
                        mAllCoupons = resultCoupons;
                        mCouponsView.showCoupons(resultCoupons);
                        showCouponsCount(resultCoupons != null ? resultCoupons.size() : 0);
                    }
                }));
    }

    @Override
    public void onFilterCouponsClick() {
        mCouponsView.showCouponsFilterPage();
    }


    @Override
    public void onAddToCardClick(final Coupon coupon) {
        // Coupons already on the card are ignored.
        if (!coupon.onCard) {
            if (LocalDb.isLoggedIn()) {
                // boolean to check if valueCard should be shown or not
                if (LocalDb.isBannerSupportLoyaltyCard()) {

                    // When loyalty cards are supported, only the preferences "YES", "NO" and
                    // "GETONE" allow the add. Any other value sends the user to sign up instead.
                    switch (LocalDb.getLoyaltyCardPreference()) {

                        case "YES":
                        case "NO":
                        case "GETONE":
                            FlurryAgent.onEvent("Circular: Load Print Coupon to Card");
                            addCouponToCard(coupon);
                            break;

                        default:
                            // any other loyalty card preference, then show sign-up page
                            mCouponsView.showSignUpPage();
                            break;
                    }

                } else {
                    // When the banner does not support loyalty cards, the coupon is added with no
                    // preference check.
                    addCouponToCard(coupon);
                }

            } else {
                // user not logged in, proceed to sign in page
                mCouponsView.showSignInPage();
            }
        }
    }

    private void addCouponToCard(final Coupon coupon) {

        // The log entry is written before the store check, so it is recorded even when the add
        // does not go ahead.
        Utils.addLogToFlurry("Coupon list", "addCouponToCard", "addCouponToDigitalId", LocalDb.getStoreId());

        if (LocalDb.getStoreId() == -1) {
            // force user to select a store
            mCouponsView.forcesStoreSelection();
        } else {
            // The coupon is marked and counted as on card before the request returns. onError
            // below undoes this if the request fails.
            if (mCouponsOnMyCard == null) {
                mCouponsOnMyCard = new ArrayList<>();
            }
            coupon.onCard = true;
            mCouponsOnMyCard.add(coupon);
            mCouponsView.showCouponsOnMyCardCount(mCouponsOnMyCard.size());
            // With the not-on-card filter active, the selected count shown is the current size of
            // the all-coupons list.
            if (getIsNotOnMyCardFilter()) {
                mCouponsView.showSelectedCouponsCount(mAllCoupons.size());
            }

            mCompositeSubscription.add(mCouponsModel.addCouponToCard(coupon, "Coupon redesign")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Need to revert back valueCard status
                            coupon.onCard = false;
                            // The rollback clears the flag, shows the all-coupons tab again at its
                            // previous scroll position, and removes the coupon from the on-card
                            // list.
                            onAllCouponsTabClick(true);
                            if (mCouponsOnMyCard != null) {
                                mCouponsOnMyCard.remove(coupon);
                            }
                            // Under the not-on-card filter, the list is reloaded from the database
                            // so the coupon can appear there again.
                            if (getIsNotOnMyCardFilter()) {
                                mCompositeSubscription.add(mCouponsModel.getCouponsFromDatabase()
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new CouponsObserver(ALL_COUPONS_REQUEST, null)));
                            }
                            mCouponsView.showCouponsOnMyCardCount(mCouponsOnMyCard != null ? mCouponsOnMyCard.size() : 0);
                            mCouponsView.showAddCouponFailure(coupon);
                            // Coupons are fetched again in the background. The result is ignored
                            // here.
                            downLoadCoupons();
                        }

                        @Override
                        public void onNext(Boolean result) {
                            // A false result is treated as a failure and goes through the same
                            // rollback. onError does not read its argument, so passing null is
                            // harmless.
                            if (result) {
                                // successfully added coupon to card
                                addCouponToShoppingList(coupon);
                            } else {
                                // throw error if request is successful but result not returned
                                onError(null);
                            }
                        }
                    }));
        }
    }

    /**
     * Subscribes to a fresh coupon fetch and discards the result and any error. Only the model's
     * own side effects of the fetch remain.
     */
    private void downLoadCoupons() {
        mCompositeSubscription.add(mCouponsModel.getCoupons()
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
                                       }
                                   }
                        ));
    }

    /**
     * Runs only after the coupon was added to the card. A failure here is only logged, and the
     * coupon stays on the card.
     */
    private void addCouponToShoppingList(Coupon coupon) {
        mCompositeSubscription.add(mShoppingListModel.addCouponToShoppingList(coupon)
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
                    public void onNext(Boolean result) {
                        if (result) {
                            Log.i(TAG, "Successfully added coupon to shopping list");
                        } else {
                            // throw error if request is successful but result not returned
                            onError(null);
                        }
                    }
                }));
    }

    @Override
    public void onCouponFilterSelected() {
        // resetting not on myCard filter again.
        setIsNotOnMyCardFilter();
        // Filter coupons
        mCompositeSubscription.add(mCouponsModel.getCouponsFromDatabase()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Coupon>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error message : " + e.getMessage());
                    }

                    @Override
                    public void onNext(List<Coupon> resultCoupons) {
                        mAllCoupons = resultCoupons;
                        mCouponsView.showCoupons(resultCoupons);
                        showCouponsCount(resultCoupons != null ? resultCoupons.size() : 0);
                    }
                }));
    }

    @Override
    public void resetFilter() {
        mCouponsModel.resetFilter();
    }

    @Override
    public void setIsNotOnMyCardFilter() {
        // Copies the model's not-on-card filter state to the view. The model remains the source of
        // truth, as getIsNotOnMyCardFilter reads it directly.
        mCouponsView.setnotOnMyCardFilter(mCouponsModel.isNotOnCardFilterSelected());
    }

    @Override
    public boolean getIsNotOnMyCardFilter() {
        return mCouponsModel.isNotOnCardFilterSelected();
    }

    @Override
    public void onDestroy() {
        // Clears the model's filter so it does not carry over to the next time the screen is
        // shown. clear() unsubscribes every pending request and leaves the composite usable.
        mCouponsModel.resetFilter();
        mCompositeSubscription.clear();
    }

    /**
     * Receives one coupon list per request. The request type picks the list it fills, and the
     * coupon id, when not null, names a coupon to open once all coupons load.
     */
    private class CouponsObserver implements Observer<List<Coupon>> {
        private int mCouponsRequestType;
        private String mCouponId;

        private CouponsObserver(int couponsRequestType, String couponId) {
            mCouponsRequestType = couponsRequestType;
            mCouponId = couponId;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "Error message : " + e.getMessage());
            // Both caches are cleared on any load failure, so the next tab click fetches again
            // instead of showing stale data.
            mAllCoupons = null;
            mCouponsOnMyCard = null;
            mCouponsView.hideProgressAnimator();
            mCouponsView.showRetrieveCouponsFailure();
        }

        @Override
        public void onNext(List<Coupon> result) {
            switch (mCouponsRequestType) {
                case ALL_COUPONS_REQUEST:
                    mAllCoupons = result;
                    // For a signed-in user, the on-card load chained here hides the animator and
                    // shows the list. Otherwise the list is shown at once.
                    if (LocalDb.isLoggedIn()) {
                        // progress animator will be hidden by retrieving coupons on myCard process
                        getCouponsOnMyCard();
                    } else {
                        mCouponsView.hideProgressAnimator();
                        mCouponsView.showCoupons(result);
                    }

                    // The search matches coupon ids ignoring letter case and counts positions from
                    // 1. For example, a match in the first coupon opens it with position 1.
                    if (mCouponId != null && result != null && result.size() > 0) {
                        // open the requested coupon's details if it is in the list
                        boolean couponFound = false;
                        int position = 0;
                        for (Coupon coupon : result) {
                            position++;
                            if (mCouponId.equalsIgnoreCase(coupon.couponId)) {
                                couponFound = true;
                                mCouponsView.onCouponClick(coupon, position);
                                break;
                            }
                        }

                        // A requested coupon that is not in the list is reported as expired,
                        // except when the screen was opened from the carousel.
                        if (!couponFound) {
                            if (!mNavFromCarousel) {
                                // exclude components from carousel
                                // deal has expired, then show expired alert
                                mCouponsView.showExpiredCoupon();
                            }
                        }
                    }
                    break;

                case COUPONS_ON_MY_CARD_REQUEST:
                    mCouponsOnMyCard = result;
                    mCouponsView.hideProgressAnimator();
                    // Shows the list for the selected tab. If all coupons are selected, the tab
                    // highlight and search bar are restored too.
                    if (mShowAllCoupons) {
                        mCouponsView.highlightAllCouponsTab();
                        mCouponsView.showSearchBar();
                        mCouponsView.showCoupons(mAllCoupons);
                    } else {
                        mCouponsView.showCoupons(result);
                    }
                    // The main count always uses the all-coupons list, whichever tab is showing.
                    // The on-card count uses this result.
                    showCouponsCount(mAllCoupons != null ? mAllCoupons.size() : 0);
                    mCouponsView.showCouponsOnMyCardCount(result != null ? result.size() : 0);
                    break;

                default:
                    break;
            }
        }


    }
}
