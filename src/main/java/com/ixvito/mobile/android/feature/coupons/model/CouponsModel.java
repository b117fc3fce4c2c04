/*
 * Loads, caches, sorts and filters coupons for the coupon screens, and turns scanned barcodes into
 * the UPC keys that coupons are stored under. Coupons come from a remote service through an RxJava
 * chain that drops expired coupons, stores the coupons and their UPCs in two local databases,
 * records the download time in preferences and then reads the database again. getCoupons picks
 * between that download and the local copy using the stored time and a refresh flag. The chosen
 * sort is saved through LocalDb and turned into an ORDER BY clause by initSort. Filter categories
 * and search text are kept in fields and built into a WHERE clause by getSelection on each
 * database read, so they must be set before a read for it to use them.
 */
package com.ixvito.mobile.android.feature.coupons.model;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.CouponDatabase;
import com.ixvito.mobile.android.db.rdb.CouponUpcsDatabase;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.service.CouponService;
import com.ixvito.mobile.android.feature.coupons.service.CouponsResponse;
import com.ixvito.mobile.android.feature.coupons.service.LegalTermsResponse;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

@SuppressWarnings("WeakerAccess")
public class CouponsModel {

    /**
     * Special filter entry. It is not a database category: getFilterSelection turns it into an
     * onCard test instead of adding it to the category IN list.
     */
    public final static String FILTER_OPTION_NOT_ON_CARD = "Not On Card";
    /**
     * Picking this entry in setSortAndFilterOption sets the filter list to null, which means no
     * category filter.
     */
    public final static String FILTER_OPTION_SHOW_ALL_CATEGORIES = "Show all categories";

    /**
     * Labels shown in the sort menu. Each one is paired in getCouponSortItems with the stored
     * value declared below it.
     */
    private final static String SORT_OPTION_BRAND = "Brand";
    private final static String SORT_OPTION_EXPIRATION_DATE = "Expiration date";
    private final static String SORT_OPTION_ESTIMATED_VALUE = "Estimated value";
    private final static String SORT_OPTION_STORE_COUPONS = "Store coupons";
    private final static String SORT_OPTION_MANUFACTURE_COUPONS = "Manufacturer coupons";
    private final static String SORT_OPTION_RELEVANCE = "Relevance";

    /**
     * Preference key for a boolean that makes getCoupons go to the service. It stays true until a
     * download has stored both coupons and UPCs.
     */
    public final static String REFRESH_COUPONS = "refreshCoupons";
    /**
     * Stored sort values, saved through LocalDb.setUserCouponSort and matched case-insensitively
     * by initSort and getCouponSortItems.
     */
    private final static String SORT_OPTION_BRAND_VALUE = "default";
    private final static String SORT_OPTION_EXPIRATION_DATE_VALUE = "ExpirationDate";
    private final static String SORT_OPTION_ESTIMATED_VALUE_VALUE = "EstimatedValue";
    private final static String SORT_OPTION_STORE_COUPONS_VALUE = "Store";
    private final static String SORT_OPTION_MANUFACTURE_COUPONS_VALUE = "Manufacturer";

    private final static String WEB_SORT_OPTION_BRAND_VALUE = "title";
    private final static String WEB_SORT_OPTION_EXPIRATION_DATE_VALUE = "endOn";
    private final static String WEB_SORT_OPTION_ESTIMATED_VALUE_VALUE = "value";

    /**
     * Default ORDER BY clause: display name, ascending, ignoring case. It is also the fallback
     * whenever mOrderBy is null.
     */
    private final static String DEFAULT_ORDER_BY = CouponDatabase.FIELD.displayName.name() + " COLLATE NOCASE ASC";


    private CouponUpcsDatabase mCouponUpcsDatabase;
    private CouponDatabase mCouponDatabase;
    private CouponService mCouponService;
    /**
     * Preference key for the time, in epoch milliseconds, of the last download that fully
     * succeeded. A value of 0 or less counts as no download.
     */
    public final static String COUPONS_RETRIEVED_TIME = "time";

    private AppPreferences mAppPreferences;
    /**
     * Selected category names, which may include FILTER_OPTION_NOT_ON_CARD. Null or empty means no
     * filter is applied.
     */
    private List<String> mCouponsFilterItems;
    private String mSearchText;
    /**
     * ORDER BY clause set by initSort. It stays null until a known sort value is applied, and
     * readers then fall back to DEFAULT_ORDER_BY.
     */
    private String mOrderBy;

