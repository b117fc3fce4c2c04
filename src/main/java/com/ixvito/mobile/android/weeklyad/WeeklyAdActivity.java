/*
 * Shows a weekly flyer in a FlyerView and lets the user select its items, which adds them to the
 * active shopping list or, for items with a sku, loads them to the coupon card. Flyer items are
 * fetched as JSON, turned into tap annotations, and matched against shopping-list rows and the
 * coupon ids on the card to rebuild mClippings, whose JSON strings drive the badges drawn on the
 * flyer. Each onResume reloads couponsOnCard from the local database or the web, then refetches
 * the items and redraws the badges. Toolbar buttons stack coupon and shopping-list fragments over
 * the flyer, and activeCouponInstance records which one Back closes.
 */
package com.ixvito.mobile.android.weeklyad;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.db.rdb.CouponDatabase;
import com.ixvito.mobile.android.db.rdb.ShoppingListImageDB;
import com.ixvito.mobile.android.di.DaggerGenericComponent;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.view.CouponDetailsFragment;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment;
import com.ixvito.mobile.android.feature.coupons.view.CouponsListener;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.feature.shoppinglist.view.AllListsFragment;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;
import com.ixvito.mobile.android.fragments.CarouselWebView;
import com.ixvito.mobile.android.fragments.RewardsAddCardFragment;
import com.ixvito.mobile.android.handlers.CursorUtils;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.navigation.OnBackGroundTouchListener;
import com.ixvito.mobile.android.navigation.OnMenuButtonTouchListener;
import com.ixvito.mobile.android.pojos.NewCouponsPojo;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.SplashScreenActivity;
import com.wishabi.flyerkit.FlyerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity is for the Weekly Ad
 */
