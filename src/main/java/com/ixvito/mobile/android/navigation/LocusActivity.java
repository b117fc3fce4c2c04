/*
 * Hosts the app's main screen: one content container (nav_item_fragment_container) whose fragment
 * is swapped as the user moves around, and a side menu in nav_fragment_container that is revealed
 * by sliding, shrinking and tilting the content view aside. launchInitialFragment reads the
 * "loadFragment" intent extra to pick the first screen. Menu taps run onMenuTouch, which opens the
 * drawer through animateFragmentOut. A later row, background or logo tap runs animateFragmentIn
 * and then startInBoundAnimation, whose end listener replaces the content only when
 * selectedFragment differs from currentFragment. Startup prompts, a background store refresh, an
 * app version check and a privacy/terms re-acceptance popup run from the lifecycle callbacks.
 */
package com.ixvito.mobile.android.navigation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.aisle411.StoreDetailsUpdate;
import com.ixvito.mobile.android.aisle411.StoreLocatorAisle411Activity;
import com.ixvito.mobile.android.contactInformation.MyAccountContactInformationReskin;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.StoreDB;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment;
import com.ixvito.mobile.android.feature.coupons.view.CouponsListener;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;
import com.ixvito.mobile.android.fragments.AddPharmacyFragment;
import com.ixvito.mobile.android.fragments.ContactUsFragment;
import com.ixvito.mobile.android.fragments.FaqQuestionsFragment;
import com.ixvito.mobile.android.fragments.MyAccountFragment;
import com.ixvito.mobile.android.fragments.MyRewardsFragment;
import com.ixvito.mobile.android.fragments.PrivacyFragment;
import com.ixvito.mobile.android.fragments.RefillPrescriptionsPickUpFragment;
import com.ixvito.mobile.android.fragments.RewardsProgramFragment;
import com.ixvito.mobile.android.fragments.SelectStoreFragment;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsFragment;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsSearchFragment;
import com.ixvito.mobile.android.fragments.TermsofUseFragment;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.landingPageFragments.LandingPageBaseActivity;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragment;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragmentLoggedOut;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.model.Stores;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.OnListItemSelectedListener;
import com.ixvito.mobile.android.viewcontrollers.SplashScreenActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdFragment;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.jsoup.Jsoup;

/**
 * Implements the menu, logo, background, list and coupons listener interfaces, so the side menu
 * and child fragments drive navigation by calling back into this activity.
 */
public class LocusActivity extends LandingPageBaseActivity implements OnListItemSelectedListener, OnMenuButtonTouchListener, LogoBtnTouchListener, OnBackGroundTouchListener, Serializable, CouponsListener {


    public static final String URI_EXTRA = "uri";
    /**
     * Passed as the fragment tag whenever a coupons screen is placed in the content container, so
     * it can be looked up by tag later; the store picker shown instead when no store is set gets
     * no tag.
     */
    public static final String COUPONS_FRAGMENT_TAG = "CouponsFragment";
    /**
     * Tag given to the shopping list fragment by both launchInitialFragment and animateFragmentIn,
     * so the two entry paths register it under the same name.
     */
    public static final String SHOPPING_LIST_FRAGMENT_TAG = "ShoppingListFragment";
    /**
     * Side menu instance built by launchNavigationFragment. It stays null until the drawer is
     * first opened, which is why onMenuTouch checks it before highlighting a row.
     */
    NavigationFragment navigationFragment;
    /**
     * Static and shared across instances; while true, checkPhoneNoCondition skips the phone number
     * prompt.
     */
    public static boolean newSignUp = false;
    //  set to true for first time
    public static boolean LOADER_FINISH = true;
    /**
     * Request code for a coupon filter screen; onActivityResult answers a RESULT_OK by telling the
     * visible CouponsFragment to apply the filter.
     */
    public static final int COUPONS_FILTER_REQUEST_CODE = 1;
    /**
     * Request code used by forceStoreSelection; a RESULT_OK refreshes the coupons in the visible
     * CouponsFragment.
     */
    public static final int FORCE_STORE_REQUEST_CODE = 2;
    Fragment activeFragment;
    /**
     * Menu index of the screen that was showing when the drawer opened, set by onMenuTouch. At the
     * end of the inbound animation it is compared with selectedFragment to decide whether a new
     * fragment is needed.
     */
    private int currentFragment;
    /**
     * Set true when the outbound listener is built and false when the inbound animation ends;
     * onBackPressed uses it to close the menu instead of popping the back stack.
     */
    private boolean drawerIsOpen;
    int offSetX;
    /**
     * Menu index the user chose while the drawer was open; set by onListItemSelected,
     * onBackGroundTouch, onLogoIconTouch and onBackPressed before the content animates back in.
     */
    private int selectedFragment;
    /**
     * Gates the deferred back-stack pop in onBackPressed.
     */
    private boolean popBackStack = true;
    private ProgressDialog dialog;
    String TAG = "LOCUS ACTIVITY: ";
    /**
     * Turns the fetched store list into the message vector that getStoresTask writes to the store
     * database.
     */
    StoreDetailsUpdate storeDetailsUpdate = new StoreDetailsUpdate();
    /**
     * Privacy/terms dialog, kept in a field so checkToShowPopUp can dismiss a showing copy before
     * building another one.
     */
    private Dialog popupDialog;
    /**
     * Worked out by showPrivacyTermsUpdatedPopup and read again by the popup's OK button, which
     * clears it once the new version is accepted.
     */
    boolean privacyUpdated;
    boolean termsUpdated;
    /**
     * Set when a popup link opens the terms or privacy page, so the popup check run from onResume
     * does not cover that page again; onBackPressed clears it.
     */
    boolean fromPopup;