    public CouponsModel(
            CouponDatabase couponDatabase,
            CouponUpcsDatabase couponUpcsDatabase,
            CouponService couponService,
            AppPreferences appPreferences) {

        mCouponDatabase = couponDatabase;
        mCouponUpcsDatabase = couponUpcsDatabase;
        mCouponService = couponService;
        mAppPreferences = appPreferences;
    }

    /**
     * Applies display settings passed in as a map with the keys couponSearchText, couponSort and
     * couponCategory. A missing key leaves the matching setting as it was, and a null map changes
     * nothing.
     */
    public void setCouponDisplayDetails(
            HashMap<String, String> couponsDisplayDetails,
            List<CouponsFilterItem> couponsFilterItems) {
        //init the sort option

        if (couponsDisplayDetails != null) {
            if (couponsDisplayDetails.get("couponSearchText") != null) {
                mSearchText = couponsDisplayDetails.get("couponSearchText");
            }
            if (couponsDisplayDetails.get("couponSort") != null) {
                // This only saves the sort value. The ORDER BY clause is rebuilt from the saved
                // value the next time getCoupons runs.
                initWebSort(couponsDisplayDetails.get("couponSort"));
            }
            if (couponsDisplayDetails.get("couponCategory") != null) {
                if (mCouponsFilterItems == null) {
                    mCouponsFilterItems = new ArrayList<>();
                }
                // The filter is replaced, not added to. It keeps only the given items whose
                // category matches the requested one ignoring case, stored in the item's own
                // casing. If nothing matches, the list is left empty, which means no filter.
                mCouponsFilterItems.clear();
                for (CouponsFilterItem item : couponsFilterItems) {
                    if (item.category.equalsIgnoreCase(couponsDisplayDetails
                            .get("couponCategory"))) {
                        mCouponsFilterItems.add(item.category);
                    }
                }

            }
        }
    }

    /**
     * Maps a sort value to one of the stored sort values and saves it. The aliases endOn and value
     * map to expiration date and estimated value, and any value it does not recognise, such as
     * title, falls back to the brand value default.
     */
    private void initWebSort(String couponSort) {
        if (couponSort != null) {

            if ("default".equalsIgnoreCase(couponSort)) {
                couponSort = SORT_OPTION_BRAND_VALUE;
            } else if ("ExpirationDate".equalsIgnoreCase(couponSort) || "endOn".equalsIgnoreCase(couponSort)) {
                couponSort = SORT_OPTION_EXPIRATION_DATE_VALUE;
            } else if ("EstimatedValue".equalsIgnoreCase(couponSort) || "value".equalsIgnoreCase(couponSort)) {
                couponSort = SORT_OPTION_ESTIMATED_VALUE_VALUE;
            } else if ("Store".equalsIgnoreCase(couponSort)) {
                couponSort = SORT_OPTION_STORE_COUPONS_VALUE;
            } else if ("Manufacturer".equalsIgnoreCase(couponSort)) {
                couponSort = SORT_OPTION_MANUFACTURE_COUPONS_VALUE;
            }else if ("Relevance".equalsIgnoreCase(couponSort)) {
                couponSort = SORT_OPTION_RELEVANCE;
            } else {
                couponSort = SORT_OPTION_BRAND_VALUE;
            }
            LocalDb.setUserCouponSort(couponSort);
        }
    }