public class WeeklyAdActivity extends FragmentActivity implements View.OnClickListener, OnMenuButtonTouchListener,
        OnBackGroundTouchListener, CouponsListener {

    /**
     * Log tag used only by the delete callbacks in removeFromShoppingList.
     */
    private static final String SLTAG = "ShoppingListWeeklyAd";

    public static final String WEEKLY_AD_STRING = "weeklyad";
    /**
     * Items from the last non-empty fetch, set by querySavedItemsInDB; the discount slider clears
     * all highlights while this is null.
     */
    private JSONArray mFlyerItems;

    private FlyerView mFlyerView;

    ProgressBar fetchDataProgressBar;
    /**
     * Lets hideProgressView check isFinishing before it shows the help dialog.
     */
    WeakReference<WeeklyAdActivity> activityWeakReference;
    View fetchProgressView;
    /**
     * onCreate runs its flyer set-up block only while TAG still equals this value, ignoring case.
     */
    String TAG = "WeeklyAdActivity:";
    /**
     * Opened at the end of onCreate and closed in onDestroy; querySavedItemsInDB runs one lookup
     * per flyer item against it.
     */
    protected ActiveShoppingListDatabase activeShoppingList;
    /**
     * Treated as a coupon marker by removeFromRewardsCard and toggleCouponsAndShoppinglistIcons:
     * null or the text "null" makes both skip their coupon steps.
     */
    protected String productId;
    /**
     * Selected flyer items, each stored as the toString of its JSON object. Selection is tested by
     * string equality, so a tap matches an entry only when the tapped object serialises to the
     * same text; querySavedItemsInDB adds entries from the same JSONObject instances that the tap
     * annotations hold, which keeps the two in step.
     */
    protected ArrayList<String> mClippings = new ArrayList<>();
    /**
     * Private and only ever set to true, so only the first launchCouponsFragment call replaces the
     * coupon container and every later call adds on top of it.
     */
    private boolean FragmentIsAdded = false;
    /**
     * Kept per screen. backFunctionality decides what Back does from the type held in
     * activeCouponInstance.
     */
    protected Fragment activeCouponInstance = new Fragment();
    /**
     * The activeCouponInstance that was in force when the shopping list was opened;
     * backFunctionality restores it when Back leaves the list.
     */
    protected Fragment activeShopListInstance = new Fragment();
    /**
     * Set by changeIcons and handed to the rebuilt CouponsFragment as its "settings" argument in
     * replaceFrag.
     */
    protected String calledFromString = "";
    /**
     * Coupon ids on the card in the form "cpn" plus at most 11 characters, compared with flyer sku
     * values. Null until a load from the local database or web completes, and a load that yields
     * no list leaves the previous value in place.
     */
    private ArrayList<String> couponsOnCard;
    /**
     * Whether the most recent single tap hit an item with a sku. updateFlurry reads it when an
     * asynchronous shopping-list result arrives, so it reports whatever tap was last made at that
     * moment.
     */
    Boolean itemIsCoupon = false;
    /**
     * Private preferences holding the "firstrun" flag that controls the help dialog.
     */
    SharedPreferences prefs = null;

    @Inject
    CouponsModel mCouponsModel;

    @Inject
    ShoppingListModel mShoppingListModel;

    @Inject
    AppPreferences mAppPreferences;

    /**
     * Holds the coupon download subscription so onDestroy can clear it.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private View darkOverlay;

    /**
     * Pairs a flyer item's rectangle with its JSON so the tap handlers can get the item back;
     * every handler ignores annotations that are not of this type.
     */
    private class MyTapAnnotation implements FlyerView.TapAnnotation {
        private final RectF mRect;
        private final JSONObject mObject;

        public MyTapAnnotation(RectF rect, JSONObject object) {
            mRect = rect;
            mObject = object;
        }

        @Override
        public RectF getTapRect() {
            return mRect;
        }

        public JSONObject getFlyerItem() {
            return mObject;
        }
    }

    protected View actionBar;
    protected ImageView couponsBtn;
    protected ImageView selectedCouponsBtn;
    protected ImageView shoppingListBtn;
    /**
     * One cursor reused across the per-item queries in querySavedItemsInDB; each new query closes
     * the previous cursor first, and onDestroy closes the last one.
     */
    Cursor cursorShoppingNew;
    private ImageView helpBtn;
    private ImageView shopListSlctdBtn;
    /**
     * Set when a coupon load to the card completes; while true, checkCouponsOnCard refreshes from
     * the web instead of the local database, and the web load sets it back to false.
     */
    protected boolean newCouponsChangesPresent;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerLogo:
                // The logo closes the activity with a scale-out exit; the do-while(false) body
                // runs exactly once.
                do {
                    finish();
                    overridePendingTransition(R.anim.anim_static, R.anim.scale_out);
                } while (false);
                break;

            case R.id.icnlistoptions: /* Shopping List Button */
                // Remember the current overlay so Back from the list can restore it, then mark the
                // list as active so backFunctionality takes its list branch.
                activeShopListInstance = activeCouponInstance;
                //ShoppingListItemsFragment is getting reused for actionbar icons
                Fragment fragment_ = new ShoppingListItemsFragment();
                activeCouponInstance = fragment_;
                Bundle settings_ = new Bundle();
                settings_.putString("settings", "back");
                settings_.putBoolean("fromWeeklyAd", true);
                fragment_.setArguments(settings_);
                launchShoppingListFragment(fragment_);
                break;

            case R.id.back_btn:
                backFunctionality();
                break;

            case R.id.icn_coupons_selected:
                // The selected coupons icon closes the coupons overlay with the same icon changes
                // Back makes, but without resetting activeCouponInstance.
                showHelpButton();
                selectedCouponsBtn.setVisibility(View.GONE);
                couponsBtn.setVisibility(View.VISIBLE);
                closeTabFragment(activeCouponInstance);
                break;
            case R.id.icn_coupons: /* Coupons Button */
                // Opening coupons hides the help and plain coupons icons and shows the selected
                // one, whose next click closes the overlay again.
                helpBtn.setVisibility(View.INVISIBLE);
                couponsBtn.setVisibility(View.INVISIBLE);
                selectedCouponsBtn.setVisibility(View.VISIBLE);
                //Coupons are getting reused for actionbar icons
                Fragment fragment1 = new CouponsFragment();
                Bundle fragmentBundle = new Bundle();
                fragmentBundle.putBoolean("weeklyAdFragment", true);
                fragmentBundle.putString("navigatedFrom", "weeklyad");
                fragment1.setArguments(fragmentBundle);
                activeCouponInstance = fragment1;
                launchCouponsFragment(fragment1);
                break;
            case R.id.icn_help:
                showCardHelp();
                break;
        }
    }

    /**
     * Sets activeCouponInstance, the field backFunctionality inspects; activeShopListInstance is
     * left unchanged.
     */
    public void setActiveShopListInstance(Fragment fragment) {
        activeCouponInstance = fragment;
    }

    /**
     * Removes whichever fragment is in fragment_container with a slide-right animation and records
     * the removal on the back stack, so it expects a fragment to be there.
     */
    protected void removeShoppingListFragment() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        Fragment currentFragment = mFragmentManager.findFragmentById(R.id.fragment_container);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
        fragmentTransaction.remove(currentFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Shows coupons in coupon_fragment_container under the tag "CouponsFragment", which
     * onActivityResult looks up. The first call replaces the container's contents and later calls
     * add, each as a back-stack entry.
     */
    protected void launchCouponsFragment(Fragment fragment) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
        if (FragmentIsAdded) {
            fragmentTransaction.add(R.id.coupon_fragment_container, fragment, "CouponsFragment");
        } else {
            FragmentIsAdded = true;
            fragmentTransaction.replace(R.id.coupon_fragment_container, fragment, "CouponsFragment");
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Adds a fragment to fragment_container on the back stack; the four-argument animations also
     * cover the pop, so a back press slides it out to the right.
     */
    protected void launchFragment(Fragment fragment) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Same as launchFragment but tags the fragment "ShoppingListFragment" so it can be found by
     * tag.
     */
    protected void launchShoppingListFragment(Fragment fragment) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        fragmentTransaction.add(R.id.fragment_container, fragment, "ShoppingListFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Slides the fragment's view up over 500 ms and removes the fragment only when the animation
     * ends, without a back-stack entry. The coupons-on-card refresh at the end starts at once, not
     * after the removal.
     */
    protected void closeTabFragment(final Fragment fragment) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //no action
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A commit that fails, for example after the activity state has been saved, is
                // caught and only printed.
                try {
                    FragmentManager mFragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //no action
            }
        });
        try {
            fragment.getView().startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v(TAG, "Coupons View Closed");
        checkCouponsOnCard();
    }

    /**
     * MENU touched from coupons and shopping list
     *
     * @param currentFragment
     */
    @Override
    public void onMenuTouch(Integer currentFragment) {
        //Menu touched current fragment from shopping list
        if (currentFragment == 5) {
            // For value 5 the coupons refresh starts first, then the fragment in
            // fragment_container is removed with animation.
            checkCouponsOnCard();
            removeShoppingListFragment();
            Log.e(TAG, "Menu touched current fragment from fragment 5");
        }

        // For value 3 the fragment is removed without animation before the refresh; any other
        // value is ignored.
        if (currentFragment == 3) {
            removeFragment();
            Log.e(TAG, "Menu touched current fragment from fragment 3");
            checkCouponsOnCard();
        }
    }

    /**
     * Like removeShoppingListFragment but with no custom animations.
     */
    protected void removeFragment() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        Fragment currentFragment = mFragmentManager.findFragmentById(R.id.fragment_container);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.remove(currentFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackGroundTouch(int touch) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v(TAG, savedInstanceState.toString());
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void disableTouch() {

    }

    @Override
    public void enableTouch() {

    }

    /**
     * Opens LocusActivity with loadFragment 20 for a result under request code 2, which
     * onActivityResult handles; the productScanner flag is not read.
     */
    @Override
    public void forceStoreSelection(boolean productScanner) {
        Intent intent = new Intent(this, LocusActivity.class);
        intent.putExtra("loadFragment", 20);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("com.ixvito.mobile.android.weeklyad",
                Context.MODE_PRIVATE);
        activityWeakReference = new WeakReference<>(this);
        // Injects mCouponsModel, mShoppingListModel and mAppPreferences, which taps and resume
        // callbacks use later.
        DaggerGenericComponent.builder().appComponent(((LocalDb) getApplication()).getAppComponent()).build().inject(this);
        if (this.TAG.equalsIgnoreCase("WeeklyAdActivity:")) {
            // Restores selections saved under "clippings" when the bundle holds an ArrayList. The
            // onResume refresh clears mClippings and rebuilds it from stored data whenever the
            // intent carries a non-zero flyerId.
            if (savedInstanceState != null
                    && savedInstanceState.getSerializable("clippings") instanceof ArrayList) {
                mClippings = (ArrayList<String>) savedInstanceState.getSerializable("clippings");
                Log.v(TAG, "Instance state reaped =" + mClippings);
            }
            try {
                // An "item" extra, when present, is appended as one more selection string.
                String addedItem = getIntent().getStringExtra("item");
                if (addedItem != null) {
                    mClippings.add(addedItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // setUiAssets calls setContentView, so it must run before any findViewById below.
            setUiAssets();

            mFlyerView = (FlyerView) findViewById(R.id.flyer_view);

            fetchDataProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            fetchProgressView = findViewById(R.id.flyer_view_progress);
            darkOverlay = findViewById(R.id.loader_container);

            mFlyerView.setFlyerViewListener(new FlyerView.FlyerViewListener() {
                @Override
                public void onSingleTap(FlyerView flyerView, FlyerView.TapAnnotation annotation, int x, int y) {
                    Log.e(TAG,
                            "Single Tapped " + annotation + " at (" + x + "," + y
                                    + ")");
                    // Taps outside any annotation, or on annotations not built by
                    // querySavedItemsInDB, do nothing.
                    if (annotation == null || !(annotation instanceof MyTapAnnotation)) {
                        return;
                    }
                    MyTapAnnotation tapAnnotation = (MyTapAnnotation) annotation;

                    JSONObject flyerItem = tapAnnotation.getFlyerItem();
                    // This JSON text is the item's key in mClippings.
                    String JsonObject = flyerItem.toString();
                    Log.v(TAG, "JsonObject: " + JsonObject);
                    String PRODUCT_NAME = null, COUPON_NUMBER = null, VALID_FROM = null, VALID_TO = null, AD_STATUS = null, VALID_TO_YYMMDD = null, ITEM_DESC = null, COUPON_ID = null, IMG_URL = null,
                            ITEM_DEAL = null;
                    String formattedStartDate = null;
                    String ITEM_TYPE = "";
                    String URL = "";
                    String couponId = "";
                    try {
                        PRODUCT_NAME = flyerItem.getString("name");
                        COUPON_NUMBER = flyerItem.getString("sku");

                        Log.v(TAG, "Coupon_number: " + COUPON_NUMBER);
                        // AD_STATUS is "0" for items with a sku and "1" otherwise; the text "null"
                        // counts as no sku.
                        if (COUPON_NUMBER != null && !"null".equalsIgnoreCase(COUPON_NUMBER) && !"".equalsIgnoreCase(COUPON_NUMBER)) {
                            AD_STATUS = "0";
                        } else {
                            AD_STATUS = "1";
                        }
                        VALID_FROM = flyerItem.getString("valid_from");
                        VALID_TO = flyerItem.getString("valid_to");
                        // valid_to is kept twice: VALID_TO is reformatted below, while
                        // VALID_TO_YYMMDD stays yyyy-MM-dd for generateCouponId and
                        // removeFromRewardsCard.
                        VALID_TO_YYMMDD = flyerItem.getString("valid_to");//Intent If Coupon
                        ITEM_TYPE = flyerItem.getString("item_type");
                        URL = flyerItem.getString("web_url");//Intent If Web
                        ITEM_DESC = flyerItem.getString("description");
                        COUPON_ID = flyerItem.getString("id");
                        IMG_URL = flyerItem.getString("large_image_url");
                        // Example: pre_price_text null, price_text "2.99" and post_price_text null
                        // give "null $2.99 null", which the replace turns into " $2.99 ". The
                        // replace also strips "null" from inside any of the three texts.
                        ITEM_DEAL = flyerItem.getString("pre_price_text") + " $" + flyerItem.getString("price_text") + " " + flyerItem.getString("post_price_text");
                        ITEM_DEAL = ITEM_DEAL.replace("null", "");
                        // If any getString above throws, later fields keep their defaults:
                        // ITEM_TYPE stays "", so the item is handled as a normal selection, and
                        // couponId stays "".
                        couponId = generateCouponId(COUPON_NUMBER, VALID_TO_YYMMDD);

                        Log.v(TAG, " ITEM_DESC: " + ITEM_DESC);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Item type "5" opens its web_url in a CarouselWebView overlay and changes no
                    // selection.
                    if (ITEM_TYPE.equals("5")) {
                        launchNavigationItemFragment(new CarouselWebView(), URL);
                        Log.d("DIG2", "URL : " + URL);
                    } else {
                        // Stricter than the AD_STATUS test: a sku that merely contains "null" is
                        // not a coupon here.
                        if (COUPON_NUMBER != null && !COUPON_NUMBER.equalsIgnoreCase("null")
                                && !COUPON_NUMBER.equalsIgnoreCase("")
                                && !COUPON_NUMBER.contains("null")) {
                            itemIsCoupon = true;
                        } else {
                            itemIsCoupon = false;
                        }

                        //format initial date
                        try {
                            //Dates coming from the flyer are YYYY-MM-DD
                            if (VALID_FROM != null) {
                                // formattedStartDate becomes the item's create date: a yyyy-MM-dd
                                // date is written as that day at 00:00:00 with a literal T and Z.
                                formattedStartDate = formatDate(VALID_FROM, "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss'Z'");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        VALID_FROM = Utils.formatDate(VALID_FROM, "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        VALID_TO = Utils.formatDate(VALID_TO, "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        // The sku fills the attribute, product and UPC codes, and the flyer id
                        // fills both attribute id and list line number; querySavedItemsInDB later
                        // finds the row by that attribute id. Status "+1" survives that lookup,
                        // which drops only a status that reads "-1" once "U" is removed.
                        ShoppingListItem.Builder shoppingListItemBuilder = new ShoppingListItem.Builder()
                                .setAdStatus(AD_STATUS)
                                .setItemStatus("+1")
                                .setAttributeCode(COUPON_NUMBER)
                                .setProductCode(COUPON_NUMBER)
                                .setProductUpc(COUPON_NUMBER)
                                .setAttributeId(COUPON_ID)
                                .setListLineNumber(COUPON_ID)
                                .setItemCreateDate(formattedStartDate)
                                .setStartDate(VALID_FROM)
                                .setExpirationDate(VALID_TO)
                                .setItemText(PRODUCT_NAME)
                                .setSalePrice(ITEM_DEAL)
                                .setDescription(ITEM_DESC)
                                .setImgUrl(IMG_URL);

                        ShoppingListItem shoppingListItem = shoppingListItemBuilder.build();

                        final ContentValues ImageDetails = new ContentValues();
                        ImageDetails.put(ShoppingListImageDB.FIELD.imgUrl.name(), IMG_URL);
                        ImageDetails.put(ShoppingListImageDB.FIELD.itemText.name(), PRODUCT_NAME);

                        Log.v(TAG, "ImgUrl: " + IMG_URL);
                        // Every tap that reaches here, select or deselect, records the image URL
                        // and item name in ShoppingListImageDB on a background thread.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                ShoppingListImageDB listImageDB = new ShoppingListImageDB(WeeklyAdActivity.this);
                                listImageDB.createTable();
                                Long successNumber = listImageDB.insert(ImageDetails);
                                Log.e(TAG, "AddToImageDB Success:" + successNumber.toString());
                                return null;
                            }
                        }.execute();
                        if (JsonObject != null) {
                            // An already selected item is toggled off: its shopping-list row is
                            // marked deleted, the card step runs, and badges are redrawn at once.
                            if (mClippings.contains(JsonObject)) {
                                try {
                                    mClippings.remove(JsonObject);
                                    removeFromShoppingList(COUPON_ID);
                                    removeFromRewardsCard(VALID_TO_YYMMDD);
                                    updateBadges();
                                    // This reload clears mClippings and rebuilds it from stored
                                    // data once the asynchronous lookups finish.
                                    checkCouponsOnCard();
                                    if (itemIsCoupon) {
                                        HashMap<String, String> params;
                                        params = new HashMap<>();
                                        // Both outcomes go under the same event name; the action
                                        // and status values tell them apart.
                                        params = buildWeeklyAdFlurryParams(params, "De-select Coupon", "Success");
                                        FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                                    } else {
                                        HashMap<String, String> params;
                                        params = new HashMap<>();
                                        params = buildWeeklyAdFlurryParams(params, "De-select Ad Item", "Success");
                                        FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (itemIsCoupon) {
                                        HashMap<String, String> params;
                                        params = new HashMap<>();
                                        params = buildWeeklyAdFlurryParams(params, "De-select Coupon", "Failure");
                                        FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                                    } else {
                                        HashMap<String, String> params;
                                        params = new HashMap<>();
                                        params = buildWeeklyAdFlurryParams(params, "De-select Ad Item", "Failure");
                                        FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                                    }
                                }
                            } else {

                                try {
                                    // Selecting: a coupon is marked only for a logged-in user and,
                                    // where the banner supports a loyalty card, only when the
                                    // preference is not "UNASKED". Items without a sku are always
                                    // marked and go straight to the shopping list.
                                    if (itemIsCoupon && LocalDb.isLoggedIn()) {
                                        if (LocalDb.isBannerSupportLoyaltyCard()) {
                                            if (!"UNASKED".equalsIgnoreCase(LocalDb.getLoyaltyCardPreference()))
                                                mClippings.add(JsonObject);
                                        } else {
                                            mClippings.add(JsonObject);
                                        }
                                    } else if (!itemIsCoupon) {
                                        mClippings.add(JsonObject);
                                        //add to shopping lists if not coupon
                                        addToShoppingList(shoppingListItem);
                                    }
                                    // Coupons go to the card step whether or not they were marked;
                                    // addToRewardsCard sends a signed-out user to sign in, and a
                                    // coupon reaches the shopping list only after the card accepts
                                    // it.
                                    if (itemIsCoupon){
                                        addToRewardsCard(couponId, shoppingListItem);
                                    }
                                    updateBadges();
                                    if (itemIsCoupon) {
                                        HashMap<String, String> params;
                                        params = new HashMap<>();
                                        params = buildWeeklyAdFlurryParams(params, "Coupon", "Success");
                                        FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                                    } else {
                                        HashMap<String, String> params;
                                        params = new HashMap<>();
                                        params = buildWeeklyAdFlurryParams(params, "Ad Item", "Success");
                                        FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (itemIsCoupon) {
                                        HashMap<String, String> params;
                                        params = new HashMap<>();
                                        params = buildWeeklyAdFlurryParams(params, "Coupon", "Failure");
                                        FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                                    } else {
                                        HashMap<String, String> params;
                                        params = new HashMap<>();
                                        params = buildWeeklyAdFlurryParams(params, "Ad Item", "Failure");
                                        FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                                    }
                                }
                            }
                        }
                    }
                }
                @Override
                public void onDoubleTap(FlyerView flyerView,
                                        FlyerView.TapAnnotation annotation, int x, int y) {

                    Log.e(TAG,
                            "Double Tapped " + annotation + " at (" + x + "," + y
                                    + ")");
                    if (annotation == null || !(annotation instanceof MyTapAnnotation)) {
                        return;
                    }

                    // A visible height that differs from the full content height means the flyer
                    // is not fully zoomed out, so zoom out; otherwise zoom in on a 700-unit square
                    // around the tap.
                    RectF visibleContent = mFlyerView.getVisibleRect();
                    if (Math.abs(visibleContent.height() - mFlyerView.getContentSize().y) > 0.001f) {
                        // Zoom out so the full height of the flyer fits the view, keeping the current centre.
                        float currentScale = mFlyerView.getHeight() / mFlyerView.getContentSize().y;
                        float newWidth = mFlyerView.getWidth() / currentScale;
                        float newHeight = mFlyerView.getContentSize().y;
                        mFlyerView.zoomToRect(new RectF(visibleContent.left
                                + visibleContent.width() / 2 - newWidth / 2f,
                                visibleContent.top
                                        + visibleContent.height() / 2 - newHeight / 2f,
                                visibleContent.left
                                        + visibleContent.width() / 2 + newWidth / 2f,
                                visibleContent.top
                                        + visibleContent.height() / 2 + newHeight / 2f), true);

                    } else {
                        // Zoom in on a fixed-size area around the tapped point.
                        mFlyerView.zoomToRect(new RectF(x - 350, y - 350, x + 350, y + 350), true);
                    }
                }

                @Override
                public void onLongPress(FlyerView flyerView,
                                        FlyerView.TapAnnotation annotation, int x, int y) {
                    // Opens WeeklyAdDetailsActivity with the item's JSON and the incoming
                    // "flyerAd" extra, which defaults to 0.
                    if (annotation == null || !(annotation instanceof MyTapAnnotation)) {
                        return;
                    }
                    Log.e(TAG, "Long Press " + ((MyTapAnnotation) annotation).getFlyerItem());
                    Intent intent = new Intent(getApplicationContext(),
                            WeeklyAdDetailsActivity.class);
                    JSONObject flyerItem = ((MyTapAnnotation) annotation).getFlyerItem();
                    // A local flag that shadows the field, so a long press never changes what
                    // updateFlurry reports.
                    Boolean itemIsCoupon = false;
                    try {
                        // This sku test omits the contains("null") check used for single taps.
                        itemIsCoupon = flyerItem.getString("sku") != null && !flyerItem.getString("sku").equalsIgnoreCase("") && !flyerItem.getString("sku").equalsIgnoreCase("null");
                        Log.e(TAG, "Is Item Coupon? = " + itemIsCoupon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("itemDetails", ((MyTapAnnotation) annotation).getFlyerItem().toString());
                    intent.putExtra("flyerAd",
                            getIntent().getIntExtra("flyerAd", 0));
                    try {
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.anim_static);
                        if (itemIsCoupon) {
                            HashMap<String, String> params;
                            params = new HashMap<>();
                            params = buildWeeklyAdFlurryParams(params, "Coupon Details", "Success");
                            FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                        } else {
                            HashMap<String, String> params;
                            params = new HashMap<>();
                            params = buildWeeklyAdFlurryParams(params, "Item Details", "Success");
                            FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (itemIsCoupon) {
                            HashMap<String, String> params;
                            params = new HashMap<>();
                            params = buildWeeklyAdFlurryParams(params, "Coupon Details", "Failure");
                            FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                        } else {
                            HashMap<String, String> params;
                            params = new HashMap<>();
                            params = buildWeeklyAdFlurryParams(params, "Item Details", "Failure");
                            FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                        }
                    }
                }

                @Override
                public void onScroll(FlyerView flyerView) {
                }

                @Override
                public void onFlyerLoading(FlyerView flyerView) {
                    // The load callbacks only log.
                    Log.e(TAG, "Flyer Loading");
                }

                @Override
                public void onFlyerLoaded(FlyerView flyerView) {
                    Log.e(TAG, "Flyer Loaded");
                }

                @Override
                public void onFlyerLoadError(FlyerView flyerView, Exception e) {
                    Log.e(TAG, "Flyer Load Error " + e);
                }

            });
            // A pending deep link whose data contains the weekly-ad id string loads the flyer from
            // the intent extras here, before onResume's refresh.
            if (SplashScreenActivity.mFromDeepLink
                    && SplashScreenActivity.mDeepLinkData.toLowerCase().contains(getResources().getString(R.string.weekly_ad_id))) {
                int weeklyAdId = 0;
                String weeklyAdIdstr = SplashScreenActivity.hmDeepLinkData.get("WeeklyAdId");

                // Missing, empty or non-numeric WeeklyAdId values leave weeklyAdId at 0.
                if (weeklyAdIdstr != null) {
                    try {
                        if (!weeklyAdIdstr.equals(""))
                            weeklyAdId = Integer.parseInt(weeklyAdIdstr);
                    } catch (Exception e) {
                        Log.d(TAG, "onCreate: NumberFormatException" + e);
                    }
                }
                // A mismatch with the intent's flyerId shows an unavailable-ad dialog, but the
                // intent's flyer is still loaded below.
                if (getIntent().getIntExtra("flyerId", 0) != weeklyAdId) {
                    Utils.showCardHelp(this, R.layout.dialog_prescrip_not_found, "Selected weekly ad is not\n available.Please try again later.");
                }
                int flyerId = getIntent().getIntExtra("flyerId", 0);
                String postalCode = getIntent().getStringExtra("postalCode");
                String accessToken = getIntent().getStringExtra("accessToken");
                mFlyerView.setFlyerId(flyerId, postalCode, accessToken);
                setUpFlyer(flyerId, accessToken);
                // Clearing the static deep-link state makes this branch run once per link.
                SplashScreenActivity.mFromDeepLink = false;
                SplashScreenActivity.mDeepLinkData = "";

            }
            SeekBar discountSlider = (SeekBar) findViewById(R.id.discount_slider);
            discountSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0, or no items loaded yet, clears every highlight.
                    if (mFlyerItems == null || progress == 0) {
                        mFlyerView.setHighlightAnnotations(null);
                        return;
                    }

                    List<RectF> highlights = new ArrayList<RectF>();
                    for (int i = 0, n = mFlyerItems.length(); i < n; i++) {
                        try {
                            JSONObject item = mFlyerItems.getJSONObject(i);
                            int discount = item.getInt("percent_off");
                            // Strictly greater: at progress 30 an item with percent_off 40 is
                            // highlighted and one with 30 is not. Items missing any of these keys
                            // are skipped.
                            if (discount > progress) {
                                highlights.add(new RectF(
                                        item.getInt("left"),
                                        item.getInt("top"),
                                        item.getInt("left") + item.getInt("width"),
                                        item.getInt("top") + item.getInt("height")));
                            }
                        } catch (JSONException e) { // Ignoring for simplicity.
                        }
                    }
                    mFlyerView.setHighlightAnnotations(highlights);
                }
            });
        }
        // Coupons start closed: the plain icon is shown and the selected one is gone.
        couponsBtn = (ImageView) findViewById(R.id.icn_coupons);
        couponsBtn.setVisibility(View.VISIBLE);
        couponsBtn.setOnClickListener(this);

        selectedCouponsBtn = (ImageView) findViewById(R.id.icn_coupons_selected);
        selectedCouponsBtn.setVisibility(View.GONE);
        selectedCouponsBtn.setOnClickListener(this);

        shoppingListBtn = (ImageView) findViewById(R.id.icnlistoptions);
        shoppingListBtn.setOnClickListener(this);
        shopListSlctdBtn = (ImageView) findViewById(R.id.shoplistselected);

        activeShoppingList = new ActiveShoppingListDatabase(this);
    }


    /**
     * Request code 2 comes from forceStoreSelection; a RESULT_OK under code 1 calls
     * onCouponFilterSelected on the fragment tagged "CouponsFragment". Other codes and results do
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Fragment couponsFrag = getSupportFragmentManager().findFragmentByTag("CouponsFragment");
                    if (couponsFrag instanceof CouponsFragment) {
                        ((CouponsFragment) couponsFrag).onCouponFilterSelected();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    final FragmentManager mFragmentManager = getSupportFragmentManager();
                    // The refresh only applies to a CouponsFragment found in
                    // nav_item_fragment_container.
                    Fragment mCouponsFragment = mFragmentManager.findFragmentById(R.id.nav_item_fragment_container);

                    if (mCouponsFragment instanceof CouponsFragment) {
                        ((CouponsFragment) mCouponsFragment).refreshCoupons();
                    }
                }
                break;
        }

    }

    /**
     * Card step of deselecting. Acts only when productId is set and not "null": a signed-out user
     * gets a log line, a user with a card number gets an analytics event and the yyyy-MM-dd date
     * parsed and formatted as MM-dd-yyyy, and a user without one is shown RewardsAddCardFragment.
     */
    protected void removeFromRewardsCard(String validToYyMmDd) {
        if ((productId != null) && (!productId.equals("null"))) {
            //this is coupon
            Log.v(TAG, "Selection is Coupon");
            if (!LocalDb.isLoggedIn()) {
                Log.v(TAG, "NotLoggedIn, Coupon Removal");
            } else if (LocalDb.getCardNumber() != null) {
                FlurryAgent.onEvent("Circular: Load Print Coupon to Card");
                try {
                    SimpleDateFormat preFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    java.util.Date fromDate = preFormatter.parse(validToYyMmDd);
                    SimpleDateFormat postFormatter = new SimpleDateFormat("MM-dd-yyyy");
                    postFormatter.format(fromDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            else {
                //No card number yet, ask the user to add a card
                Fragment fragment = new RewardsAddCardFragment();
                Bundle settings = new Bundle();
                settings.putString("settings", "backbtn");
                fragment.setArguments(settings);
                launchFragment(fragment);
            }
        }
    }

    /**
     * Card step of selecting a coupon. A signed-out user is sent to SignInActivity and nothing is
     * loaded; otherwise the flow depends on whether the banner supports a loyalty card.
     */
    private void addToRewardsCard(String couponId, ShoppingListItem shoppingListItem) {
        // this is coupon
        Log.v(TAG, "Selection is Coupon");
        if (!LocalDb.isLoggedIn()) {
            //User have selected the coupon, now ask for sign in
            Intent intent = new Intent(this, SignInActivity.class);
            intent.putExtra("navigatedFrom", "weeklyad");
            startActivity(intent);
            overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);

            // add Flurry here
            HashMap<String, String> params = new HashMap<>();
            params.put("Module", "Weekly Ad");
            FlurryAgent.logEvent("Sign In - Go to Sign In Screen", params);
        }
        else {
            if (LocalDb.isBannerSupportLoyaltyCard()) {
                executeCardedFlow(couponId, shoppingListItem);
            } else {
                executeNonCardedFlow(couponId, shoppingListItem);
            }
        }
    }

    /**
     * Without loyalty card support the coupon is loaded straight away.
     */
    private void executeNonCardedFlow(String couponId, ShoppingListItem shoppingListItem) {
        FlurryAgent.onEvent("Circular: Load Print Coupon to Card");
        loadcouponToCard(couponId, shoppingListItem);
    }

    /**
     * With loyalty card support only the preferences YES, GETONE and NO, in any case, allow
     * loading; any other value sends the user to SignUpCardPrefActivity and nothing is loaded.
     */
    private void executeCardedFlow(String couponId, ShoppingListItem shoppingListItem) {
        //check loyalty preference
        if ((LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("YES"))
                || (LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("GETONE"))
                || (LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("NO"))) {
            FlurryAgent.onEvent("Circular: Load Print Coupon to Card");
            loadcouponToCard(couponId, shoppingListItem);
        } else {
            //Force Users to choose the Preference
            Intent intent = new Intent(getApplicationContext(), SignUpCardPrefActivity.class);
            intent.putExtra("navigatedFrom", "weeklyad");
            intent.putExtra("fromBargainModule", true);
            startActivity(intent);
        }
    }

    /**
     * Loads one coupon to the card. A store id of -1 means no store, so the user is sent to pick
     * one. The call runs on a new thread with results on the main thread; success sets
     * "refreshCoupons" and adds the item to the shopping list, and completion sets
     * newCouponsChangesPresent so the next check reads from the web.
     */
    private void loadcouponToCard(String couponId, final ShoppingListItem shoppingListItem) {

        Utils.addLogToFlurry("Weekly ad activity", "loadcouponToCard", "addCouponToDigitalId", LocalDb.getStoreId());

        if (LocalDb.getStoreId() == -1) {
            //forcestore selection
            forceStoreSelectionForWeeklyAd();
        } else {
            Coupon coupon = new Coupon();
            coupon.couponId = couponId;
            mCouponsModel.addCouponToCard(coupon, "Weekly Ad - Coupons", false).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {

                            newCouponsChangesPresent = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "onError while adding coupon to card from weekly ad");
                            downLoadCoupons();
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            // A false result is routed to onError, which starts a coupon download.
                            if (aBoolean) {
                                if (mAppPreferences != null) {
                                    mAppPreferences.putBoolean("refreshCoupons", true);
                                }
                                addToShoppingList(shoppingListItem);
                            } else {
                                onError(new Throwable("error"));
                            }
                        }
                    });
        }
    }

    /**
     * Subscribes to the model's coupon list and adds the subscription to mCompositeSubscription so
     * onDestroy clears it; this class reads neither the list nor the error.
     */
    protected void downLoadCoupons() {
        mCompositeSubscription.add(mCouponsModel.getCoupons().subscribeOn(Schedulers.newThread())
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
                }));
    }

    /**
     * Unlike forceStoreSelection, starts LocusActivity with loadFragment 1, no result, and
     * new-task plus clear-top flags.
     */
    protected void forceStoreSelectionForWeeklyAd() {
        Intent intent = new Intent(this, LocusActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("loadFragment", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


    /**
     * Sets the layout, so it must come before every other view lookup; the help button is shown
     * only when the ad is not static.
     */
    private void setUiAssets() {
        setContentView(R.layout.activity_flyer);

        helpBtn = (ImageView) findViewById(R.id.icn_help);
        showHelpButton();
        helpBtn.setOnClickListener(this);

        actionBar = findViewById(R.id.include_nav_actionbar);
        Button centretxt = (Button) findViewById(R.id.imgBanner_list);
        centretxt.setVisibility(View.GONE);

        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        ImageView logobtn = (ImageView) findViewById(R.id.headerLogo);
        logobtn.setOnClickListener(this);
    }

    /**
     * Asks the model to mark the item with this id as deleted and, on a true result, decrements
     * the active-list count; errors are ignored.
     */
    private void removeFromShoppingList(String couponId) {
        mShoppingListModel.updateItemStatusToDelete(couponId).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            decrementActiveShoppingListItemsCount();
                            Log.e(SLTAG, "DBStatus updated to delete successfull");
                        } else {
                            Log.e(SLTAG, "DBStatus updated failed");
                        }
                    }
                });
    }

    /**
     * Adds the item on a new thread; on the main thread a true result flashes the toolbar icons
     * and logs success, while false or an error logs failure. "Add Special to List" is sent
     * immediately, before any result.
     */
    private void addToShoppingList(ShoppingListItem shoppingListItem) {
        mShoppingListModel.addSingleItemToActiveShoppingList(shoppingListItem)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        updateFlurry(false);

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            toggleCouponsAndShoppinglistIcons();
                            updateFlurry(true);
                        } else
                            updateFlurry(false);
                    }
                });
        FlurryAgent.onEvent("Add Special to List");
    }

    /**
     * Logs "Add to Shopping List" with Module, Status and an Action of Coupon or Ad taken from
     * itemIsCoupon at call time.
     */
    private void updateFlurry(boolean status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Module", "Weekly Ad");
        params.put("Status", status ? "Success" : "Failure");
        if (itemIsCoupon)
            params.put("Action", "Coupon");
        else
            params.put("Action", "Ad");

        FlurryAgent.logEvent("Add to Shopping List", params);

    }

    /**
     * Results and errors are ignored.
     */
    private void decrementActiveShoppingListItemsCount() {
        mShoppingListModel.decrementActiveShoppingListCount().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    /**
     * Rebuilds every badge from mClippings and replaces the flyer's whole badge set, so a removed
     * selection loses its badge. Entries that are not JSON or lack a geometry key are skipped.
     * Example: left 10, top 20, width 30, height 40 gives a badge from 10,20 to 40,60.
     */
    private void updateBadges() {
        List<FlyerView.BadgeAnnotation> badgeAnnotations = new ArrayList<>();

        for (String item : mClippings) {
            JSONObject selectedItem = null;
            try {
                selectedItem = new JSONObject(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (selectedItem != null) {
                try {
                    float left = (float) selectedItem.getDouble("left");
                    float top = (float) selectedItem.getDouble("top");
                    float width = (float) selectedItem.getDouble("width");
                    float height = (float) selectedItem.getDouble("height");

                    final RectF rect = new RectF(left, top, left + width, top + height);
                    final Drawable drawable = getResources().getDrawable(R.drawable.img_ad_circle);

                    FlyerView.BadgeAnnotation annotation = new FlyerView.BadgeAnnotation() {
                        @Override
                        public RectF getBadgeRect() {
                            return rect;
                        }

                        @Override
                        public Drawable getBadgeDrawable() {
                            return drawable;
                        }
                    };

                    badgeAnnotations.add(annotation);
                } catch (JSONException e) {

                }
            }
        }
        mFlyerView.setBadgeAnnotations(badgeAnnotations);
    }

    /**
     * Same rebuild as updateBadges, run after querySavedItemsInDB has refilled mClippings.
     */
    private void initializeBadges() {
        List<FlyerView.BadgeAnnotation> badgeAnnotations = new ArrayList<>();

        for (String item : mClippings) {
            JSONObject selectedItem = null;
            try {
                selectedItem = new JSONObject(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (selectedItem != null) {
                try {
                    float left = (float) selectedItem.getDouble("left");
                    float top = (float) selectedItem.getDouble("top");
                    float width = (float) selectedItem.getDouble("width");
                    float height = (float) selectedItem.getDouble("height");

                    final RectF rect = new RectF(left, top, left + width, top + height);
                    final Drawable drawable = getResources().getDrawable(R.drawable.img_ad_circle);

                    FlyerView.BadgeAnnotation annotation = new FlyerView.BadgeAnnotation() {
                        @Override
                        public RectF getBadgeRect() {
                            return rect;
                        }

                        @Override
                        public Drawable getBadgeDrawable() {
                            return drawable;
                        }
                    };

                    badgeAnnotations.add(annotation);
                } catch (JSONException e) {

                }
            }
        }
        mFlyerView.setBadgeAnnotations(badgeAnnotations);
    }

    /**
     * Each resume starts a full reload: coupons on card first, then flyer items and selections.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkCouponsOnCard();
    }

    /**
     * Does nothing for a flyerId of 0. Otherwise clears selections, points the view at the flyer
     * and refetches its items; mClippings is refilled later in querySavedItemsInDB.
     */
    private void getAndUpdateSelections() {
        int flyerId = getIntent().getIntExtra("flyerId", 0);
        Log.v(TAG, Integer.toString(flyerId));
        if (flyerId != 0) {
            String postalCode = getIntent().getStringExtra("postalCode");
            String accessToken = getIntent().getStringExtra("accessToken");
            if (mClippings.size() > 0) {
                mClippings.clear();
            }
            mFlyerView.setFlyerId(flyerId, postalCode, accessToken);
            setUpFlyer(flyerId, accessToken);
        }
    }

    /**
     * Fetches on a background thread and hands the array, or null on failure, to
     * querySavedItemsInDB on the main thread.
     */
    private void setUpFlyer(final int flyerId, final String accessToken) {
        new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONArray doInBackground(Void... params) {
                return fetchFlyerItems(flyerId, accessToken);
            }

            @Override
            protected void onPostExecute(JSONArray jsonItems) {
                querySavedItemsInDB(jsonItems);
            }
        }.execute();
    }

    /**
     * Null or empty input marks the ad as static, hides the help button and the progress view.
     * Otherwise it stores the items, registers a tap rectangle for each item with valid geometry,
     * then rebuilds mClippings from shopping-list rows and couponsOnCard and draws the badges.
     */
    private void querySavedItemsInDB(final JSONArray jsonItems) {
        if (jsonItems != null && jsonItems.length() != 0) {
            mFlyerItems = jsonItems;
            List<FlyerView.TapAnnotation> tapAnnotations = new ArrayList<>();
            for (int i = 0, n = mFlyerItems.length(); i < n; i++) {
                try {
                    JSONObject item = mFlyerItems.getJSONObject(i);
                    float left = (float) item.getDouble("left");
                    float top = (float) item.getDouble("top");
                    float width = (float) item.getDouble("width");
                    float height = (float) item.getDouble("height");
                    final RectF rect = new RectF(left, top, left + width, top + height);
                    FlyerView.TapAnnotation annotation = new MyTapAnnotation(rect, item);
                    tapAnnotations.add(annotation);
                } catch (JSONException e) {
                }
            }
            mFlyerView.setTapAnnotations(tapAnnotations);
            for (int i = 0, n = mFlyerItems.length(); i < n; i++) {
                try {
                    JSONObject jSonFlyer = mFlyerItems.getJSONObject(i);
                    // The id is escaped with sqlEscapeString before it goes into the query.
                    String Query = "select * from Active_Shopping_List_Items where " + ActiveShoppingListDatabase.FIELD.attributeId.name() + "=" + DatabaseUtils.sqlEscapeString(jSonFlyer.getString("id"));
                    if (cursorShoppingNew != null) {
                        cursorShoppingNew.close();
                    }
                    cursorShoppingNew = activeShoppingList.execSQL(Query);
                    if (cursorShoppingNew != null && cursorShoppingNew.getCount() > 0) {
                        Log.v(TAG, "cursorCount: " + cursorShoppingNew.getCount());
                        // The returned row's itemStatus decides below whether the selection
                        // survives.
                        String deleteFlag = cursorShoppingNew.getString(cursorShoppingNew.getColumnIndex(ActiveShoppingListDatabase.FIELD.itemStatus.name()));
                        Log.v(TAG, "deleteFlag: " + deleteFlag);
                        String jSonObject = jSonFlyer.toString();
                        String couponId = jSonFlyer.getString("sku");
                        // An item with a usable sku counts as selected only when couponsOnCard
                        // holds that sku; other items with a row are always selected.
                        if (couponId != null && !couponId.equalsIgnoreCase("null") && !couponId.equalsIgnoreCase("") && !couponId.contains("null")) {
                            Log.e(TAG, "Saved CouponId: " + couponId);

                            //this is coupon & check if on card true
                            if (couponsOnCard.contains(couponId)) {
                                mClippings.add(jSonObject);
                                Log.v(TAG, "Coupon on card, clipping added");

                            } else {
                                Log.v(TAG, "Coupon NOT on card, clipping removed");
                            }
                        } else {
                            mClippings.add(jSonObject);
                        }
                        // Example: "U-1" becomes "-1" and the selection just added is removed;
                        // "+1" or "U+1" keeps it.
                        deleteFlag = deleteFlag.replace("U", "");
                        try {
                            if (deleteFlag.equalsIgnoreCase("-1")) {
                                String stringJsonObject = jSonFlyer.toString();
                                if (mClippings.size() != 0) {
                                    mClippings.remove(stringJsonObject);
                                    Log.v(TAG, "Clipping Removed");
                                }
                            }
                        } catch (Exception e) {
                            Log.v(TAG, "Exception during clipping removal");
                            e.printStackTrace();
                        }

                    }
                    if (i == mFlyerItems.length()) {
                        cursorShoppingNew.close();
                        Log.v(TAG, "Cursor closed");
                    }
                } catch (Exception e) {

                }
            }
            // Badge errors are printed so the progress view is still hidden.
            try {
                initializeBadges();
            } catch (Exception e) {
                e.printStackTrace();
            }
            hideProgressView();
        } else {
            LocalDb.setIsStaticWeeklyAd(true);
            helpBtn.setVisibility(View.INVISIBLE);
            hideProgressView();
        }
    }

    /**
     * GETs the publication's products with the access token and a fixed display_type list. Only
     * HTTP 200 is read; another code, an I/O error or unparseable JSON returns null, which
     * querySavedItemsInDB treats as a static ad.
     */
    private JSONArray fetchFlyerItems(int flyerId, String accessToken) {
        JSONArray array = null;

        Uri.Builder builder = Uri.parse(IxvitoConstants.flippURL + "/flyerkit/v2.0/publication/" + flyerId + "/products").buildUpon();
        builder.appendQueryParameter("access_token", accessToken);
        builder.appendQueryParameter("display_type", "1,3,5,7,15,25");
        Uri uri = builder.build();
        Log.v(TAG, uri.toString());

        if (uri != null) {
            HttpURLConnection urlConnection = null;
            try {
                try {
                    URL url = new URL(uri.toString());

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Accept", "application/json");

                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        StringBuilder out = new StringBuilder();
                        // The body is read in 4096-character chunks until the stream ends.
                        char[] b = new char[4096];
                        int n;
                        try {
                            while ((n = in.read(b)) != -1) {
                                out.append(new String(b, 0, n));
                            }
                        } finally {
                            in.close();
                        }

                        array = new JSONArray(out.toString());
                    }
                } catch (IOException e) {
                }
            } catch (JSONException e) {
            } finally {
                // The connection is released whether or not reading succeeded.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return array;
    }


    @Override
    public void onBackPressed() {
        // Back goes through the same overlay-aware logic as the toolbar back button.
        backFunctionality();
    }

    /**
     * Not cancelable, so only the close button dismisses it; that button stores "firstrun" as
     * false so hideProgressView stops showing it.
     */
    private void showCardHelp() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getLayoutInflater().inflate(R.layout.coupon_help_dialog, null);

        Button btnCancel = (Button) view.findViewById(R.id.close_btn);
        dialog.setContentView(view);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // commit writes synchronously, so the flag is stored before the dialog closes.
                prefs.edit().putBoolean("firstrun", false).commit(); // writing boolean in preferences
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Shows the add variants of the toolbar icons and restores the plain ones after 1000 ms; the
     * coupons icon changes only when productId is set and not "null".
     */
    public void toggleCouponsAndShoppinglistIcons() {
        if ((productId != null) && (!productId.equals("null"))) {
            couponsBtn.setImageResource(R.drawable.icn_coupons_white_add_cub);
        }
        shoppingListBtn.setImageResource(R.drawable.icn_shopping_list_white_add_cub);

        long click_wait_time;
        click_wait_time = 1000;
        // The Handler binds to the calling thread, which is the main thread when
        // addToShoppingList's observer calls this.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                couponsBtn.setImageResource(R.drawable.icn_coupons_white);
                shoppingListBtn.setImageResource(R.drawable.icn_shopping_list_white);
            }
        }, click_wait_time);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "INSTANCE SAVED =" + outState.toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Releases the shared cursor and database and cancels the coupon download subscription.
        super.onDestroy();
        if (cursorShoppingNew != null)
            cursorShoppingNew.close();
        if (activeShoppingList != null)
            activeShoppingList.close();
        mCompositeSubscription.clear();
    }

    @Override
    public void finish() {
        // Puts mClippings in a fresh bundle under "clippings", the key onCreate reads, and passes
        // it to onSaveInstanceState before finishing.
        Bundle state = new Bundle();
        state.putSerializable("clippings", mClippings);
        onSaveInstanceState(state);
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Start an animation on the progress bar
     */
    public void initiateProgressBar() {
        fetchDataProgressBar.setIndeterminate(true);
        fetchProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Start the animation on the progressbar
     */
    public void startProgressAnimation() {
        // Shows the overlay, tints the indeterminate spinner white, then starts it.
        displayProgressView();
        fetchDataProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_IN);
        initiateProgressBar();
    }

    private void displayProgressView() {
        fetchProgressView.setVisibility(View.VISIBLE);
        darkOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner and overlay. On first run, for a non-static ad, the help dialog appears
     * unless the activity is finishing.
     */
    private void hideProgressView() {
        fetchProgressView.setVisibility(View.GONE);
        darkOverlay.setVisibility(View.GONE);
        if (prefs.getBoolean("firstrun", true) && !LocalDb.getIsStaticWeeklyAd()) {
            if(activityWeakReference != null && !activityWeakReference.get().isFinishing()){
                showCardHelp();// shows if first time..
            }
        }
    }

    /**
     * Writes Action and Status into the given map and returns that same map.
     */
    protected HashMap<String, String> buildWeeklyAdFlurryParams(HashMap<String, String> params, String actionString, String actionStatus) {
        params.put("Action", actionString);
        params.put("Status", actionStatus);
        return params;
    }

    /**
     * Parses with one pattern and prints with another, both in the default locale and time zone; a
     * parse failure is thrown to the caller.
     */
    public static String formatDate(String date, String initDateFormat, String endDateFormat)
            throws ParseException {

        Date initDate = new SimpleDateFormat(initDateFormat).parse(date);
        SimpleDateFormat formatter = new SimpleDateFormat(endDateFormat);
        String parsedDate = formatter.format(initDate);

        return parsedDate;
    }


    /**
     * Web source for coupons on card; runs only for a non-zero flyerId and clears the current
     * selections first.
     */
    private void checkCouponsOnCardByWeb() {
        int flyerId_ = getIntent().getIntExtra("flyerId", 0);
        Log.v(TAG, Integer.toString(flyerId_));
        if (flyerId_ != 0) {
            String postalCode = getIntent().getStringExtra("postalCode");
            String accessToken = getIntent().getStringExtra("accessToken");
            if (mClippings.size() > 0) {
                mClippings.clear();
            }
            mFlyerView.setFlyerId(flyerId_, postalCode, accessToken);

            new AsyncTask<Void, Void, Void>() {

                String url;
                private ArrayList<String> onCardIds;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    startProgressAnimation();

                    // With a stored non-empty card number the search URL includes banner, store
                    // and digitalId; otherwise the coupons-on-card URL for the store is used.
                    if ((LocalDb.getCardNumber() != null) && (!"".equals(LocalDb.getCardNumber()))) {
                        // only once you login you can go here
                        url = IxvitoConstants.url + getResources().getString(R.string.new_get_coupons);
                        url = url + IxvitoConstants.BANNER_ID + "/" + LocalDb.getStoreId() + "?digitalId="
                                + LocalDb.getCardNumber();
                        Log.v(TAG, "Loggedin URL" + url);
                    } else { // without loyalty card
                        Log.v(TAG, "No Loyalty Card");
                        url = IxvitoConstants.url + getResources().getString(R.string.url_coupons_on_card) + LocalDb.getStoreId();
                    }
                }


                @Override
                protected Void doInBackground(Void... params) {

                    // An I/O failure leaves resp null; the NullPointerException from resp.code()
                    // is caught below and onCardIds stays null.
                    Response resp = null;
                    try {
                        resp = ConnectionHelper.executeHttpsGetAuth(url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        int statusCode = resp.code();
                        HashMap<String, String> param = new HashMap<>();
                        param.put("Module", "Weekly Ad - Coupons");
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            param.put("Action", "Get Coupons");
                            param.put("Status", "Success");
                            JSONObject response = convertResponseToJsonObj(resp);
                            int couponCount = 0;
                            JSONArray couponlist = null;
                            try {
                                // totalMatches sets how many searchResults entries are read; an
                                // unparseable count stays 0 and no ids are read.
                                String count = response.getString("totalMatches");
                                Log.v(TAG, "Coupon Count =" + count);
                                try {
                                    couponCount = Integer.parseInt(count);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                couponlist = response.getJSONArray("searchResults");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ArrayList<NewCouponsPojo> coupons = new ArrayList<>();
                            onCardIds = new ArrayList<>();

                            if (couponCount > 0) {
                                getCouponIds(couponlist, couponCount, coupons);

                                int len = coupons.size();
                                Log.e(TAG, "Coupons size:" + len);
                                for (int index = 0; index < len; index++) {
                                    NewCouponsPojo coupon = coupons.get(index);
                                    Log.v(TAG, "Coupon Status" + coupon.isOnCard());
                                    if (coupon.isOnCard()) {
                                        //if on Card
                                        Log.v(TAG, "Coupon on Card: " + coupon.getCouponId());
                                        try {
                                            // Ids are cut to 11 characters and prefixed "cpn" to
                                            // match flyer sku values: a 14-character id keeps its
                                            // first 11, a 9-character id is kept whole.
                                            if (coupon.getCouponId().length() >= 11) {
                                                onCardIds.add("cpn" + coupon.getCouponId().substring(0, 11));
                                            } else if (coupon.getCouponId().length() < 11) {
                                                onCardIds.add("cpn" + coupon.getCouponId());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                Log.e(TAG, "CouponIDs:" + onCardIds.toString());
                            }
                        } else {
                            param.put("Action", "Get Coupons");
                            param.put("Status", "Failure");
                        }
                        FlurryAgent.logEvent("Download eCoupons", param);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } finally {
                        // The response body is closed on every path that produced a response.
                        if (resp != null && resp.body() != null) {
                            resp.body().close();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Cleared even after a failed request, so the next check reads the local
                    // database; couponsOnCard changes only when a 200 response produced a list.
                    newCouponsChangesPresent = false;
                    if (onCardIds != null) {
                        couponsOnCard = onCardIds;
                    }
                    getAndUpdateSelections();
                }
            }.execute();
        }
    }

    /**
     * Joins the body's lines without separators and parses them as one JSON object; read errors
     * are printed and invalid JSON returns null.
     */
    public JSONObject convertResponseToJsonObj(Response resp) {
        StringBuilder sb = null;
        try {
            InputStream is = resp.body().byteStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            sb = new StringBuilder();
            String temp;
            while ((temp = br.readLine()) != null) {
                sb = sb.append(temp);
            }
            br.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.v(TAG, sb.toString());

        JSONObject jsonResponse = null;
        try {
            jsonResponse = new JSONObject(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonResponse;
    }

    /**
     * Reads couponCount entries, taken from totalMatches rather than the array length; an index
     * past the end or a missing key throws JSONException and skips only that entry. onCard is true
     * only for the text "true", in any case, after commas are removed.
     */
    private void getCouponIds(JSONArray couponlist, int couponCount, ArrayList<NewCouponsPojo> coupons) {
        for (int i = 0; i < couponCount; i++) {
            try {
                final NewCouponsPojo couponsPojo = new NewCouponsPojo();
                final JSONObject coupon = couponlist.getJSONObject(i);
                couponsPojo.setCouponId(coupon.getString("couponId"));
                final boolean isOnCard = Boolean.parseBoolean(coupon.getString("onCard").replace(",", ""));
                couponsPojo.setOnCard(isOnCard);
                coupons.add(couponsPojo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the source: the local database normally, the web after a coupon was loaded to the
     * card. A store id of -1 sends the user to pick a store instead.
     */
    private void checkCouponsOnCard() {
        if (!newCouponsChangesPresent) {
            Log.e(TAG, "RETRIEVING COUPONS FROM LOCALDB");
            checkCouponsOnCardByLocalDB();
        } else {
            Log.e(TAG, "RETRIEVING COUPONS FROM WEB");
            Utils.addLogToFlurry("Weekly ad activity", "checkCouponsOnCard", "getCoupons", LocalDb.getStoreId());

            if (LocalDb.getStoreId() == -1) {
                forceStoreSelectionForWeeklyAd();
            } else {
                checkCouponsOnCardByWeb();
            }
        }
    }

    /**
     * Local source: reads coupon ids whose onCard is 'true' from COUPONS_DETAILS in the
     * background, normalises them to the sku form, then reloads selections.
     */
    private void checkCouponsOnCardByLocalDB() {
        new AsyncTask<Void, Void, Void>() {
            private ArrayList<String> onCardIds;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                int flyerId_ = getIntent().getIntExtra("flyerId", 0);
                Log.v(TAG, Integer.toString(flyerId_));
                // For a flyerId of 0 nothing is cleared, no spinner is shown, and
                // getAndUpdateSelections later does nothing.
                if (flyerId_ != 0) {
                    String postalCode = getIntent().getStringExtra("postalCode");
                    String accessToken = getIntent().getStringExtra("accessToken");
                    if (mClippings.size() > 0) {
                        mClippings.clear();
                    }
                    mFlyerView.setFlyerId(flyerId_, postalCode, accessToken);
                    startProgressAnimation();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                Cursor onCardCursor;
                int couponId;
                CouponDatabase couponDatabase = new CouponDatabase(WeeklyAdActivity.this);
                try {
                    String onCardQuery = "Select " + CouponDatabase.FIELD.couponId + " from COUPONS_DETAILS where "
                            + CouponDatabase.FIELD.onCard.name() + " ='" + "true" + "'";
                    onCardCursor = couponDatabase.execSQL(onCardQuery);
                    // The ids are collected here and handed to couponsOnCard on the main thread,
                    // where querySavedItemsInDB reads them.
                    onCardIds = new ArrayList<>();
                    for (Cursor onCard : CursorUtils.iterate(onCardCursor)) {
                        couponId = onCard.getColumnIndex(CouponDatabase.FIELD.couponId.name());
                        try {
                            // Same cut as the web path: "cpn" plus at most the first 11
                            // characters.
                            if (onCard.getString(couponId).length() >= 11) {
                                onCardIds.add("cpn" + onCard.getString(couponId).substring(0, 11));
                            } else if (onCard.getString(couponId).length() < 11) {
                                onCardIds.add("cpn" + onCard.getString(couponId));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The database is closed after the loop whether or not the query failed.
                couponDatabase.close();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // If the query threw before onCardIds was created, couponsOnCard keeps its earlier
                // value.
                if (onCardIds != null) {
                    couponsOnCard = onCardIds;
                }
                getAndUpdateSelections();
            }
        }.execute();
    }

    /**
     * Marks coupon details as the active overlay so Back returns to the coupons list, stores
     * calledFrom for that list, and hides both coupon icons.
     */
    public void changeIcons(String calledFrom) {
        calledFromString = calledFrom;
        activeCouponInstance = new CouponDetailsFragment();
        ImageView couponsBtn = (ImageView) findViewById(R.id.icn_coupons);
        couponsBtn.setVisibility(View.GONE);
        ImageView selectedCouponsBtn = (ImageView) findViewById(R.id.icn_coupons_selected);
        selectedCouponsBtn.setVisibility(View.GONE);
    }


    /**
     * Replaces the coupon container's contents with a new CouponsFragment carrying
     * calledFromString, on the back stack, and makes it the active overlay.
     */
    public void replaceFrag() {
        Fragment fragment = new CouponsFragment();
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putBoolean("weeklyAdFragment", true);
        fragmentBundle.putString("navigatedFrom", "weeklyad");
        fragmentBundle.putString("settings", calledFromString);
        fragment.setArguments(fragmentBundle);
        activeCouponInstance = fragment;
        FragmentManager mFragmentManager = getSupportFragmentManager();
        mFragmentManager.findFragmentById(R.id.fragment_container);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.coupon_fragment_container, fragment, "CouponsFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Back depends on the type of activeCouponInstance: coupons closes the overlay and resets to a
     * plain Fragment so the next Back finishes; coupon details returns to the coupons list; the
     * list screens pop the back stack; anything else finishes.
     */
    public void backFunctionality() {
        if (activeCouponInstance instanceof CouponsFragment) {
            couponsBtn.setVisibility(View.VISIBLE);
            selectedCouponsBtn.setVisibility(View.INVISIBLE);
            showHelpButton();
            closeTabFragment(activeCouponInstance);
            activeCouponInstance = new Fragment();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else if (activeCouponInstance instanceof CouponDetailsFragment) {
            helpBtn.setVisibility(View.INVISIBLE);
            couponsBtn.setVisibility(View.INVISIBLE);
            selectedCouponsBtn.setVisibility(View.VISIBLE);
            replaceFrag();
        } else if (activeCouponInstance instanceof AllListsFragment) {
            // The framework's handling pops the back stack, or finishes when it is empty; the new
            // ShoppingListItemsFragment only records which branch the next Back takes.
            super.onBackPressed();
            activeCouponInstance = new ShoppingListItemsFragment();
        } else if (activeCouponInstance instanceof ShoppingListItemsFragment) {
            super.onBackPressed();
            // After the pop, the fragment then in fragment_container is removed too, and the
            // overlay recorded when the list opened becomes active again.
            removeShoppingListFragment();
            activeCouponInstance = activeShopListInstance;
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    private void showHelpButton() {
        // Static ads never show the help button.
        if (!LocalDb.getIsStaticWeeklyAd())
            helpBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the card coupon id from a flyer sku and its valid_to date. The first three characters
     * of productId are dropped, and a shorter productId contributes nothing. The yyyy-MM-dd date
     * is rewritten as MMddyyyy with the dashes removed and appended to the result. If the date
     * cannot be parsed, the suffix is the single character "0". For example, a sku "cpnABC" with
     * an unparseable date gives "ABC0".
     */
    protected String generateCouponId(String productId, String validTo) {
        String simpleDate = "0";
        try {
            SimpleDateFormat preFormatter = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date fromDate = preFormatter.parse(validTo);
            SimpleDateFormat postFormatter = new SimpleDateFormat("MM-dd-yyyy");
            simpleDate = postFormatter.format(fromDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (productId.length() < 3 ? "" : productId.substring(3)) + simpleDate.replace("-", "");
    }


    /**
     * Shows a fragment over the flyer in nav_item_fragment_container with flip animations on the
     * back stack; a null URL leaves it without arguments.
     */
    private void launchNavigationItemFragment(Fragment fragment, String loadUrl) {
        if (loadUrl != null) {
            Bundle link = new Bundle();
            link.putBoolean("navFromCarousel", false);
            link.putString("link", loadUrl);
            fragment.setArguments(link);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.flip_from_middle, R.anim.flip_to_middle, R.anim.flip_from_middle, R.anim.flip_to_middle);
        fragmentTransaction.add(R.id.nav_item_fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