    /**
     * Registered in onStart and unregistered in onStop, so it only reacts while the activity is
     * started; the action name is compared without regard to case.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("versionUpdate".equalsIgnoreCase(intent.getAction())) {
                checkToShowPopUp();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs the startup steps in order: storage permission check, phone number prompt,
        // notification prompt, layout, then the background store refresh.
        super.onCreate(savedInstanceState);
        PermissionHandler.checkStoragePermission(this);
        checkPhoneNoCondition();
        checkNotificationsStatus();
        Utils.printSHA(this);
        overridePendingTransition(R.anim.anim_static, R.anim.exit_to_bottom);
        // The layout must be in place before any fragment transaction targets its containers.
        setContentViewAsset();
        // Fetches stores off the main thread; nothing here waits for it to finish.
        getStoresTask();
        LOADER_FINISH = true;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent reads, such as those in launchInitialFragment and
        // onRequestPermissionsResult, then see the new extras rather than the ones from the first
        // launch.
        setIntent(intent); // This is required in order to retain the key/value pairs on the intent
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COUPONS_FILTER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.nav_item_fragment_container);
                    if (fragment instanceof CouponsFragment) {
                        CouponsFragment couponsFragment = (CouponsFragment) fragment;
                        couponsFragment.onCouponFilterSelected();
                    }
                }
                break;
            case FORCE_STORE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.nav_item_fragment_container);
                    if (fragment instanceof CouponsFragment) {
                        CouponsFragment couponsFragment = (CouponsFragment) fragment;
                        couponsFragment.refreshCoupons();
                    }
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void forceStoreSelection(boolean productScanner) {
        Intent mCouponsIntent = new Intent(this, LocusActivity.class);
        mCouponsIntent.putExtra("loadFragment", 20);
        startActivityForResult(mCouponsIntent, FORCE_STORE_REQUEST_CODE);
    }


    /**
     * True when the intent carries no weekly ad deeplink, when the fragment to show is the store
     * picker, or when external storage write permission is granted. For example, with the deeplink
     * present, a store already chosen (so a WeeklyAdFragment) and the permission not yet granted,
     * it returns false and case 1 holds off the launch.
     */
    private boolean isPermissionGrantedForDeeplink(Fragment fragment) {
        return !(getIntent().hasExtra("Deeplink_Key_WeeklyAd")) || (fragment instanceof SelectStoreFragment
                || (getIntent().hasExtra("Deeplink_Key_WeeklyAd") && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));
    }

