/*
 * Runs the Weekly Ad navigation screen. onCreateView sets up the shared header controls and, when
 * a connection is available, requests the merchant's publication list, which WeeklyAdHelper parses
 * from a JSON array into a Bundle. With more than one ad, that Bundle becomes the arguments of a
 * WeeklyAdViewPager child added to the back stack. With one ad or fewer, WeeklyAdActivity is
 * launched directly and removeFrag is set, so onResume pops this screen when the user comes back.
 * A deep-link flyer id in the arguments is matched against the parsed ids, and the store code,
 * token and merchant identifier live in static fields that each URL build refreshes.
 */
package com.ixvito.mobile.android.weeklyad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.fragments.NavigationItemFragment;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class WeeklyAdFragment extends NavigationItemFragment {

    private String TAG = WeeklyAdFragment.class.getCanonicalName();
    private static final String LOCALE = "en-US";
    /**
     * Static, so shared by every instance. createWeeklyAdUrl overwrites all three before each
     * request is built, so these starting values are replaced before any request uses them.
     */
    private static String MERCHANT_IDENTIFIER = "cub";
    private static String STORE_CODE = "1602";
    private static String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
    /**
     * deeplinkkey passed as extra when deep linking to Weekly ad
     */
    public static final String KEY_WEEKLY_AD_ID_EXTRA = "Deeplink_Key_WeeklyAd";
    WeeklyAdHelper adHelper;
    private FragmentActivity parentActivity;
    ProgressBar pb;
    /**
     * True once this screen has launched WeeklyAdActivity instead of showing a pager. onResume
     * reads it to pop this fragment when the user returns from that activity.
     */
    boolean removeFrag;
    /**
     * Parsed publication data, filled by WeeklyAdHelper and then given postalCode, accessToken and
     * possibly the deep-link id. It is the argument Bundle of the pager, and the source of the
     * extras for a direct launch.
     */
    Bundle weeklyAdBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weekly_ad_fragment, container,
                false);
        applyNavFragmentSettings(view);
        adHelper = new WeeklyAdHelper();
        pb = (ProgressBar) view.findViewById(R.id.progressBarImageLoader);
        // The request is only sent when a connection exists; otherwise an alert is shown and the
        // spinner is hidden at once, so no callback will ever hide it.
        if (NetworkUtils.isConnectionAvailable(getActivity())) {
            fetchWeeklyAd();
        } else {
            Utils.showAlert(getActivity(),
                    getString(R.string.no_internet));
            pb.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        parentActivity = (FragmentActivity) activity;
    }

    private void fetchWeeklyAd() {
        String url = createWeeklyAdUrl();
        
        
            try {
                ConnectionHelper.executeHttpGetResp(url,
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Once the fragment is detached, getActivity returns null, so both
                                // callbacks stop here before touching the activity or resources.
                                if (!isAdded()) return;
                                getActivity().runOnUiThread(new Runnable() {

                                    public void run() {
                                        Toast.makeText(
                                                getActivity(),
                                                "Weekly Ad is currently unavailabe\n Please try again later",
                                                Toast.LENGTH_SHORT).show();
                                        pb.setVisibility(View.GONE);
                                    }
                                });

                            }

                            @Override
                            public void onResponse(Call call,
                                    Response response)
                                    throws IOException {
                                if (!isAdded()) return;
                                if (response.isSuccessful()) {
                                    String networkCallResp = response
                                            .body().string();
                                    Log.i(TAG,
                                            "fetchWeeklyAd: "
                                                    + networkCallResp);
                                    
                                    try {
                                        JSONArray weeklyAdJsonArray = new JSONArray(
                                                networkCallResp);
                                        // An empty array skips parsing and leaves weeklyAdBundle
                                        // as it was, which on a first fetch is null and leads to
                                        // the unavailable toast.
                                        if (weeklyAdJsonArray.length() > 0) {
                                            weeklyAdBundle = adHelper
                                                    .parseWeeklyAdJsonArray(weeklyAdJsonArray);

                                        }
                                        if (weeklyAdBundle != null) {
                                        	// Store code and token are read again and copied into
                                        	// the Bundle under postalCode and accessToken, the
                                        	// keys SelectAdFragmentOne's click handler and the
                                        	// direct launches below read.
                                        	STORE_CODE = Integer.toString(LocalDb
                                            		.getStoreId());
                                        	ACCESS_TOKEN = getResources().getString(R.string.wishabi_access_token);
                                        	
                                            weeklyAdBundle.putString(
                                                    "postalCode",
                                                    STORE_CODE);
                                            weeklyAdBundle.putString(
                                                    "accessToken",
                                                    ACCESS_TOKEN);
                                            Bundle bundle = getArguments();
                                            // Deep-link path: the arguments carry a flyer id under
                                            // KEY_WEEKLY_AD_ID_EXTRA, and only this path may
                                            // return early below.
                                            if (bundle != null
                                                    && bundle.containsKey(KEY_WEEKLY_AD_ID_EXTRA)) {
                                                // A negative requested id skips the search; 0 is
                                                // also the default when the key holds no int.
                                                if (bundle
                                                        .getInt(KEY_WEEKLY_AD_ID_EXTRA,
                                                                0) >= 0) {
                                                    // Compares the requested id with flyerId0, flyerId1
                                                    // and so on, one per array element. Example:
                                                    // requested 42 with flyerId1 = 42 copies 42 into
                                                    // weeklyAdBundle at i = 1 and stops. With no match,
                                                    // nothing is copied.
                                                    for (int i = 0; i < weeklyAdJsonArray
                                                            .length(); i++) {
                                                        int id = weeklyAdBundle
                                                                .getInt("flyerId"
                                                                        + i);
                                                        if (bundle
                                                                .getInt(KEY_WEEKLY_AD_ID_EXTRA,
                                                                        0) == id) {
                                                            weeklyAdBundle
                                                                    .putInt(KEY_WEEKLY_AD_ID_EXTRA,
                                                                            getArguments()
                                                                                    .getInt(KEY_WEEKLY_AD_ID_EXTRA,
                                                                                            0));
                                                            break;
                                                        }
                                                    }
                                                }
                                                // With one ad or fewer, a deep link opens
                                                // WeeklyAdActivity directly, without a flyerAd
                                                // extra, and returns before any pager code runs.
                                                if (weeklyAdBundle
                                                        .getInt("amountOfAds") <= 1) {
                                                    removeFrag = true;
                                                    Intent intent = new Intent(
                                                            getActivity(),
                                                            WeeklyAdActivity.class);
                                                    intent.putExtra(
                                                            "flyerId",
                                                            weeklyAdBundle
                                                                    .getInt("flyerId0"));
                                                    intent.putExtra(
                                                            "postalCode",
                                                            weeklyAdBundle
                                                                    .getString("postalCode"));
                                                    intent.putExtra(
                                                            "accessToken",
                                                            weeklyAdBundle
                                                                    .getString("accessToken"));
                                                    startActivity(intent);
                                                    return;
                                                } else {
                                                    removeFrag = false;
                                                }

                                            }
                                            // More than one ad: a WeeklyAdViewPager is built with
                                            // the Bundle as its arguments and added to this
                                            // fragment's container through the child fragment
                                            // manager.
                                            if (weeklyAdBundle
                                                    .getInt("amountOfAds") > 1) {
                                                WeeklyAdViewPager weeklyadViewPager = new WeeklyAdViewPager();
                                                weeklyadViewPager
                                                        .setArguments(weeklyAdBundle);

                                                FragmentTransaction transaction = getChildFragmentManager()
                                                        .beginTransaction();

                                                transaction
                                                        .add(R.id.weekly_ad_container,
                                                                weeklyadViewPager);

                                                // The add is recorded on the child back stack, so it
                                                // can be popped again.
                                                transaction
                                                        .addToBackStack(null);
                                                // Deep-linked or not, the response may arrive after
                                                // state is saved, where commit() would throw
                                                // IllegalStateException.
                                                transaction.commitAllowingStateLoss();
                                            } else {
                                                // One ad or fewer outside a deep link: the first
                                                // flyer opens directly and removeFrag makes onResume
                                                // close this screen afterwards.
                                                removeFrag = true;
                                                Intent intent = new Intent(
                                                        getActivity(),
                                                        WeeklyAdActivity.class);
                                                intent.putExtra("flyerId",
                                                        weeklyAdBundle
                                                                .getInt("flyerId0"));
                                                // 1 marks the first ad, matching the adNumber + 1
                                                // that SelectAdFragmentOne sends for page 0.
                                                intent.putExtra("flyerAd",
                                                        1);
                                                intent.putExtra(
                                                        "postalCode",
                                                        weeklyAdBundle
                                                                .getString("postalCode"));
                                                intent.putExtra(
                                                        "accessToken",
                                                        weeklyAdBundle
                                                                .getString("accessToken"));
                                                startActivity(intent);
                                            }

                                        } else {
                                            // No parsed Bundle: the toast and hiding the spinner
                                            // are posted to the UI thread through runOnUiThread.
                                            getActivity()
                                                    .runOnUiThread(
                                                            new Runnable() {

                                                                public void run() {
                                                                    Toast.makeText(
                                                                            getActivity(),
                                                                            "Weekly Ad is currently unavailabe\n Please try again later",
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                    pb.setVisibility(View.GONE);
                                                                }
                                                            });
                                        }

                                    } catch (JSONException e) {
                                        // A body that is not a JSON array only prints the stack
                                        // trace; no toast is shown on this path.
                                        e.printStackTrace();
                                    }

                                } else {
                                    // A response with an unsuccessful HTTP status gets the same
                                    // toast and hidden spinner as a failed request.
                                    getActivity()
                                            .runOnUiThread(
                                                    new Runnable() {

                                                        public void run() {
                                                            Toast.makeText(
                                                                    getActivity(),
                                                                    "Weekly Ad is currently unavailabe\n Please try again later",
                                                                    Toast.LENGTH_SHORT)
                                                                    .show();
                                                            pb.setVisibility(View.GONE);
                                                        }
                                                    });
                                }

                            }

                        });
            } catch (IOException e) {
                // Covers an IOException thrown by executeHttpGetResp itself, apart from the
                // onFailure callback; it is only printed.
                e.printStackTrace();
            }
       

    }

    /**
     * Refreshes the static banner, token and store code, then builds flippURL +
     * "//flyerkit/v2.0/publications/" + banner with store_code, locale=en-US and access_token as
     * query parameters.
     */
    private String createWeeklyAdUrl() {
    	MERCHANT_IDENTIFIER = getResources().getString(R.string.wishabi_banner_identifier);
    	ACCESS_TOKEN = getResources().getString(R.string.wishabi_access_token);
    	STORE_CODE = Integer.toString(LocalDb
        		.getStoreId());
        Uri.Builder builderUri = Uri
                .parse(IxvitoConstants.flippURL + "//flyerkit/v2.0/publications/"
                        + MERCHANT_IDENTIFIER).buildUpon();
        // appendQueryParameter encodes each value, so a token or code with reserved characters
        // still produces a valid query string.
        builderUri.appendQueryParameter("store_code", STORE_CODE);
        builderUri.appendQueryParameter("locale", LOCALE);
        builderUri.appendQueryParameter("access_token", ACCESS_TOKEN);
        Uri uri = builderUri.build();
        String url = uri.toString();
        return url;
    }
    
    @Override
    public void onResume(){
        // The flag is cleared before the pop is posted, so a second resume does not run
        // onBackPressed again.
        if(removeFrag){
            removeFrag = false;
            // Posted: a pop run from inside onResume throws, as the fragment manager is still
            // moving fragments to resumed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });
        }
        super.onResume();
    }

    /**
     * Fills the header fields shared with NavigationItemFragment from this layout before the
     * listener setters below are called, then may turn the menu button into a back button.
     */
    private void applyNavFragmentSettings(View view) {
        RelativeLayout thisLayout = (RelativeLayout) view
                .findViewById(R.id.weekly_ad_parent_layout);
        TileBackground.fixBackgroundRepeat(thisLayout);

        // refer to NavigationItemFragment.java, for using below common Variables
        currentFragment = 1;
        menuButton = (Button) view.findViewById(R.id.imgBanner_list);
        logoButton = (ImageView) view.findViewById(R.id.headerLogo);
        overlay  = (View) view.findViewById(R.id.navigation_item_overlay);
        shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);

        setMenuTouchListener();
        setShoppingListBtnOnClickLstner("Weekly Ad");
        setOverlayTouchListener(overlay);

        /* When opened from another screen, replace the navigation button
         * with a back button so that we can return to the previous page
         */
        showBackButton();
    }

    /**
     * When the arguments set navfrom or navFromCarousel to true, the menu button gets the back
     * icon and a click handler that calls onBackPressed, replacing any click handler set on it
     * earlier. It does nothing when there are no arguments or no menu button.
     */
    private void showBackButton() {
        if (getArguments() != null &&
                (getArguments().getBoolean("navfrom", false) || getArguments()
                .getBoolean("navFromCarousel", false)) && menuButton != null)
         {
            menuButton.setBackgroundResource(R.drawable.icn_back);
            menuButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }
}