    /**
     * The saved sort is applied first so that a read from the database uses it. The cache is used
     * only when a download time exists, no refresh is pending, and the last download is at most 15
     * whole minutes old. toMinutes truncates, so an age of 15 min 59 s counts as 15 and reads from
     * the database, while an age of 16 min goes to the service.
     */
    public Observable<List<Coupon>> getCoupons() {
        initSort(LocalDb.getDefaultOrUserCouponSort());

        long couponRetrievedTime = mAppPreferences.getLong(COUPONS_RETRIEVED_TIME);

        if (couponRetrievedTime > 0 && !mAppPreferences.getBoolean(REFRESH_COUPONS)) {
            if (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - couponRetrievedTime) > 15) {
                return getCouponsFromService();
            } else {
                return getCouponsFromDatabase();
            }
        } else {
            return getCouponsFromService();
        }
    }


    /**
     * Turns a stored sort value into an ORDER BY clause. A null or unknown value leaves mOrderBy
     * unchanged.
     */
    private void initSort(String sortOption) {
        if (sortOption != null) {
            if (SORT_OPTION_BRAND_VALUE.equalsIgnoreCase(sortOption)) {
                mOrderBy = DEFAULT_ORDER_BY;
            } else if (SORT_OPTION_EXPIRATION_DATE_VALUE.equalsIgnoreCase(sortOption)) {
                // The DATE() wrapper sorts end dates as dates, and ties are broken by display
                // name.
                mOrderBy = String.format("DATE(%s), %s", CouponDatabase.FIELD.endOn.name(), CouponDatabase.FIELD.displayName.name());
            } else if (SORT_OPTION_ESTIMATED_VALUE_VALUE.equalsIgnoreCase(sortOption)) {
                // The CAST makes the display value sort as a number, largest first.
                mOrderBy = String.format("CAST(%s as INT) DESC", CouponDatabase.FIELD.displayValue.name());
            } else if (SORT_OPTION_STORE_COUPONS_VALUE.equalsIgnoreCase(sortOption)) {
                // Store and manufacturer sorting use the same couponType column in opposite
                // directions, with display name as the tie-breaker.
                mOrderBy = String.format("%s DESC, %s", CouponDatabase.FIELD.couponType.name(), DEFAULT_ORDER_BY);
            } else if (SORT_OPTION_MANUFACTURE_COUPONS_VALUE.equalsIgnoreCase(sortOption)) {
                mOrderBy = String.format("%s, %s", CouponDatabase.FIELD.couponType.name(), DEFAULT_ORDER_BY);
            }  else if (SORT_OPTION_RELEVANCE.equalsIgnoreCase(sortOption)) {
                // Relevance uses the numeric rank only when LocalDb reports that relevance data
                // exists. Otherwise it falls back to sorting by name.
                if (LocalDb.hasRelevance()) {
                    mOrderBy = String.format("CAST(%s as INT), %s", CouponDatabase.FIELD.rank.name(), CouponDatabase.FIELD.displayName.name());
                } else {
                    mOrderBy = DEFAULT_ORDER_BY;
                }
            }
        }
    }

    /**
     * The current filters and search text go into the WHERE clause, and the current sort, or the
     * default one, goes into the ORDER BY clause.
     */
    public Observable<List<Coupon>> getCouponsFromDatabase() {
        return mCouponDatabase.getCoupons(false, getSelection(), null, null, null, mOrderBy != null ? mOrderBy : DEFAULT_ORDER_BY, null);
    }

    public boolean isNotOnCardFilterSelected() {
        return mCouponsFilterItems != null && mCouponsFilterItems.contains(FILTER_OPTION_NOT_ON_CARD);
    }

    /**
     * Builds the WHERE fragment for the selected categories. It returns null when nothing is
     * selected. For example, ["Dairy", "Not On Card"] gives category IN ('Dairy') AND onCard LIKE
     * 'false', and ["Not On Card"] alone gives onCard LIKE 'false'.
     */
    private String getFilterSelection() {
        if (mCouponsFilterItems != null && mCouponsFilterItems.size() > 0) {
            String filterOptions = null;
            boolean notOnmyCardFilterPresent = false;
            boolean onlyNotOnCardPresent = false;
            for (String category : mCouponsFilterItems) {
                // The not-on-card entry is never added to the IN list. It only sets flags that
                // choose the shape of the returned clause.
                if (FILTER_OPTION_NOT_ON_CARD.equalsIgnoreCase(category) && mCouponsFilterItems.size() == 1) {
                    notOnmyCardFilterPresent = true;
                    onlyNotOnCardPresent = true;
                    continue;
                } else if (FILTER_OPTION_NOT_ON_CARD.equalsIgnoreCase(category)) {
                    notOnmyCardFilterPresent = true;
                    continue;
                }
                // Single quotes are doubled so that a name such as Kid's becomes 'Kid''s' inside
                // the SQL literal.
                String escapedCategory = category.replace("'", "''");
                if (filterOptions == null) {
                    filterOptions = String.format("'%s'", escapedCategory);
                } else {
                    filterOptions = String.format("%s, '%s'", filterOptions, escapedCategory);
                }

            }

            if (notOnmyCardFilterPresent && onlyNotOnCardPresent) {
                return String.format("%s LIKE '%s'", CouponDatabase.FIELD.onCard.name(), "false");
            } else if (notOnmyCardFilterPresent) {
                return String.format("%s IN (%s) AND %s LIKE '%s'",
                        CouponDatabase.FIELD.category.name(),
                        filterOptions,
                        CouponDatabase.FIELD.onCard.name(),
                        "false");
            } else {
                return String.format("%s IN (%s)", CouponDatabase.FIELD.category.name(), filterOptions);
            }
        }
        return null;
    }

    /**
     * Reads only the coupons whose onCard column is 'true'. The category filters and search text
     * are not used here, but the current sort order is.
     */
    public Observable<List<Coupon>> getCouponsOnMyCard() {
        return mCouponDatabase.getCoupons(true, "onCard='true'", null, null, null, mOrderBy != null ? mOrderBy : DEFAULT_ORDER_BY, null);
    }

    /**
     * Setting the flag first keeps getCoupons going to the service until a later download
     * succeeds, even if this download fails.
     */
    public Observable<List<Coupon>> refreshCoupons() {
        mAppPreferences.putBoolean(REFRESH_COUPONS, true);
        return getCouponsFromService();
    }

    /**
     * The result is taken from the database after storing, so subscribers get coupons with the
     * current filters, search and sort applied, not the raw list from the service.
     */
    @NonNull
    public Observable<List<Coupon>> getCouponsFromService() {

        Utils.addLogToFlurry("Coupon model", "getCouponsFromService", "getCoupons", LocalDb.getStoreId());

        final HashMap<String, String> params = new HashMap<>();
        params.put("Module", "Coupon redesign");
        return mCouponService.getDetailedCoupons(
                IxvitoConstants.GUID,
                "2.2.8",
                ConnectionHelper.osVersion,
                IxvitoConstants.BANNER_ID,
                LocalDb.getStoreId(),
                LocalDb.getCardNumber()).flatMap(new Func1<Response<CouponsResponse>, Observable<CouponsResponse>>() {
            @Override
            public Observable<CouponsResponse> call(Response<CouponsResponse> couponsResponse) {
                Observable<CouponsResponse> observable;
                // Any response other than 404 is taken as the detailed result. Retrofit's body()
                // is null when a response is not successful, and the map step below then passes
                // null on. A 404 or a null response switches to the plain getCoupons endpoint
                // instead.
                if (couponsResponse != null && couponsResponse.code() != 404) {
                    params.put("Action", "Get Detailed Coupons");
                    params.put("Status", "Success");
                    FlurryAgent.logEvent("Download eCoupons", params);
                    observable = Observable.just(couponsResponse.body());
                } else {
                    params.put("Action", "Get Detailed Coupons");
                    params.put("Status", "Failure");
                    params.put("Action", "Get Coupons");
                    FlurryAgent.logEvent("Download eCoupons", params);
                    observable = mCouponService.getCoupons(IxvitoConstants.GUID,
                            "2.2.8",
                            ConnectionHelper.osVersion,
                            IxvitoConstants.BANNER_ID,
                            LocalDb.getStoreId(),
                            LocalDb.getCardNumber());
                }
                return observable;
            }
        }).map(new Func1<CouponsResponse, List<Coupon>>() {
            @Override
            public List<Coupon> call(CouponsResponse coupons) {
                // Expired coupons are removed before storing, so they never reach either database.
                return coupons != null ? removeExpiredCoupons(coupons.coupons) : null;
            }
        }).flatMap(new Func1<List<Coupon>, Observable<List<Coupon>>>() {
            @Override
            public Observable<List<Coupon>> call(List<Coupon> coupons) {
                // A null list here becomes an error, so nothing is stored and the refresh flag
                // stays set.
                return coupons != null ? mCouponDatabase.addCoupons(coupons) : Observable.<List<Coupon>>error(new IllegalStateException("No coupons were received"));
            }
        }).flatMap(new Func1<List<Coupon>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(List<Coupon> coupons) {
                return coupons != null ? mCouponUpcsDatabase.addCouponUpcs(coupons) : Observable.just(false);
            }
        }).flatMap(new Func1<Boolean, Observable<List<Coupon>>>() {
            @Override
            public Observable<List<Coupon>> call(Boolean aBoolean) {
                Observable<List<Coupon>> couponResults;
                // The download time is recorded and the refresh flag is cleared only after both
                // database writes have reported success. That is what lets getCoupons serve the
                // cache for the next 15 minutes.
                if (aBoolean) {
                    mAppPreferences.putLong(COUPONS_RETRIEVED_TIME, System.currentTimeMillis());
                    mAppPreferences.putBoolean(REFRESH_COUPONS, false);
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String formattedDate = df.format(c.getTime());
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Module", "Coupons model");
                    params.put("Action", "Coupon download from service");
                    params.put("time", formattedDate);
                    FlurryAgent.logEvent("Coupon Gone", params);
                    couponResults = getCouponsFromDatabase();
                } else {
                    couponResults = Observable.error(new IllegalStateException("Coupon codes could not be stored"));
                }
                return couponResults;
            }
        });
    }

    /**
     * Stores the query so that later database reads, including the one at the end of a service
     * download, are also narrowed by it. A null or empty query removes the search condition.
     */
    public Observable<List<Coupon>> searchCoupons(String query) {
        mSearchText = query;
        return getCouponsFromDatabase();
    }

    /**
     * Convenience overload that also marks the coupon as on card in the local database.
     */
    public Observable<Boolean> addCouponToCard(Coupon coupon,String webSiteName) {
        return addCouponToCard(coupon, webSiteName, true);
    }

    /**
     * Emits true only when the service returns HTTP 200. If updateDb is set, the result comes from
     * the local database update instead. Any other status emits false and does not fail the
     * stream, and the error body text is added to the analytics event.
     */
    public Observable<Boolean> addCouponToCard(final Coupon coupon,final String webSiteName, final boolean updateDb) {
        return mCouponService.addCouponToDigitalId(IxvitoConstants.GUID,
                "2.2.8",
                ConnectionHelper.osVersion,
                IxvitoConstants.getBannerId(),
                LocalDb.getCardNumber(),
                coupon.couponId,
                LocalDb.getStoreId()).flatMap(new Func1<Response, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Response response) {
                Observable<Boolean> updateCouponStatus;
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDate = df.format(c.getTime());
                HashMap<String, String> params = new HashMap<>();
                params.put("Module", webSiteName);
                params.put("Action", "Add Coupon");
                params.put("couponId", coupon.couponId);
                params.put("startOn", coupon.startOn);
                params.put("endOn", coupon.endOn);
                params.put("displayName", coupon.displayName);
                params.put("timeWhenClicked", formattedDate);

                if (response.code() == 200) {
                    params.put("Status", "Success");
                    FlurryAgent.logEvent("Coupons - Add Coupon to Card", params);
                    if (updateDb) {
                        updateCouponStatus = mCouponDatabase.addCouponToCard(coupon.couponId);
                    } else {
                        updateCouponStatus = Observable.just(true);
                    }
                } else {
                    try {
                        params.put("Status", "Failure");
                        // Reading the error body can throw IOException. The catch still logs a
                        // failure event, marking the response as IOException.
                        params.put("Response", response.errorBody().string());
                        FlurryAgent.logEvent("Coupons - Add Coupon to Card", params);
                    } catch (IOException e) {
                        e.printStackTrace();
                        params.put("Status", "Failure");
                        params.put("Response", "IOException");
                        FlurryAgent.logEvent("Coupons - Add Coupon to Card", params);
                    }
                    updateCouponStatus = Observable.just(false);
                }
                return updateCouponStatus;
            }
        });
    }

    /**
     * A non-null sort value is saved and applied at once. The filter list is always rebuilt from
     * the selected items, so filterItems must not be null.
     */
    public void setSortAndFilterOption(String selectedSortOption, List<CouponsFilterItem> filterItems) {

        if (selectedSortOption != null) {
            LocalDb.setUserCouponSort(selectedSortOption);
            initSort(selectedSortOption);
        }

        mCouponsFilterItems = new ArrayList<>();
        for (CouponsFilterItem filterItem : filterItems) {

            // A selected Show all categories entry makes the filter list null and stops the loop,
            // so any other selections are dropped. With no items selected the list ends up empty,
            // which getFilterSelection also treats as no filter.
            if (FILTER_OPTION_SHOW_ALL_CATEGORIES.equals(filterItem.category) && filterItem.isSelected) {
                mCouponsFilterItems = null;
                break;
            }
            if (filterItem.isSelected) {
                mCouponsFilterItems.add(filterItem.category);
            }
        }
    }

    /**
     * Builds the sort menu. Relevance is listed only when relevance data exists. The saved sort is
     * marked as selected, or Brand, the first of the five fixed entries, when the saved value is
     * not in the list.
     */
    public List<CouponsSortItem> getCouponSortItems() {
        List<CouponsSortItem> sortItems = new ArrayList<>();

        CouponsSortItem brandItem = new CouponsSortItem(SORT_OPTION_BRAND, SORT_OPTION_BRAND_VALUE);
        sortItems.add(brandItem);

        CouponsSortItem expDateItem = new CouponsSortItem(SORT_OPTION_EXPIRATION_DATE, SORT_OPTION_EXPIRATION_DATE_VALUE);
        sortItems.add(expDateItem);

        CouponsSortItem estimatedValueItem = new CouponsSortItem(SORT_OPTION_ESTIMATED_VALUE, SORT_OPTION_ESTIMATED_VALUE_VALUE);
        sortItems.add(estimatedValueItem);

        CouponsSortItem storeCouponItem = new CouponsSortItem(SORT_OPTION_STORE_COUPONS, SORT_OPTION_STORE_COUPONS_VALUE);
        sortItems.add(storeCouponItem);

        CouponsSortItem manufactureCouponItem = new CouponsSortItem(SORT_OPTION_MANUFACTURE_COUPONS, SORT_OPTION_MANUFACTURE_COUPONS_VALUE);
        sortItems.add(manufactureCouponItem);

        if (LocalDb.hasRelevance()) {
            CouponsSortItem relevanceItem = new CouponsSortItem(SORT_OPTION_RELEVANCE, SORT_OPTION_RELEVANCE);
            sortItems.add(relevanceItem);
        }

        boolean selectedItemFound = false;
        String selectedOption = LocalDb.getDefaultOrUserCouponSort();
        for (CouponsSortItem sortItem : sortItems) {
            if (sortItem.value.equalsIgnoreCase(selectedOption)) {
                sortItem.isSelected = true;
                selectedItemFound = true;
                break;
            }
        }

        if (!selectedItemFound) {
            sortItems.get(0).isSelected = true;
        }

        return sortItems;
    }

    /**
     * Decorates the category list from the database with the current selections, and inserts Show
     * all categories at index 0. Not On Card goes at index 1, but only when the not-on-my-card
     * flag is "true" and the user is logged in.
     */
    public Observable<List<CouponsFilterItem>> getCouponFilterItems() {
        return mCouponDatabase.getCouponsFilterItems()
                .map(new Func1<List<CouponsFilterItem>, List<CouponsFilterItem>>() {
                    @Override
                    public List<CouponsFilterItem> call(List<CouponsFilterItem> couponFilterItems) {
                        boolean selectShowAllCategory = true;
                        boolean notOnCard = false;
                        // Show all categories stays selected unless a filter is active and the
                        // database returned at least one category, since the flag is cleared
                        // inside the loop.
                        if (mCouponsFilterItems != null && mCouponsFilterItems.size() > 0) {
                            notOnCard = mCouponsFilterItems.contains(FILTER_OPTION_NOT_ON_CARD);
                            for (CouponsFilterItem item : couponFilterItems) {
                                item.isSelected = mCouponsFilterItems.contains(item.category);
                                selectShowAllCategory = false;
                            }
                        }
                        CouponsFilterItem showAllItem = new CouponsFilterItem.Builder()
                                .category(FILTER_OPTION_SHOW_ALL_CATEGORIES)
                                .isSelected(selectShowAllCategory)
                                .build();
                        couponFilterItems.add(0, showAllItem);
                        if ("true".equalsIgnoreCase(LocalDb.getNotOnMyCardFlag()) && LocalDb.isLoggedIn()) {
                            CouponsFilterItem notOnCardFilterItem = new CouponsFilterItem.Builder()
                                    .category(FILTER_OPTION_NOT_ON_CARD)
                                    .isSelected(notOnCard)
                                    .build();
                            couponFilterItems.add(1, notOnCardFilterItem);
                        }
                        return couponFilterItems;
                    }
                });
    }

    /**
     * Combines the category filter and the search text. For example, filter category IN ('Dairy')
     * with search milk gives (category IN ('Dairy')) AND (displayName LIKE '%milk%' OR
     * purchaseDescription LIKE '%milk%' OR savingsValueStatement LIKE '%milk%'). It returns null
     * when neither filter nor search is set.
     */
    private String getSelection() {
        String selection = null;
        String filters = getFilterSelection();
        if (filters != null) {
            selection = filters;
        }
        if (mSearchText != null && !mSearchText.isEmpty()) {
            // Quotes are doubled so the search text stays inside the SQL string literal
            String escapedSearchText = mSearchText.replace("'", "''");
            String searchSelection = CouponDatabase.FIELD.displayName.name() +
                    " LIKE '%" + escapedSearchText + "%' OR " +
                    CouponDatabase.FIELD.purchaseDescription.name() +
                    " LIKE '%" + escapedSearchText + "%' OR " +
                    CouponDatabase.FIELD.savingsValueStatement.name() +
                    " LIKE '%" + escapedSearchText + "%'";
            if (selection != null) {
                // The parentheses keep the search ORs from binding to the filter's AND.
                selection = String.format("(%s) AND (%s)", selection, searchSelection);
            } else {
                selection = searchSelection;
            }
        }
        return selection;
    }

    /**
     * Clears the category filters and the search text but keeps the saved sort.
     */
    public void resetFilter() {
        mCouponsFilterItems = null;
        mSearchText = null;
    }

    /**
     * Returns the raw Retrofit response, so the caller must check the status and read the body
     * itself.
     */
    public Observable<Response<LegalTermsResponse>> getLegalTerms(String couponId) {
        return mCouponService.getLegalTerms(
                IxvitoConstants.GUID,
                "2.2.8",
                ConnectionHelper.osVersion,
                IxvitoConstants.BANNER_ID,
                couponId);
    }

    public boolean isFiltersSelected() {
        return mCouponsFilterItems != null && mCouponsFilterItems.size() > 0;
    }

    /**
     * Reads every stored coupon by name. It does not use the filters, the search text or the saved
     * sort.
     */
    public Observable<List<Coupon>> getAllCouponsFromDatabase() {
        return mCouponDatabase.getCoupons(false, null, null, null, null, DEFAULT_ORDER_BY, null);
    }

    /**
     * An unknown barcode type converts to null and emits a null list without querying the
     * database.
     */
    public Observable<List<Coupon>> getCouponForUpc(int upcType, String barcodeUPC) {
        String couponUPC = getConvertedUPC(upcType, barcodeUPC);
        return couponUPC == null ? Observable.<List<Coupon>>just(null) : mCouponDatabase.getCouponForUpc(couponUPC);
    }

    // 1 = UPC-A, 2 = UPC-E, 3 = EAN-13
    private String getConvertedUPC(int barcodeUPCType, String barcodeUPC) {
        String couponConvertedUPC = null;

        switch (barcodeUPCType) {
            case 1:
                // Dropping the first digit and the check digit leaves a 10-digit key. For example,
                // 012345678905 becomes 1234567890.
                couponConvertedUPC = getComparableUPCA(barcodeUPC).substring(1, 11);
                break;
            case 2:
                // A UPC-E code is first expanded to a 12-digit UPC-A and then trimmed to the same
                // 10-digit key.
                couponConvertedUPC = getUPCAFromUPCE(barcodeUPC).substring(1, 11);
                break;
            case 3:
                // EAN-13 codes are not trimmed. Only codes starting with 02 or 20 are rewritten,
                // to 13 digits.
                couponConvertedUPC = getComparableUPCForEAN13Code(barcodeUPC);
                break;
        }

        return couponConvertedUPC;
    }

    /**
     * Expands an 8-character UPC-E code, meaning a number system digit, six digits and a check
     * digit, to 12 digits. The sixth of the six middle digits picks where the zeros go. For
     * example, 01234565 has 6 there and gives 012345 + 0000 + 6 + 5 = 012345000065. Any other
     * length returns null.
     */
    private String getUPCAFromUPCE(String upce) {
        if (upce.length() == 8) {
            int dig = Integer.parseInt(upce.substring(6, 7));
            // For example, 04252614 has 1 there and gives 042 + 1 + 0000 + 526 + 4 = 042100005264.
            if (dig <= 2) {
                return upce.substring(0, 3) + upce.substring(6, 7) +
                        "0000" + upce.substring(3, 6) + upce.substring(7);

            } else if (dig == 3) {
                return upce.substring(0, 4) + "00000" + upce.substring(4, 6) + upce.substring(7);
            } else if (dig == 4) {
                return upce.substring(0, 5) + "00000" + upce.substring(5, 6) + upce.substring(7);
            } else if (dig >= 5) {
                return upce.substring(0, 6) + "0000" + upce.substring(6, 7) + upce.substring(7);
            }
        }
        return null;
    }

    /**
     * A UPC-A starting with 2 keeps its first 6 digits, zeros the next 5 and gets a new check
     * digit. So 212345678901 becomes 21234500000 followed by 7, so that codes that differ only in
     * those digits map to one key. Other codes are returned unchanged.
     */
    private String getComparableUPCA(String upc) {
        if (upc.startsWith("2")) {

            upc = upc.substring(0, 6) + "00000";
            upc = upc + calculateCheckDigit(upc);
        }

        return upc;
    }


    private String getComparableUPCForEAN13Code(String productCode) {
        // EAN-13 codes starting with 02 or 20 keep their first 7 digits, followed by five zeros
        // and a newly computed thirteenth digit.
        if (productCode.startsWith("02") || productCode.startsWith("20")) {
            productCode = productCode.substring(0, 7) + "00000";
            productCode = productCode + calculateCheckDigit(productCode);
        }
        return productCode;
    }

    /**
     * Positions are counted from 1 at the right, next to the check digit. Odd positions weigh 3
     * and even positions weigh 1, so this serves the 11 digits of a UPC-A and the 12 of an EAN-13.
     * For "21234500000" the weight-3 sum is 8 and the other sum is 9, so 9 + 8 * 3 = 33 and the
     * check digit is 10 - 3 = 7. Any non-digit throws NumberFormatException.
     */
    private int calculateCheckDigit(String barcodeAfterRemovingCheckDigit) {
        int oddNumbers,
                evenNumbers;

        oddNumbers =
                evenNumbers = 0;

        for (int i = 1; i <= barcodeAfterRemovingCheckDigit.length(); i++) {
            if (((barcodeAfterRemovingCheckDigit.length() - i) % 2) == 1) {
                evenNumbers = evenNumbers + Integer.parseInt(""+barcodeAfterRemovingCheckDigit.charAt(i - 1));
            } else {
                oddNumbers = oddNumbers + Integer.parseInt(""+barcodeAfterRemovingCheckDigit.charAt(i - 1));
            }
        }
        int addedVal = evenNumbers + oddNumbers * 3;
        // The modulo turns a sum that is already a multiple of 10 into 10, which is then mapped to
        // 0.
        int checkDigit = 10 - (addedVal % 10);
        if (checkDigit == 10) checkDigit = 0;
        return checkDigit;
    }

    /**
     * The query runs only when the observable is subscribed to. A coupon is built only when
     * exactly one row matches the ID, and it holds just the logo URL and purchase description. Any
     * other row count emits null.
     */
    public Observable<Coupon> getCouponById(final String couponId) {
        return Observable.fromCallable(new Callable<Coupon>() {
            @Override
            public Coupon call() throws Exception {
                Cursor cursor = mCouponDatabase.getRow(CouponDatabase.FIELD.couponId.name(), new String[]{couponId});
                Coupon coupon = null;
                if (cursor != null && cursor.getCount() == 1) {
                    Coupon.Builder couponBuilder = new Coupon.Builder()
                            .setLogoUrl(cursor.getString(cursor.getColumnIndex(CouponDatabase.FIELD.logoUrl.name())))
                            .setPurchaseDescription(cursor.getString(cursor.getColumnIndex(CouponDatabase.FIELD.purchaseDescription.name())));
                    coupon = couponBuilder.build();
                }
                return coupon;
            }
        });
    }

    /**
     * Removes coupons whose end date has passed from the given list, changing that list in place,
     * and returns it. Each removal is logged to analytics.
     */
    private List<Coupon> removeExpiredCoupons(List<Coupon> coupons) {

        Iterator<Coupon> iterator = coupons.iterator();
        while (iterator.hasNext()) {
            Coupon coupon = null;
            try {
                coupon = iterator.next();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
                // endOn is expected as MM/dd/yyyy. Adding 23:59:59 keeps a coupon through the last
                // second of its end day in the device's time zone.
                Date date = simpleDateFormat.parse(coupon.endOn + " 23:59:59");
                long currentTime = System.currentTimeMillis();
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDate = df.format(c.getTime());
                Log.d("DIG2", "Time : " + formattedDate);
                // Coupons ending later, or right at this instant, are kept.
                if (currentTime > date.getTime()) {
                    iterator.remove();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Module", "Coupons model");
                    params.put("Action", "Remove expired coupon");
                    params.put("couponId", coupon.couponId);
                    params.put("startOn", coupon.startOn);
                    params.put("endOn", coupon.endOn);
                    params.put("displayName", coupon.displayName);
                    params.put("timeWhenRemoved", formattedDate);
                    FlurryAgent.logEvent("Coupon Gone", params);
                }

            } catch (ParseException e) {
                e.printStackTrace();
                HashMap<String, String> params = new HashMap<>();
                params.put("Module", "Coupons model");
                params.put("Action", "ParseException in removing expired coupon");
                params.put("couponId", coupon.couponId);
                params.put("startOn", coupon.startOn);
                params.put("endOn", coupon.endOn);
                params.put("displayName", coupon.displayName);
                FlurryAgent.logEvent("Coupon Gone", params);
            }
        }
        return coupons;
    }
}