    @Override
    protected void launchInitialFragment() {
        // A missing extra gives 0, which has no case of its own and falls to the default landing
        // page branch.
        int frag = getIntent().getIntExtra("loadFragment", 0);
        if (getIntent().getExtras() != null) {
            Log.v(TAG, "Intent content:" + getIntent().getIntExtra("loadFragment", 0));
        }
        HashMap<String, String> params = new HashMap<String, String>();
        switch (frag) {
            case 1:
                Fragment fragment;
                Bundle b = new Bundle();
                // A stored id of -1 means no store has been chosen, so the store picker is shown
                // in place of the weekly ad.
                if (LocalDb.getStoreId() != -1) {
                    fragment = new WeeklyAdFragment();
                } else {
                    fragment = new SelectStoreFragment();
                    b.putString("CurrentFragment", "1");
                }
                // The deeplink value is copied into the arguments whichever fragment was chosen,
                // with 0 when the extra is absent.
                b.putInt("Deeplink_Key_WeeklyAd", getIntent().getIntExtra("Deeplink_Key_WeeklyAd", 0));
                fragment.setArguments(b);
                // When the permission is still pending, nothing is launched and the extras are
                // kept, so onRequestPermissionsResult can still find Deeplink_Key_WeeklyAd and
                // show the weekly ad.
                if (isPermissionGrantedForDeeplink(fragment)) {
                    launchNewFragment(fragment);
                    getIntent().removeExtra("loadFragment");
                    getIntent().removeExtra("Deeplink_Key_WeeklyAd");
                }
                Log.v(TAG, "Fragment1 launched initially");
                break;
            case 2:
                // Stays null for the store picker, so only a real coupons screen is registered
                // under COUPONS_FRAGMENT_TAG.
                String fragmentTag = null;
                if (LocalDb.getStoreId() != -1) {
                    fragment = new CouponsFragment();
                    fragmentTag = COUPONS_FRAGMENT_TAG;
                } else {
                    fragment = new SelectStoreFragment();
                }
                Bundle args = new Bundle();
                // The coupon id is copied into the arguments before being removed, so later reads
                // of this intent no longer see it.
                args.putString("couponId", getIntent().getStringExtra("couponId"));
                getIntent().removeExtra("couponId");
                fragment.setArguments(args);
                launchNewFragment(fragment, fragmentTag);
                break;
            case 3:
                // My Rewards account
                if (LocalDb.isLoggedIn()) {
                    // Banners without loyalty card support go straight to rewards; otherwise a
                    // preference of "UNASKED" sends the user to the card preference screen first.
                    if (!LocalDb.isBannerSupportLoyaltyCard()) {
                        fragment = new MyRewardsFragment();
                        launchNewFragment(fragment);
                        Log.v(TAG, "Fragment3 launched initially");
                        getIntent().removeExtra("loadFragment");
                    } else {
                        //if user haven't taken action on Express Card Sign Up Option then calling SignUpCardPrefActivity on navigation of Rewards from Side Nav.
                        if (LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("UNASKED")) {
                            Intent myAccountIntent = new Intent(this, SignUpCardPrefActivity.class);
                            myAccountIntent.putExtra("navigatedFrom", "fromNavScreen");
                            startActivity(myAccountIntent);
                        } else {
                            fragment = new MyRewardsFragment();
                            launchNewFragment(fragment);
                            params.put("Action", "Rewards");
                            // Logged as a timed event; animateFragmentOut ends it when the user
                            // next opens the menu.
                            FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                        }
                    }
                } else {
                    // A logged-out user is sent to sign in, and no fragment is placed in the
                    // container by this branch.
                    Intent i = new Intent(this, SignInActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
                    params.put("Module", "Rewards");
                    FlurryAgent.logEvent("Sign In - Go to Sign In Screen", params);
                }
                break;
            case 5:
                //Order Online
                Intent onlineIntent = new Intent(Intent.ACTION_VIEW);
                onlineIntent.setData(Uri.parse(getString(R.string.instacart_link)));
                String title = "Open URL with";
                Intent chooser = Intent.createChooser(onlineIntent, title);
                startActivity(chooser);
                FlurryAgent.logEvent("Menu - Order Online");
                break;
            case 6:
                // Shopping List
                fragment = new ShoppingListItemsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("settings", "back");
                fragment.setArguments(bundle);
                launchNewFragment(fragment, SHOPPING_LIST_FRAGMENT_TAG);
                getIntent().removeExtra("loadFragment");
                break;
            case 8:
                // Prescription Pick Up
                fragment = new RefillPrescriptionsPickUpFragment();
                // The whole intent extras bundle, loadFragment included, becomes the fragment's
                // arguments.
                Bundle pharmBundle = getIntent().getExtras();
                fragment.setArguments(pharmBundle);
                launchNewFragment(fragment);
                getIntent().removeExtra("loadFragment");
                break;
            case 10:
                fragment = new StoreLocatorDetailsSearchFragment();
                launchNewFragment(fragment);
                getIntent().removeExtra("loadFragment");
                // The params map is still empty here, so the event is logged without an Action
                // value.
                FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                break;
            case 11:
                Bundle b1 = new Bundle();
                // With a saved store the store details page opens; otherwise the search page opens
                // with currentFragment 11 in its arguments.
                if (LocalDb.getStoreId() != -1) {
                    fragment = new StoreLocatorDetailsFragment();
                } else {
                    fragment = new StoreLocatorDetailsSearchFragment();
                    b1.putInt("currentFragment", 11);
                    fragment.setArguments(b1);
                }
                launchNewFragment(fragment);
                getIntent().removeExtra("loadFragment");
                break;
            case 13:
                // Logged in users get the account page; others are sent to sign in. In both cases
                // the loadFragment extra is removed afterwards.
                if (LocalDb.isLoggedIn()) {
                    fragment = new MyAccountFragment();
                    launchNewFragment(fragment);
                } else {
                    Intent intent = new Intent(this, SignInActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
                    params.put("Module", "My Account");
                    FlurryAgent.logEvent("Sign In - Go to Sign In Screen", params);
                }

                getIntent().removeExtra("loadFragment");
                break;
            case 18:
                fragment = new PrivacyFragment();
                launchNewFragment(fragment);
                getIntent().removeExtra("loadFragment");
                break;
            case 19:
                // Terms of Use
                fragment = new TermsofUseFragment();
                launchNewFragment(fragment);
                getIntent().removeExtra("loadFragment");
                break;

            case 20:
                // Reached through forceStoreSelection; the navfrom and forceStore flags go to the
                // store picker as arguments.
                fragment = new SelectStoreFragment();
                Bundle forceStorebundle = new Bundle();
                forceStorebundle.putBoolean("navfrom", true);
                forceStorebundle.putBoolean("forceStore", true);
                fragment.setArguments(forceStorebundle);
                launchNewFragment(fragment);
                break;

            default:
                // Covers 0 and any number without its own case, for example 4, 7 or 9; the landing
                // page variant follows the login state.
                if (LocalDb.isLoggedIn()) {
                    fragment = new LandingPageFragment();
                } else {
                    fragment = new LandingPageFragmentLoggedOut();
                }
                Log.v(TAG, "default Fragment launched initially");
                launchNewFragment(fragment);
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 2 and 4 share one branch that resumes a deferred weekly ad deeplink; grantResults
        // are not inspected here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 2:
            case 4:

                mFragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                Fragment activeFragment = mFragmentManager.findFragmentById(R.id.nav_item_fragment_container);
                // Acts only if the deeplink extra survived launchInitialFragment and the container
                // is not showing the store picker, which handles the deeplink itself.
                if (getIntent().hasExtra("Deeplink_Key_WeeklyAd") && !(activeFragment instanceof SelectStoreFragment)) {
                    Bundle b = new Bundle();
                    Fragment fragment;
                    fragment = new WeeklyAdFragment();
                    b.putInt("Deeplink_Key_WeeklyAd", getIntent().getIntExtra("Deeplink_Key_WeeklyAd", 0));
                    fragment.setArguments(b);
                    if (activeFragment != null) {
                        // Replace when the container already holds a fragment, add when it is
                        // empty, the same rule launchNewFragment follows.
                        fragmentTransaction.replace(R.id.nav_item_fragment_container, fragment, null);
                    } else {
                        fragmentTransaction.add(R.id.nav_item_fragment_container, fragment, null);
                    }
                    fragmentTransaction.setCustomAnimations(R.anim.enter_in_from_bottom, R.anim.exit_to_bottom);
                    if (!(fragment instanceof SelectStoreFragment) || (fragment.getArguments() == null || !fragment.getArguments().containsKey("Deeplink_Key_WeeklyAd"))) {
                        fragmentTransaction.addToBackStack(null);
                    }
                    // A permission result can arrive around a saved instance state, and
                    // commitAllowingStateLoss avoids the exception that commit would throw at that
                    // point.
                    fragmentTransaction.commitAllowingStateLoss();
                    // Both extras are removed so a second permission result does not show the
                    // weekly ad again.
                    getIntent().removeExtra("loadFragment");
                    getIntent().removeExtra("Deeplink_Key_WeeklyAd");
                }
                break;

        }
    }

    @Override
    protected void setContentViewAsset() {
        // This layout has to provide both containers the transactions here target,
        // nav_item_fragment_container and nav_fragment_container.
        setContentView(R.layout.locus_activity_layout);
    }

    // Launch and open a new Fragment
    protected void launchNewFragment(Fragment fragment) {
        //Pass Tag as null.
        launchNewFragment(fragment, null);
    }

    /**
     * Always pushes a back stack entry except for the deeplink store picker. The transaction uses
     * commit, so it has to run before the activity saves its state, or the fragment manager
     * throws.
     */
    protected void launchNewFragment(Fragment fragment, String fragmentTag) {
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Looked up from the manager, not taken from the activeFragment field, which may still
        // point to a fragment that was removed earlier.
        Fragment activeFragment = mFragmentManager.findFragmentById(R.id.nav_item_fragment_container);
        if (activeFragment != null) {
            fragmentTransaction.replace(R.id.nav_item_fragment_container, fragment, fragmentTag);
        } else {
            fragmentTransaction.add(R.id.nav_item_fragment_container, fragment, fragmentTag);
        }
        fragmentTransaction.setCustomAnimations(R.anim.enter_in_from_bottom, R.anim.exit_to_bottom);
        // A store picker opened from a weekly ad deeplink is kept off the back stack
        if (!(fragment instanceof SelectStoreFragment) || (fragment.getArguments() == null || !fragment.getArguments().containsKey("Deeplink_Key_WeeklyAd"))) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    // Launch and open the Fragment that contains the navigation options
    private void launchNavigationFragment() {
        // The menu variant follows the login state at the moment the drawer opens.
        if (LocalDb.isLoggedIn()) {
            navigationFragment = new NavigationFragment();
            Log.v("LOCUS ACTIVITY", "NAVIGATION FRAGMENT USER SIGNED IN");
        } else {
            Log.v("LOCUS ACTIVITY", "NAVIGATION FRAGMENT SET NOT SIGNED IN");
            navigationFragment = new NavigationFragmentLoggedOut();
        }
        // Uses mFragmentManager as set by an earlier launchNewFragment or permission callback, so
        // the content must have been launched before the drawer first opens.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.nav_fragment_container, navigationFragment);
        fragmentTransaction.setCustomAnimations(R.anim.pan_out_to_right, 0);
        // Added to the back stack, so a back press can pop the menu like any other entry.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    // A Child layout has been touched, so animate the child out and open the menu
    @Override
    public void onMenuTouch(Integer currentFragment) {
        // Landing page tabs are marked closed before the content slides away. An index of 0 clears
        // the menu highlight; any other index highlights that row, but only once the menu exists.
        closeAnyTabOpen();
        this.currentFragment = currentFragment;
        animateFragmentOut();
        if (currentFragment != 0) {
            if (navigationFragment != null) {
                navigationFragment.setSelectedListItemBackground(currentFragment);
            }
        } else {
            if (navigationFragment != null) {
                navigationFragment.clearSelectedChoice();
            }
        }
    }

    // Animate the active fragment out and open the menu
    private void animateFragmentOut() {
        // Needs a fragment with a created view in the content container, because its view is
        // animated directly.
        setActiveFragment();
        // Closes the timed navigation event begun when the current section was opened.
        FlurryAgent.endTimedEvent("Navigation - Go To Section");
        View myView = activeFragment.getView();
        // The view slides right by 68% of its width, leaving about a third visible; for a 1080 px
        // wide view that is 1080 - 345.6 = 734.4, cast to 734.
        int TranX = (int) (myView.getWidth() - (myView.getWidth() * 0.32f));
        Animator.AnimatorListener listener = getAnimatorOutListener(TranX);
        ObjectAnimator rotateY = ObjectAnimator.ofFloat(myView, "rotationY", -10f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(myView, "scaleX", 0.9f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(myView, "scaleY", 0.9f);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(myView, "translationX", TranX);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotateY, scaleX, scaleY, translateX);
        // With the overshoot interpolator the view passes its end values slightly and then settles
        // back.
        animatorSet.setInterpolator(new OvershootInterpolator());
        playAnimation(listener, animatorSet);
    }

    private void callCloseDialog() {
        // Only the dialog field is dismissed, and only when it has been set.
        if (dialog != null)
            dialog.dismiss();
    }

    // Animate the fragment in
    private void animateFragmentIn(int selectedFragment) {
        // Maps a menu index to a destination. Branches that start another activity (sign in, card
        // preference, the order online chooser, case 7) skip the inbound animation, so
        // drawerIsOpen stays true behind them. Indices with no case, such as 4, 9, 12 or 14, do
        // nothing.
        LOADER_FINISH = true;
        HashMap<String, String> params = new HashMap<String, String>();
        switch (selectedFragment) {
            case 0:
                // Launch the Landing Page
                Fragment fragment;
                if (LocalDb.isLoggedIn()) {
                    fragment = new LandingPageFragment();
                } else {
                    fragment = new LandingPageFragmentLoggedOut();
                }
                startInBoundAnimation(fragment);
                params.put("Action", "Home");
                FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                break;
            case 1:
                // Open Weekly Ad page
                if (LocalDb.getStoreId() != -1) {
                    fragment = new WeeklyAdFragment();
                    if (!fragment.isAdded() && !fragment.isVisible()) {
                        startInBoundAnimation(fragment);
                    }
                } else {
                    fragment = new SelectStoreFragment();
                    Bundle weeklyAdSetting = new Bundle();
                    weeklyAdSetting.putString("CurrentFragment", "1");
                    fragment.setArguments(weeklyAdSetting);
                    startInBoundAnimation(fragment);
                }
                params.put("Action", "Weekly Ad");
                FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                break;
            case 2:
                // Open Coupons Page
                if (LocalDb.getStoreId() != -1) {
                    fragment = new CouponsFragment();
                    // Tagged the same way as in launchInitialFragment, so a coupons screen reached
                    // from either path has the same tag.
                    startInBoundAnimation(fragment, COUPONS_FRAGMENT_TAG);
                } else {
                    fragment = new SelectStoreFragment();
                    startInBoundAnimation(fragment);
                }
                params.put("Action", "Coupons");
                FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                break;
            case 3:
                // My Rewards account
                if (LocalDb.isLoggedIn()) {
                    if (!LocalDb.isBannerSupportLoyaltyCard()) {
                        fragment = new MyRewardsFragment();
                        startInBoundAnimation(fragment);
                        params.put("Action", "Rewards");
                        FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                    } else {
                        //if user haven't taken action on Express Card Sign Up Option then calling SignUpCardPrefActivity on navigation of Rewards from Side Nav.
                        if (LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("UNASKED")) {
                            Intent myAccountIntent = new Intent(this, SignUpCardPrefActivity.class);
                            myAccountIntent.putExtra("navigatedFrom", "fromNavScreen");
                            startActivity(myAccountIntent);
                        } else {
                            fragment = new MyRewardsFragment();
                            startInBoundAnimation(fragment);
                            params.put("Action", "Rewards");
                            FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                        }
                    }
                } else {
                    Intent i = new Intent(this, SignInActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
                    params.put("Module", "Rewards");
                    FlurryAgent.logEvent("Sign In - Go to Sign In Screen", params);
                }
                break;
            //Order Online
            case 5:
                Intent instacart_intent = new Intent(Intent.ACTION_VIEW);
                instacart_intent.setData(Uri.parse(getString(R.string.instacart_link)));
                String title = "Open URL with";
                Intent chooser = Intent.createChooser(instacart_intent, title);
                startActivity(chooser);
                FlurryAgent.logEvent("Menu - Order Online");
                break;
            case 6:
                // Shopping List
                fragment = new ShoppingListItemsFragment();
                startInBoundAnimation(fragment, SHOPPING_LIST_FRAGMENT_TAG);
                params.put("Action", "Shopping List");
                FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                break;
            case 7:
                // Product Locator: the aisle411 store map, where the store to search is picked
                startActivity(new Intent(this, StoreLocatorAisle411Activity.class));
                break;
            case 8:
                // Prescription Pick Up
                fragment = new AddPharmacyFragment();
                startInBoundAnimation(fragment);
                params.put("Action", "Prescription Refill");
                FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                break;
            case 10:
                // Store Locator page
                fragment = new StoreLocatorDetailsSearchFragment();
                Bundle b = new Bundle();
                // The search page is told which menu entry opened it: 10 here, 11 when My Store
                // falls back to search.
                b.putInt("currentFragment", 10);
                fragment.setArguments(b);
                startInBoundAnimation(fragment);
                params.put("Action", "Store Locator");
                FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                break;
            case 11:
                // My Store
                if (LocalDb.getStoreId() != -1) {
                    fragment = new StoreLocatorDetailsFragment();
                    startInBoundAnimation(fragment);
                    params.put("Action", "My Store");
                    FlurryAgent.logEvent("Navigation - Go To Section", params, true);

                } else {
                    fragment = new StoreLocatorDetailsSearchFragment();
                    Bundle b1 = new Bundle();
                    b1.putInt("currentFragment", 11);
                    fragment.setArguments(b1);
                    startInBoundAnimation(fragment);
                    params.put("Action", "Store Locator");
                    FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                }
                break;
            case 13:
                // My Account
                if (LocalDb.isLoggedIn()) {
                    fragment = new MyAccountFragment();
                    startInBoundAnimation(fragment);
                    params.put("Action", "My Account");
                    FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                } else {
                    Intent intent = new Intent(this, SignInActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
                    params.put("Module", "My Account");
                    FlurryAgent.logEvent("Sign In - Go to Sign In Screen", params);
                }
                break;
            case 15:
                // FAQ's page
                fragment = new FaqQuestionsFragment();
                startInBoundAnimation(fragment);
                params.put("Action", "FAQ's");
                FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                break;
            case 16:
                // Contact Us page
                fragment = new ContactUsFragment();
                startInBoundAnimation(fragment);
                params.put("Action", "Contact US");
                FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                break;
            case 17:
                // Join-Rewards page
                fragment = new RewardsProgramFragment();
                startInBoundAnimation(fragment);
                params.put("Action", "Rewards Program Details");
                FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                break;
            case 18:
                // Privacy Policy page
                fragment = new PrivacyFragment();
                startInBoundAnimation(fragment);
                params.put("Action", "Privacy Policy");
                FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                break;
            case 19:
                // Terms of Use page
                fragment = new TermsofUseFragment();
                startInBoundAnimation(fragment);
                params.put("Action", "Terms of Use");
                FlurryAgent.logEvent("Navigation - Go To Section", params, true);
                break;
        }
    }

    // Animate the new fragment into view
    private void startInBoundAnimation(Fragment fragment) {
        // Called with a null fragment from onBackPressed; that is harmless because the listener
        // only launches when the selected and current indices differ.
        startInBoundAnimation(fragment, null);
    }

    private void startInBoundAnimation(Fragment fragment, String fragmentTag) {
        Log.d("InBOUNDANIMATION", " :INITATED");
        setActiveFragment();
        // Animates the current content view back from its drawer-open pose; the new fragment is
        // swapped in only after this animation ends.
        View myView = activeFragment.getView();

        // Reverses animateFragmentOut: rotation from -10 to 0, scale back to 1 and translation
        // back to 0, with an anticipate interpolator that pulls back briefly before moving.
        ObjectAnimator rotateY = ObjectAnimator.ofFloat(myView, "rotationY", -10f, 0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(myView, "scaleX", 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(myView, "scaleY", 1f);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(myView, "translationX", 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotateY, scaleX, scaleY, translateX);
        animatorSet.setInterpolator(new AnticipateInterpolator());
        playAnimation(getAnimatorInListener(fragment, fragmentTag), animatorSet);
    }

    /**
     * Both directions share this helper, so the drawer always opens and closes in 400 ms.
     */
    private void playAnimation(Animator.AnimatorListener listener, AnimatorSet animatorSet) {
        animatorSet.addListener(listener);
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    // Get the active fragment
    private void setActiveFragment() {
        // Refreshes the field from the manager, because every replace changes which fragment
        // occupies the container.
        FragmentManager fragmentManager = getSupportFragmentManager();
        activeFragment = fragmentManager.findFragmentById(R.id.nav_item_fragment_container);
    }

    // Handle Animation In actions
    private Animator.AnimatorListener getAnimatorInListener(final Fragment fragment, final String fragmentTag) {

        // Fragment and tag are captured as finals for use when the animation ends. Example: the
        // drawer was opened from coupons (currentFragment 2); picking row 6 launches the shopping
        // list, while picking row 2 only restores the existing coupons view.
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fragment is looked up again at the end, because the container may have
                // changed during the 400 ms.
                setActiveFragment();
                removeActiveFragmentTouchOverlay();
                drawerIsOpen = false;
                if (currentFragment != selectedFragment) {
                    launchNewFragment(fragment, fragmentTag);
                } else {
                    putActiveFragmentBackIntoFocus();
                }
            }
        };
    }

    // Remove the fragments overlay
    private void removeActiveFragmentTouchOverlay() {
        // Every content fragment layout is expected to contain a view with id
        // navigation_item_overlay, which is hidden here once the drawer closes.
        if (activeFragment != null && activeFragment.getView() != null) {
            activeFragment.getView().findViewById(R.id.navigation_item_overlay).setVisibility(View.GONE);
        }
    }

    // Put the fragment back in focus and reset the menu selection
    private void putActiveFragmentBackIntoFocus() {
        if (activeFragment != null && activeFragment.getView() != null) {
            View mView = activeFragment.getView();
            Log.v("FRAME RESET", ":LayoutParams Reset to initial");
            // Resets the margins and centers the view horizontally, then clears any leftover view
            // animation so the fragment fills its container again.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            mView.setLayoutParams(layoutParams);
            mView.clearAnimation();
        }

    }

    // Handle Animation Out Actions
    private Animator.AnimatorListener getAnimatorOutListener(int offSetX) {
        // The drawer counts as open as soon as the listener is built, before the animation starts.
        drawerIsOpen = true;
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The menu fragment is added only when its container is empty, so opening the
                // drawer again does not stack a second menu.
                if (getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container) == null) {
                    launchNavigationFragment();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        };
    }

    // The logo button has been selected, reset the activity to the rooted landing
    // page
    @Override
    public void onLogoIconTouch(int selection) {
        // The selection argument is not read; the landing page (index 0) is always the target.
        // currentFragment is left unchanged, so the content is replaced only when the drawer was
        // opened from another screen.
        selectedFragment = 0;
        animateFragmentIn(0);
    }

    // The background has been clicked, close the side menu and reset
    @Override
    public void onBackGroundTouch(int fragmentIndex) {
        // Setting both indices to the same value means the inbound animation only restores the
        // current screen, without a new transaction.
        currentFragment = fragmentIndex;
        selectedFragment = fragmentIndex;
        animateFragmentIn(fragmentIndex);
    }

    @Override
    public void onListItemSelected(int position) {
        // The user has selected a fragment that is not the one in place
        selectedFragment = position;
        // currentFragment still holds the value from onMenuTouch, so choosing the screen already
        // shown ends without replacing it.
        animateFragmentIn(position);
    }

    private void closeAnyTabOpen() {
        // Resets the landing page's static tab flags and this activity's own tab flags together,
        // so neither source reports an open tab.
        LandingPageFragment.rewardsTabIsClosed = true;
        LandingPageFragment.storeTabIsClosed = true;
        isRewardsTabOpen = false;
        isStoreTabOpen = false;
    }

    @Override
    public void onBackPressed() {
        // Touch is restored first, so a press during a transition cannot leave the window
        // untouchable, and the popup check runs again with fromPopup cleared.
        enableTouch();
        fromPopup = false;
        checkToShowPopUp();
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // When only one back stack entry remains and a landing page tab is open, the press closes
        // the tab and does nothing else.
        if (count == 1 && (!LandingPageFragment.storeTabIsClosed || !LandingPageFragment.rewardsTabIsClosed)) {
            resetHomeTab(null);

        } else if (LOADER_FINISH) {
            if (drawerIsOpen) // Navigation menu is showing
            {
                // Matching the indices makes the inbound animation only restore the current view,
                // which closes the menu without navigating.
                selectedFragment = currentFragment;
                startInBoundAnimation(null);
            } else {
                // If navigation menu is not open, then the back button can be managed normally
                if (count == 1) {
                    // With a single entry left, the default back behavior runs.
                    super.onBackPressed();
                } else {
                    if (popBackStack) {
                        // The pop is posted to run after the current back-press dispatch has
                        // finished, rather than inside it.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                getSupportFragmentManager().popBackStack();
                            }
                        });
                    }

                }
            }

        }
    }

    // Prevent touch during transitions
    @Override
    public void disableTouch() {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until enableTouch clears it;
        // onBackPressed always calls enableTouch.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void enableTouch() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a page opened by a popup link; fromPopup
        // keeps that return from showing the popup again.
        checkToShowPopUp();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checks the published app version each time the activity starts.
        GetVersionCode getVersionCode = new GetVersionCode();
        getVersionCode.execute();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("versionUpdate");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        //if the terms are not accepted status = false call the update webservice
        if (LocalDb.isLoggedIn() && !LocalDb.getTermsVerified()) {
            UpdateProfileWebService.updatePrivacyTermsVerNo(this, privacyHandler);
        }

    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, matching the registration in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }

    private void checkToShowPopUp() {
        // This Loop is added because when coming back from Privacy/Terms update we are again checking the flag in OnResume
        if (!fromPopup) {
            // Any showing copy is dismissed first, so calls from onResume, onBackPressed and the
            // broadcast leave at most one dialog.
            if (popupDialog != null && popupDialog.isShowing()) {
                popupDialog.dismiss();
            }
            showPrivacyTermsUpdatedPopup();
        }
    }

    /**
     * Gets the published version string in the background and compares it with the installed
     * version on the main thread.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            try {
                // Loads the store listing page for this package with Jsoup and takes the own text
                // of the first div with itemprop softwareVersion. A network error, the 30 s
                // timeout, or a page without that element (where first() returns null) ends in the
                // catch, which returns null.
                newVersion = Jsoup.connect(IxvitoConstants.playStoreURL + "/store/apps/details?id=" + getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            String currentVersion = null;
            try {
                // The installed versionName; it stays null if the package lookup fails.
                currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (currentVersion != null && onlineVersion != null) {
                try {
                    // The dialog shows only when the installed version is older (a result of -1)
                    // and the splash flag still allows it. The flag is cleared first, so later
                    // onStart checks skip the dialog while it stays false.
                    if (compareVersions(currentVersion, onlineVersion) == -1 && SplashScreenActivity.showAppUpdatePrompt) {
                        SplashScreenActivity.showAppUpdatePrompt = false;
                        showUpdateDialog();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Compare the installed and on-line app version
    public static int compareVersions(String oldVersion, String newVersion) {
        // Splits on dots and compares segment by segment as integers, padding the shorter version
        // with "0". Example: "2.10" against "2.9" gives 10 vs 9, so 1; "1.2" against "1.2.1" gives
        // 0 vs 1, so -1; "1.0" against "1" gives 0. Integer.compareTo returns only -1, 0 or 1,
        // which is what the == -1 check in onPostExecute relies on.
        String[] vals1 = oldVersion.split("\\.");
        String[] vals2 = newVersion.split("\\.");
        int length = Math.max(vals1.length, vals2.length);
        for (int i = 0; i < length; i++) {
            int compareTo = Integer.valueOf(i < vals1.length ? vals1[i] : "0").compareTo(Integer.parseInt(i < vals2.length ? vals2[i] : "0"));
            if (compareTo != 0)
                return compareTo;
        }
        return 0;
    }

    //Display the AlertDialog if new version is available in APP_STORE
    void showUpdateDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.new_version_prompt);
        alertDialogBuilder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        final String appPackageName = getPackageName();
                        try {
                            // Tries the market: scheme first, which opens the store app; when no
                            // activity handles it, the https listing opens in a browser instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void launchFragmentFromPopUp(Fragment fragment) {
        // Marks the navigation as coming from the popup, so the onResume check does not show the
        // popup over the page being opened.
        fromPopup = true;
        Bundle bundle = new Bundle();
        bundle.putString("settings", "back");
        fragment.setArguments(bundle);
        launchNewFragment(fragment);
    }

    private void showPrivacyTermsUpdatedPopup() {
        // The popup is only shown to a logged in user
        if (LocalDb.isLoggedIn()) {
            // Check if privacy policy is updated, getting version no locally
            String privacy = LocalDb.getPrivacyPolicyVerNoFromAdminConsole();
            double privacyVerNo = Double.parseDouble(privacy);
            double curPrivacyVerNo = Double.parseDouble(LocalDb.getAcceptedPrivacyPolicyVerNo());
            if (curPrivacyVerNo < privacyVerNo)
                privacyUpdated = true;
            else
                privacyUpdated = false;

            // Check if terms of use is updated, getting version no locally
            String terms = LocalDb.getTermsOfUseVerNoFromAdminConsole();
            double termsVerNo = Double.parseDouble(terms);
            double curTermsVerNo = Double.parseDouble(LocalDb.getAcceptedTermsOfUseVerNo());
            if (curTermsVerNo < termsVerNo)
                termsUpdated = true;
            else
                termsUpdated = false;

            //If no updates do nothing
            if (privacyUpdated || termsUpdated) {
                //Display popup for the updated details.
                popupDialog = new Dialog(this);
                popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (popupDialog.getWindow() != null) {
                    popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                View view = getLayoutInflater().inflate(R.layout.terms_updated, null);
                Button btnok = view.findViewById(R.id.button_ok);
                TextView termsLink = view.findViewById(R.id.termsOfUseLink);
                TextView policyLink = view.findViewById(R.id.privacyPolicyLink);
                TextView upperText = view.findViewById(R.id.terms_updated_text);

                popupDialog.setContentView(view);

                // OK records the console versions as accepted, both locally and through the web
                // service, whose result privacyHandler stores; it then closes the dialog.
                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        if (privacyUpdated || termsUpdated) {
                            privacyUpdated = false;
                            termsUpdated = false;
                            LocalDb.setAcceptedPrivacyPolicyVerNo(LocalDb.getPrivacyPolicyVerNoFromAdminConsole());
                            LocalDb.setAcceptedTermsOfUseVerNo(LocalDb.getTermsOfUseVerNoFromAdminConsole());
                            //call the webservice to update user details
                            UpdateProfileWebService.updatePrivacyTermsVerNo(LocusActivity.this, privacyHandler);
                        }
                        popupDialog.dismiss();
                    }
                });

                termsLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog.dismiss();
                        launchFragmentFromPopUp((Fragment) new TermsofUseFragment());
                    }
                });

                policyLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog.dismiss();
                        launchFragmentFromPopUp((Fragment) new PrivacyFragment());
                    }
                });
                // Back presses and outside taps cannot dismiss it; only OK or one of the links
                // closes it.
                popupDialog.setCancelable(false);

                // When both are updated show the links to respective page
                if (privacyUpdated && termsUpdated) {
                    termsLink.setVisibility(View.VISIBLE);
                    policyLink.setVisibility(View.VISIBLE);
                } else if (termsUpdated) {
                    SpannableString ss = new SpannableString(getResources().getString(R.string.terms_of_use_updated_text));
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            popupDialog.dismiss();
                            launchFragmentFromPopUp((Fragment) new TermsofUseFragment());
                        }
                    };
                    // Only characters 20 to 31 of the string resource become clickable (the end
                    // offset is exclusive). The offsets are fixed, so they must follow the
                    // resource text, and a string shorter than 32 characters makes setSpan throw.
                    ss.setSpan(clickableSpan, 20, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    upperText.setText(ss);
                    // LinkMovementMethod is what lets the TextView pass taps to the span.
                    upperText.setMovementMethod(LinkMovementMethod.getInstance());

                } else if (privacyUpdated) {
                    SpannableString ss = new SpannableString(getResources().getString(R.string.policy_updated));
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            popupDialog.dismiss();
                            launchFragmentFromPopUp((Fragment) new PrivacyFragment());
                        }
                    };
                    // The privacy text uses its own fixed range, 20 to 34, which likewise has to
                    // match its string resource.
                    ss.setSpan(clickableSpan, 20, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    upperText.setText(ss);
                    upperText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                popupDialog.show();
            }
        }
    }

    /**
     * Records the outcome of the privacy/terms update call: what 100 marks the terms as verified
     * and 47 marks them unverified; other codes are ignored. While the flag stays false, onStart
     * sends the update again.
     */
    private Handler privacyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int message = msg.what;
            switch (message) {
                case 100:
                    LocalDb.setTermsVerified(true);
                    break;

                case 47:
                    LocalDb.setTermsVerified(false);
                    break;
            }
        }
    };

    /*
     * Prompt to the user to provide the phone no.
     */
    private void checkPhoneNoCondition() {
        // The prompt needs all of the following: not a new sign-up, a launch through the splash
        // screen, the banner asking for phone numbers, a logged-in user, no "don't ask" choice,
        // and no stored mobile number.
        if (!newSignUp && SplashScreenActivity.splash_launch && LocalDb.getBannerPhoneNoPrompt() && LocalDb.isLoggedIn() && !LocalDb.isPhoneNoDontAsk() && TextUtils.isEmpty(LocalDb.getMobilePhone())) {
            showPhoneNoAlert();
        }

    }

    private void showPhoneNoAlert() {

        // Cleared before the dialog is built, so later onCreate calls skip the prompt while the
        // flag stays false.
        SplashScreenActivity.splash_launch = false;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getLayoutInflater().inflate(R.layout.dialog_add_phone_no, null);
        Button btnAddPhone = view.findViewById(R.id.addPhone);
        Button btnNotNow = view.findViewById(R.id.notNow);
        Button btnClose = view.findViewById(R.id.close_btn);
        TextView txtDontAsk = view.findViewById(R.id.dontAsk);

        dialog.setContentView(view);

        // One map is shared by all buttons; each click overwrites its Action value before logging.
        final HashMap<String, String> params = new HashMap<String, String>();

        btnAddPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
                Intent intent = new Intent(LocusActivity.this, MyAccountContactInformationReskin.class);
                intent.putExtra("fromAddRewards", true);
                startActivity(intent);
                params.put("Action", "Yes");
                FlurryAgent.logEvent("Phone Number Notification Popup - Action", params);
            }
        });

        btnNotNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
                params.put("Action", "Not Now");
                FlurryAgent.logEvent("Phone Number Notification Popup - Action", params);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
                params.put("Action", "Abandon");
                FlurryAgent.logEvent("Phone Number Notification Popup - Action", params);
            }
        });

        txtDontAsk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                // Stores the opt-out first, so checkPhoneNoCondition never asks again.
                LocalDb.setPhoneNoDontAsk(true);
                dialog.dismiss();
                params.put("Action", "Don't Ask Again");
                FlurryAgent.logEvent("Phone Number Notification Popup - Action", params);
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    private void checkNotificationsStatus() {
        // Asks only when notifications are off for the app, the splash flag still allows it, and
        // the user has not opted out. The flag is cleared at once, so the dialog appears at most
        // once while it stays false.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled() && SplashScreenActivity.showNotificationPrompt && !LocalDb.isNotifDontAsk()) {
            SplashScreenActivity.showNotificationPrompt = false;

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View view = getLayoutInflater().inflate(R.layout.dialog_notification, null);
            Button btnNotifyMe = view.findViewById(R.id.notifyMe);
            Button btnNotNow = view.findViewById(R.id.notNow);
            Button btnClose = view.findViewById(R.id.close_btn);
            TextView txtDontAsk = view.findViewById(R.id.dontAsk);

            dialog.setContentView(view);

            final HashMap<String, String> params = new HashMap<String, String>();

            btnNotifyMe.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    // From API 26 the package goes in EXTRA_APP_PACKAGE, and API 21 to 25 get the
                    // app_package and app_uid extras. Below 21 the app details screen opens
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                    } else {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                    }
                    // Every button logs its choice through logNotifActionToFlurry, under an event
                    // name separate from the phone prompt's.
                    startActivity(intent);
                    params.put("Action", "Yes");
                    logNotifActionToFlurry(params);
                }
            });

            btnNotNow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    dialog.dismiss();
                    params.put("Action", "Not Now");
                    logNotifActionToFlurry(params);
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    dialog.dismiss();
                    params.put("Action", "Abandon");
                    logNotifActionToFlurry(params);
                }
            });

            txtDontAsk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    // Stores the opt-out, which the checkNotificationsStatus condition then
                    // honors.
                    LocalDb.setNotifDontAsk(true);
                    dialog.dismiss();
                    params.put("Action", "Don't Ask Again");
                    logNotifActionToFlurry(params);
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void logNotifActionToFlurry(HashMap<String, String> params) {
        FlurryAgent.logEvent("Push Notification Popup - Action", params);
    }

    private void getStoresTask(){
        // Runs only when a connection is available; offline starts keep the stores already saved.
        if (NetworkUtils.isConnectionAvailable(LocusActivity.this)){
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Fetches all stores for the last known location. A null result skips every
                    // step. Otherwise the list is turned into messages, written to the store
                    // database, and then closed stores are removed.
                    Stores stores = StoreLocatorServices.getAllStores(LocusActivity.this, LocalDb.getLastKnownLocation());
                    if (stores != null){
                        Vector<com.ixvito.mobile.android.handlers.engine.Message> storeList = storeDetailsUpdate.addStoresToMessage(stores.getStoreList());
                        StoreDB storeDB = new StoreDB(LocusActivity.this);
                        storeDB.addToRBD(storeList);
                        StoreLocatorServices.removeClosedStore(stores.getStoreList());
                    }
                    return null;
                }
            }.execute();
        }
    }
}
