/*
 * Lets the user pick a home store, then opens the weekly ad or coupons, or just returns a result
 * to the calling activity. onCreateView checks GPS and location permission, then either waits for
 * a location reading or asks the user to turn GPS on. Both paths end in GetStoresTask, which fills
 * the shared storesListNew from the local store database, or from the server when a sync is
 * flagged. Its onPostExecute shows the list through StoresAdapter, and non-empty text in address
 * narrows the database query. Picking a row saves the store in LocalDb, posts it to the profile
 * service and launches the next screen, after which mRemove makes onResume leave this fragment.
 */
package com.ixvito.mobile.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.aisle411.StoreDetailsUpdate;
import com.ixvito.mobile.android.customviews.CustomEditText;
import com.ixvito.mobile.android.customviews.DrawableClickListener;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.StoreDB;
import com.ixvito.mobile.android.db.rdb.StoreDBHelper;
import com.ixvito.mobile.android.di.DaggerGenericComponent;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment;
import com.ixvito.mobile.android.feature.coupons.view.CouponsProductScanFragment;
import com.ixvito.mobile.android.handlers.ActivityAction;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.model.Stores;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.utils.LocationUtility;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.LocationErrorDialog;
import com.ixvito.mobile.android.weeklyad.WeeklyAdFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as click, item-click, location, focus and editor listener for its own views. It also
 * implements ActivityAction, but leaves that interface's display callbacks empty.
 */
public class SelectStoreFragment extends NavigationItemFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, LocationListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener,ActivityAction {
	
    /**
     * Boolean argument key; when it is true, a successful coupon fetch opens the product scanner
     * instead of the coupon list.
     */
    public static final String PRODUCT_SCANNER = "ProductScanner";
    private Button btnCancel;
    private View darkOverlay;
    private ImageView btnMoreLeftImg;
    private ImageView btnMoreRightImg;
    private TextView moreText;
    private View searchBgView;
    private ListView storeListView;
    private CustomEditText searchEditTxt;
    private ImageView searchTextImg;
    private ImageView imgSearch;
    private ImageView imgLocation;
    private TextView selectStoreText;
    private ImageView progressImage;
    private TextView progressText;
    private InputMethodManager imm;
    private View listFooterView;
    private TextView txtLoading;
    private ImageView imgbtnMoreProgress;
    private LocationManager locMgr;
    private ImageView imgProgressLoader;
    private TextView findStoresText;
    private String pagenamestr = "1";
    /**
     * Trimmed search text from the editor; when it is null or empty, GetStoresTask lists every
     * stored store instead of searching by address.
     */
    private String address = null;
    /**
     * Latest location reading; StoresAdapter measures row distances from it, and the server
     * request sends it.
     */
    private Location currentLocation;
    /**
     * Set when no location was available at startup, so that the next onLocationChanged runs
     * GetStoresTask once.
     */
    private boolean receiveLocationFromOnLocationChanged;
    /**
     * Reset to 10 before each load and raised to the list size afterwards; it is compared with
     * totalStoreCount to decide whether the More footer appears.
     */
    private int noOfItems = 10;
    private int pageNumber = 1;
    /**
     * Each load overwrites it with the size of the fetched list; it keeps its previous value when
     * the server returns nothing.
     */
    private int totalStoreCount = 72;
    List<StoreList> resultList;
    private int selectedIndex = 0;
    /**
     * True once location tracking starts; it decides whether rows show distances and whether
     * onDestroyView removes location updates.
     */
    private boolean locationEnabled;
    private static final String TAG = SelectStoreFragment.class.getSimpleName();
    /**
     * Request code for the system location-settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_GPS_SETTINGS = 101;

    /**
     * Shows a non-cancelable dialog with the coupons-unavailable message, and only its close
     * button dismisses it. Any exception while building the dialog is printed and the popup is
     * skipped.
     */
    public void showErrorPopUp(){
        try{
        Dialog onLineOrderOptionFailDialog = new Dialog(getContext());
        onLineOrderOptionFailDialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
        // A fully transparent background, so only the inflated layout's own shape shows.
        onLineOrderOptionFailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View onLineOrderOptionFailview = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_account_failure, null);
        TextView tv = (TextView)onLineOrderOptionFailview.findViewById(R.id.imgCardLessHelpOverlay);
        tv.setText(Html.fromHtml(getString(R.string.coupons_not_available)));
        final Button btnCancel = (Button) onLineOrderOptionFailview
                .findViewById(R.id.close_btn);
        onLineOrderOptionFailDialog.setContentView(onLineOrderOptionFailview);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onLineOrderOptionFailDialog.dismiss();
            }
        });
        onLineOrderOptionFailDialog.setCancelable(false);
        onLineOrderOptionFailDialog.show();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    }
    /**
     * Passed to the profile update request; every message falls to the default branch and is
     * ignored, so the reply to a store selection is never acted on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };
    StoreDetailsUpdate updateStoreDetails;
    /**
     * Stores of the latest load converted to engine messages, used when merging server results
     * into the database.
     */
    Vector<com.ixvito.mobile.android.handlers.engine.Message> listOfStores;
    private StoreDB storedb;
    private StoresAdapter storesAdapter;
    private StoreDBHelper mDbHelper;
    /**
     * Backing list for StoresAdapter; GetStoresTask only appends to it, so callers clear it before
     * starting a fresh search.
     */
    private List<StoreList> storesListNew = new ArrayList<StoreList>();

    /**
     * Set when this fragment hands off to another screen; onResume then presses back to drop this
     * fragment, and onCreateView skips the location lookup.
     */
    private boolean mRemove;

    /**
     * Read from the forceStore argument; when true, picking a store finishes the hosting activity
     * with RESULT_OK, and the back arrow finishes it too.
     */
    private boolean forceStore;

    /**
     * Injected in onCreate; getCoupons relies on it, so injection has to happen before any store
     * is picked.
     */
    @Inject
    CouponsModel mCouponsModel;

    /**
     * Kept so that onDestroyView can unsubscribe and stop coupon callbacks from reaching views
     * that are gone.
     */
    private Subscription mCouponsSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // check if we have access to Bundle Arguments
        Bundle bundle = getArguments();
        mDbHelper = new StoreDBHelper(getActivity());

        if (bundle != null) {
            String menuButtonAction = bundle.getString("CurrentFragment");

            // "1" leads to the weekly ad after selection (1) and "6" to the shopping list. Anything else,
            // including a missing key, means coupons (2). onItemClick acts on 1 and 2 only.
            if ("1"
                    .equalsIgnoreCase(menuButtonAction))
                currentFragment = 1;
            else if ("6"
                    .equalsIgnoreCase(menuButtonAction))
                currentFragment = 6;
            else
                currentFragment = 2;

        } else {
            // by default, we set currentFragment to 2 (Coupons launch flow)
            currentFragment = 2;

        }
        Log.v("DebugTag"," "+storesListNew);

        // Fills the @Inject fields from the application's component; the application object must
        // be a LocalDb, or the cast throws.
        DaggerGenericComponent.builder().appComponent(((LocalDb) getActivity().getApplication()).getAppComponent())
                .build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_store_fragment, container, false);
        RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
        TileBackground.fixBackgroundRepeat(parentLayout);
        locMgr = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        searchBgView = (View) view.findViewById(R.id.search_bg);
        menuButton = (Button) view.findViewById(R.id.imgBanner_list);
        overlay = view.findViewById(R.id.navigation_item_overlay);

        storeListView = (ListView) view.findViewById(R.id.stores_list);
        searchEditTxt = (CustomEditText) view.findViewById(R.id.edtAdress);
        searchTextImg = (ImageView) view.findViewById(R.id.search_help_text);
        imgSearch = (ImageView) view.findViewById(R.id.imgvwSearch);
        imgLocation = (ImageView) view.findViewById(R.id.icnLocation);
        selectStoreText = (TextView) view.findViewById(R.id.select_store_header);
        darkOverlay = (View) view.findViewById(R.id.darkOverlay);

        // Only the right-hand cancel drawable reacts: tapping it clears the search text.
        searchEditTxt.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        searchEditTxt.setText("");
                        break;
                    default:
                        break;
                }
            }

        });

        // Touching the field shows the search backdrop and hint and hides the header; returning
        // false lets the field still take focus and place the cursor.
        searchEditTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                searchBgView.setVisibility(View.VISIBLE);
                searchTextImg.setVisibility(View.VISIBLE);
                selectStoreText.setVisibility(View.GONE);
                return false;
            }
        });

        storedb = new StoreDB(getActivity());
        updateStoreDetails = new StoreDetailsUpdate();

        setMenuTouchListener();
        setOverlayTouchListener(overlay);

        // The navfrom argument turns the menu button into a back arrow; with forceStore the arrow
        // finishes the whole activity instead of going back one step.
        if (getArguments() != null) {
            forceStore = getArguments().getBoolean("forceStore", false);
            if (getArguments().getBoolean(
                    "navfrom", false)) {
                if (menuButton != null) {
                    menuButton
                            .setBackgroundResource(R.drawable.icn_back);
                    menuButton
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    if (forceStore) {
                                        getActivity().finish();
                                    } else {
                                        getActivity().onBackPressed();
                                    }
                                }
                            });
                }
            }
        }
        // Touching the backdrop undoes what touching the search field did; returning false passes
        // the touch on.
        searchBgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                searchBgView.setVisibility(View.INVISIBLE);
                searchTextImg.setVisibility(View.INVISIBLE);
                selectStoreText.setVisibility(View.VISIBLE);
                return false;
            }
        });

        findStoresText = (TextView) view
                .findViewById(R.id.txtvwFindStores);
        imgProgressLoader = (ImageView) view.findViewById(R.id.imgProgress);
        // A new view starts on page one with the header progress indicator and an empty list.
        pageNumber = 1;
        progressText = findStoresText;
        progressImage = imgProgressLoader;
        storesListNew.clear();
        listFooterView = (LinearLayout) getActivity()
                .getLayoutInflater().inflate(R.layout.list_footer, null);
        // Translucent black behind the More row.
        listFooterView.setBackgroundColor(Color.parseColor("#4D000000"));
        btnMoreLeftImg = (ImageView) listFooterView.findViewById(R.id.btnMoreImgLeft);
        btnMoreRightImg = (ImageView) listFooterView.findViewById(R.id.btnMoreImgRight);
        moreText = (TextView)listFooterView.findViewById(R.id.txtMore);
        imgbtnMoreProgress = (ImageView) listFooterView.findViewById(R.id.imgbtnMoreProgress);
        txtLoading = (TextView) listFooterView.findViewById(R.id.txtLoadingFooter);

        // Tapping the footer moves the progress indicator to the footer's own loading text and
        // image and hides the More arrows. It then runs GetStoresTask again, which appends its
        // results to storesListNew.
        listFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                btnMoreLeftImg.setVisibility(View.GONE);
                btnMoreRightImg.setVisibility(View.GONE);
                moreText.setVisibility(View.GONE);
                progressText = txtLoading;
                progressImage = imgbtnMoreProgress;
                pageNumber = pageNumber + 1;
                new GetStoresTask().execute();
            }
        });
        searchEditTxt.setOnFocusChangeListener(this);

        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Skipped after a hand-off, because onResume leaves this screen anyway. Otherwise a
        // location reading drives the first load, and with GPS off the dialog decides whether to
        // load without location.
        if (!mRemove)
        {
            // Get Permissions
            if (locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Passing false keeps the current sync flag, so cached stores are used unless a
                // sync is already pending. Without permission, the answer to the request arrives
                // in onRequestPermissionsResult.
                if (PermissionHandler.checkLocationPermissions(getActivity()))
                    fetchLocationAndGetStores(false);
                else
                   PermissionHandler.requestLocationPermission(getActivity(),this);
            }
            else
            {
                showGPsDialog();

            }

        }

        // The search field starts hidden; onResume or the search icon reveals it.
        searchEditTxt.setVisibility(View.INVISIBLE);
        searchEditTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_search, 0,
                R.drawable.icn_text_field_cancel_white, 0);
        searchEditTxt.setOnEditorActionListener(this);

        imgSearch.setOnClickListener(this);
        imgLocation.setOnClickListener(this);
        storeListView.setOnItemClickListener(this);
        return view;

    }

    /**
     * Blocks until the user chooses. Yes opens system location settings, and onActivityResult
     * checks GPS again on return. No loads stores with distances hidden.
     */
    private void showGPsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Location Services Required");
        builder.setCancelable(false);
        builder.setMessage(R.string.dialogEnableGPS);

        // Same value as the field, which onActivityResult compares against.
        final int REQUEST_GPS_SETTINGS = 101;


        builder.setPositiveButton(getResources().getString(R.string.yes), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent gpsSettingsIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(gpsSettingsIntent, REQUEST_GPS_SETTINGS);
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.no), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locationEnabled = false;
                        new GetStoresTask().execute();
                    }
                });

        builder.show();
    }

    /**
     * Only the settings screen matters here, and its result code is ignored; the GPS state is read
     * again instead. If GPS is still off the dialog returns, so the user loops until GPS is on or
     * they pick No. If it is on, the location is fetched with a forced sync, or permission is
     * requested first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_GPS_SETTINGS:
                if (!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    showGPsDialog();
                 else if(PermissionHandler.checkLocationPermissions(getActivity()))
                    fetchLocationAndGetStores(true);
                else
                    PermissionHandler.requestLocationPermission(getActivity(),this);
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on every return to this fragment. After a hand-off (mRemove) it presses back, so the
     * user lands on the screen before this one rather than here.
     */
    public void onResume() {
        super.onResume();

        if(mRemove) {
            getActivity().onBackPressed();
        }
        searchEditTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_search, 0,
                R.drawable.icn_text_field_cancel_white, 0);

        // With location usable, the location icon is hidden and the address is cleared, so later
        // loads are not filtered by address. Otherwise address search is the only way to find
        // stores, and the field is shown.
        if(locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) && PermissionHandler.checkLocationPermissions(getActivity()))
        {
            imgLocation.setVisibility(View.INVISIBLE);
            address = null;

        }

        else
        {
            imgLocation.setVisibility(View.GONE);
            searchEditTxt.setVisibility(View.VISIBLE);
            imgSearch.setVisibility(View.GONE);
            // The hint shows only while the list is empty and the header is not on screen.
            if (storesListNew.size() == 0) {
                if (!selectStoreText.isShown()) {
                    searchTextImg.setVisibility(View.VISIBLE);
                } else
                    searchTextImg.setVisibility(View.GONE);
            }

        }

    }

    /**
     * The ActivityAction callbacks from here through locationReceived do nothing on this screen.
     */
    @Override
    public void showDialog(int id) {

    }

    @Override
    public void removeDialog(int id) {

    }

    @Override
    public void setMapCenter(Location myLocation) {

    }

    @Override
    public void setDiologText(String... param) {

    }

    @Override
    public void showStoresOnScreen(List<com.ixvito.mobile.android.handlers.engine.Message> storesList) {

    }

    @Override
    public void locationReceived(Location location) {

    }

    /**
     * Disables the search controls and starts a looping five-frame animation on whichever progress
     * image is current. The frame set depends on the current progress text. Exactly "loading..."
     * in any case gives the standard frames. Any other text, such as "Loading Coupons..." set by
     * setLoadingDialog, gives the bbbbbb-named frames.
     */
    private void showProgress() {
        AnimationDrawable Anim = new AnimationDrawable();
        enableField(false);
        searchBgView.setVisibility(View.GONE);
        searchTextImg.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        progressImage.setVisibility(View.VISIBLE);

        Drawable d1;
        Drawable d2;
        Drawable d3;
        Drawable d4;
        Drawable d5;

        boolean useGreyFrames = !progressText.getText().toString().equalsIgnoreCase("loading...");
        if (useGreyFrames) {
            d1 = (Drawable) ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.progressbar_indeterminate_bbbbbb_1));
            d2 = (Drawable) ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.progressbar_indeterminate_bbbbbb_4));
            d3 = (Drawable) ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.progressbar_indeterminate_bbbbbb_5));
            d4 = (Drawable) ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.progressbar_indeterminate_bbbbbb_7));
            d5 = (Drawable) ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.progressbar_indeterminate_bbbbbb_8));
        } else {
            d1 = (Drawable) ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.progressbar_indeterminate_1));
            d2 = (Drawable) ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.progressbar_indeterminate_4));
            d3 = (Drawable) ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.progressbar_indeterminate_5));
            d4 = (Drawable) ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.progressbar_indeterminate_7));
            d5 = (Drawable) ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.progressbar_indeterminate_8));
        }

        // Frames last from 100 to 500 ms, so one cycle takes 1.5 s, and setOneShot(false) makes it
        // repeat.
        Anim.addFrame(d1, 100);
        Anim.addFrame(d2, 200);
        Anim.addFrame(d3, 300);
        Anim.addFrame(d4, 400);
        Anim.addFrame(d5, 500);
        Anim.setOneShot(false);
        progressImage.setBackgroundDrawable(Anim);
        Anim.start();
    }

    /**
     * Registers this fragment as the listener through LocationUtility, so new readings arrive in
     * onLocationChanged.
     */
    private void requestLocationUpdates() {
        LocationUtility.requestUpdates();
        LocationUtility.requestLocationUpdates(this);
    }

    /**
     * Skipped when locationEnabled is false, which is the case when requestLocationUpdates was
     * never called from fetchLocationAndGetStores.
     */
    private void removeLocationUpdates() {
        if (locationEnabled) {
            LocationUtility.cancelUpdates();
            LocationUtility.removeLocationUpdates(this);
        }
    }

    /**
     * Stops location updates and the coupon subscription before the views are destroyed, so
     * neither can call back into them.
     */
    @Override
    public void onDestroyView() {
        removeLocationUpdates();
        if (mCouponsSubscription != null) {
            mCouponsSubscription.unsubscribe();
        }
        super.onDestroyView();

    }

    public void onClick(View v) {

        final int vId = v.getId();
        switch (vId) {
            // Location icon: goes back to page one with the header loader, drops the address and
            // any footer, empties the list and reloads. Exceptions from removeFooterView are
            // ignored.
            case R.id.icnLocation: {
                try {
                    storeListView.removeFooterView(listFooterView);
                } catch (Exception ex) {
                }
                imm.hideSoftInputFromWindow(searchEditTxt.getWindowToken(), 0);
                pageNumber = 1;
                progressText = findStoresText;
                progressImage = imgProgressLoader;
                storeListView.setAdapter(null);
                selectStoreText.setVisibility(View.INVISIBLE);
                address = null;
                searchEditTxt.setText("");
                searchTextImg.setVisibility(View.GONE);
                storesListNew.clear();
                // Notifying the old adapter keeps it in step with the shared list, which is now
                // empty.
                if (storesAdapter != null) {
                    storesAdapter.notifyDataSetChanged();
                }
                new GetStoresTask().execute();
            }
            break;

            // Search icon: reveals the search field. The location icon returns only when GPS and
            // permission are both available, and the hint shows only before any adapter has been
            // built.
            case R.id.imgvwSearch: {
                imm.hideSoftInputFromWindow(searchEditTxt.getWindowToken(),
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                imgSearch.setVisibility(View.GONE);
                if (locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) && PermissionHandler.checkLocationPermissions(getActivity())) {
                    imgLocation.setVisibility(View.VISIBLE);
                    searchEditTxt.setVisibility(View.VISIBLE);
                    if (storesAdapter == null) {
                        searchTextImg.setVisibility(View.VISIBLE);
                    } else
                        searchTextImg.setVisibility(View.GONE);
                }

                else {

                    imgLocation.setVisibility(View.GONE);
                    searchEditTxt.setVisibility(View.VISIBLE);
                    if (storesAdapter == null) {
                        searchTextImg.setVisibility(View.VISIBLE);
                    }
                    else
                        searchTextImg.setVisibility(View.GONE);
                }
            }
            break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int index, long id) {
        // The index maps straight to storesListNew, the adapter's list. The store id must be a
        // numeric string, or parseInt throws before anything is saved.
        StoreList storeList = storesListNew.get(index);
        LocalDb.setStoreId(Integer.parseInt(storeList.getId()));
        Utils.addLogToFlurry("SelectStoreFragment",
                "onItemClick", "getItem", Integer.parseInt(storeList.getId()));
        LocalDb.setMyStoreName(storeList.getName());
        LocalDb.setMyStorePhone(storeList.getPhone());
        LocalDb.setValStoreLat(storeList.getLatitude());
        LocalDb.setValStoreLng(storeList.getLongitude());
        // The whole store is also kept as JSON, alongside the separate fields set above.
        LocalDb.setMyStoreDetailsJson(storeList);
        // Sent before any navigation; the reply goes to handler, which ignores it.
        updateStoreSelectionInServer(storeList);

        // Set result and finish activity
        if (forceStore && getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            return;
        }

        // A value of 1 opens the weekly ad and 2 loads coupons. For 6, neither branch runs, so
        // only the saved store changes.
        if(currentFragment == 1){

            String loadingMsg = "Fetching Weekly Ad";
            setLoadingDialog(loadingMsg);
            mRemove = true;
          Fragment fragment = new WeeklyAdFragment();
            // A deep-link page key is passed on alone and then removed from this fragment's
            // arguments, so a later pick opens the ad normally. Without that key, all arguments
            // are passed through.
            if(getArguments()!=null && getArguments().containsKey("Deeplink_Key_WeeklyAd") )
            {
                Bundle bundle = new Bundle();
                bundle.putInt("Deeplink_Key_WeeklyAd",getArguments().getInt("Deeplink_Key_WeeklyAd",0));
                fragment.setArguments(bundle);
                launchNavigationItemFragment(fragment);
                getArguments().remove("Deeplink_Key_WeeklyAd");
            }
            else {
                fragment.setArguments(getArguments()); //pass inputBundle as a bundle to weekly ad
                launchNavigationItemFragment(fragment);
            }

        }
        // Coupons are fetched first, and the coupon screen opens only after they arrive, in
        // getCoupons' onNext.
        if(currentFragment == 2){
            String loadingMsg = "Loading Coupons...";
            setLoadingDialog(loadingMsg);
            getCoupons();
        }
    }

    /**
     * Runs the coupon request on a new thread and handles the results on the main thread. onNext
     * navigates, and onCompleted hides the overlay and loader. onError shows the popup but leaves
     * them visible.
     */
    private void getCoupons() {
        mCouponsSubscription = mCouponsModel.getCouponsFromService()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Coupon>>() {
                    @Override
                    public void onCompleted() {
                        darkOverlay.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        progressImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorPopUp();
                    }

                    @Override
                    public void onNext(List<Coupon> coupons) {
                        boolean isPrductScanner = false;
                        Bundle bundle = getArguments();

                        if (bundle != null) {
                            // Product-scan flow. With camera permission the scanner opens. Without
                            // it nothing opens here, and a grant reported with request code 0
                            // opens the scanner in onRequestPermissionsResult. In both cases the
                            // coupon list is skipped.
                            isPrductScanner = bundle.getBoolean(PRODUCT_SCANNER);
                            if (isPrductScanner) {
                                if (PermissionHandler.checkAndRequestCameraPermission(getActivity(),SelectStoreFragment.this)) {
                                    mRemove = true;
                                    Fragment fragment = new CouponsProductScanFragment();
                                    fragment.setArguments(getArguments());
                                    launchNavigationItemFragment(fragment);
                                }
                                return;
                            }
                        }
                        Fragment fragment = new CouponsFragment();
                        fragment.setArguments(getArguments());
                        mRemove = true;
                        launchNavigationItemFragment(fragment, true, "CouponsFragment");
                        }


                });

        }

    /**
     * Builds {"updateParameters":{"storeId":id}} and posts it for the saved card number. JSON and
     * request exceptions are only printed, and the selection already saved in LocalDb stays in
     * place.
     */
    private void updateStoreSelectionInServer(StoreList storeList) {
        try {

            JSONObject obj = new JSONObject();
            try {
                obj.put("storeId", storeList.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject updateParameters = new JSONObject();
            try {
                updateParameters.put("updateParameters", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UpdateProfileWebService.requestUpdate(handler,
                    getActivity(), LocalDb.getCardNumber(),
                    updateParameters);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads stores off the main thread into storesListNew and updates the list view on the main
     * thread. Each run appends, so callers clear the list and the adapter before starting over.
     */
    class GetStoresTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            // Baseline count used by the footer check in onPostExecute.
            noOfItems = 10;

            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Stores store = null;
            List<StoreList> storeslist = null;

            // Perform this task only when the store lists are modified or
            // always
            // when local search/current location search is being performed
            if (((address != null) && (address.length() != 0))
                    || (!LocalDb.isSyncRequiredForStores())) {
                if ((address != null) && (address.length() != 0)) {
                    // Address search queries the local table only, never the server.
                    storeslist = updateStoreDetails.getStoresBasedOnAddress(
                            storedb, address);
                    totalStoreCount = storeslist.size();
                    listOfStores = updateStoreDetails.addStoresToMessage(storeslist);
                    if (storeslist.size() > 0) {

                        storesListNew.addAll(storeslist);
                    }

                } else {

                    storeslist = updateStoreDetails.getAllStoresFromDB(storedb);
                    totalStoreCount = storeslist.size();

                    listOfStores = updateStoreDetails.addStoresToMessage(storeslist);
                    if (storeslist.size() > 0) {
                        storesListNew.addAll(storeslist);
                    }
                }
            } else {
                // Get stores from server
                if (isAdded()) {
                    store = StoreLocatorServices.getAllStores(getActivity(), currentLocation);
                }
                if (store != null) {
                    totalStoreCount = store.getTotalRecords();
                    listOfStores = updateStoreDetails.addStoresToMessage(store
                            .getStoreList());

                    // If the table already has rows, they are updated from the server list; an
                    // empty table gets the server list inserted. The table is then read back, so
                    // the screen shows the merged data.
                    Vector<com.ixvito.mobile.android.handlers.engine.Message> selectstores = updateStoreDetails.getStoresFromDB(storedb);
                    if (selectstores.size() > 0) {
                        updateStoreDetails.updateStoreList(listOfStores,
                                selectstores, storedb);
                        Log.i(TAG, "get results from select statement"
                                + selectstores.size());

                    } else {
                        storedb.addToRBD(listOfStores);

                    }

                    storeslist = updateStoreDetails.getAllStoresFromDB(storedb);
                    totalStoreCount = storeslist.size();

                    listOfStores = updateStoreDetails.addStoresToMessage(storeslist);
                    if (storeslist.size() > 0) {
                        storesListNew.addAll(storeslist);
                    }
                }
                // The flag clears only when something was loaded, so an empty or failed server
                // reply leaves it set and the next load asks the server again.
                if (storesListNew != null && storesListNew.size() > 0) {
                    // Set flag to false
                    LocalDb.setSyncRequiredForStores(false);
                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {

            enableField(true);

            if (storesListNew.size() > 0) {
                try {

                    // The adapter wraps storesListNew itself, so changes to that list show after
                    // notifyDataSetChanged.
                    storesAdapter = new StoresAdapter(SelectStoreFragment.this.getActivity(),
                            R.id.txtStoreName, storesListNew);


                    storesAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                imgLocation.setVisibility(View.INVISIBLE);
                imgSearch.setVisibility(View.VISIBLE);
            }

            progressText.setVisibility(View.INVISIBLE);
            progressImage.setVisibility(View.INVISIBLE);
            if (storesAdapter != null && (storesAdapter.getCount() > 0)) {

                // Example: 8 stores give noOfItems 10 against totalStoreCount 8, so the footer is
                // removed. The footer is added only when both 10 and the list size are below
                // totalStoreCount.
                noOfItems = Math.max(noOfItems, storesListNew
                        .size());
                // Drops the clear icon once results show; onFocusChange puts it back.
                searchEditTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_search,
                        0, 0, 0);

                int finalNoOfStores = totalStoreCount;
                if (noOfItems < finalNoOfStores) {
                    try {
                        // Removed first, so the footer is not added twice.
                        storeListView.removeFooterView(listFooterView);
                    }catch(Exception e)
                    {

                    }
                    btnMoreLeftImg.setVisibility(View.VISIBLE);
                    btnMoreRightImg.setVisibility(View.VISIBLE);
                    moreText.setVisibility(View.VISIBLE);
                    storeListView.addFooterView(listFooterView);

                } else {
                    storeListView.removeFooterView(listFooterView);
                }
                searchBgView.setVisibility(View.GONE);
                selectStoreText.setVisibility(View.VISIBLE);
                storeListView.setAdapter(storesAdapter);
                if (searchEditTxt.isShown()) // collapse the search field once results are shown
                {
                    searchEditTxt.setVisibility(View.GONE);
                    imgSearch.setVisibility(View.VISIBLE);
                    imgLocation.setVisibility(View.GONE);
                }
            } else {
                // No stores: clears the list and shows a toast naming the app. The getActivity
                // check covers a task that finishes after the fragment is detached.
                try {

                    storeListView.setAdapter(null);
                    if (getActivity() != null
                            && getActivity().getResources() != null)
                        Toast.makeText(
                                getActivity(),
                                "No "
                                        + getActivity().getResources().getString(R.string.app_name)
                                        + " stores found",
                                Toast.LENGTH_SHORT).show();
                    storeListView.setAdapter(null);
                    selectStoreText.setVisibility(View.INVISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            super.onPostExecute(result);
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Row view references, cached in each row's tag so recycled rows skip findViewById.
     */
    private class Holder {
        private TextView stripeText;
        private TextView txtDistance;
        private TextView txtStoreName;
        private TextView txtAdressLine1;
        private TextView txtAdressLine2;

    }

    /**
     * Reads rows from storesListNew by position. Each row shows a shortened name, an optional
     * distance and a two-line address.
     */
    private class StoresAdapter extends ArrayAdapter<StoreList> {
        public StoresAdapter(Context context, int tvResId,
                             List<StoreList> objects) {
            super(context, tvResId, objects);

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder;

            // A row layout is inflated only when no recycled view is passed in.
            if (view == null) {
                holder = new Holder();
                view = getActivity().getLayoutInflater().inflate(
                        R.layout.store_locator_fragment, null);
                holder.stripeText = (TextView) view
                        .findViewById(R.id.txtLeftStrip);
                holder.txtDistance = (TextView) view
                        .findViewById(R.id.txtDistance);
                holder.txtStoreName = (TextView) view
                        .findViewById(R.id.txtStoreName);
                holder.txtAdressLine1 = (TextView) view
                        .findViewById(R.id.txtAdressLine1);
                holder.txtAdressLine2 = (TextView) view
                        .findViewById(R.id.txtAdressLine2);
                view.setTag(holder);

            } else {
                holder = (Holder) view.getTag();
            }
            // The background is set on every bind, whether the row is new or recycled.
            view.setBackgroundColor(Color.WHITE);

            final StoreList storeList = SelectStoreFragment.this.storesListNew
                    .get(position);
            storeList.getDistance();
            String city = storeList.getCity();
            /**
             * Store names ending in a "(...)" suffix are cut at the "(".
             * Mackenthun store names get their own formatting.
             */
            String mystore = storeList.getName();
            // Splits at the first "(", so "Oak Plaza (Store 12)" becomes "Oak Plaza " with its
            // trailing space. Names that do not end in ")" are left unchanged.
            if (mystore.contains("(") && mystore.endsWith(")")) {
                String[] store_nm_array = mystore.split("\\(");
                mystore = store_nm_array[0];
            }
            if (mystore.contains("Mackenthun")) {
                mystore = Utils.mackenthunsStoreNameParser(mystore);
            }
            holder.txtStoreName.setText(mystore);

            // Distances show only while location is enabled; then currentLocation must be set, and
            // latitude and longitude must parse as doubles. Metres divided by 1609.344 give miles
            // with exactly one decimal: 3218.688 m prints "2.0mi" and 500 m prints "0.3mi".
            if (locationEnabled) {
                DecimalFormat df = new DecimalFormat("#");
                df.setMaximumFractionDigits(1);
                df.setMinimumFractionDigits(1);
                df.setMinimumIntegerDigits(1);
                Location loc = new Location("gps");
                loc.setLongitude(Double.parseDouble(storeList.getLongitude()));
                loc.setLatitude(Double.parseDouble(storeList.getLatitude()));
                String distance = df.format(currentLocation.distanceTo(loc) / 1609.344) + "mi";
                holder.txtDistance.setText(distance);
            } else
                holder.txtDistance.setText("");
            holder.txtAdressLine1.setText(storeList.getAddress());
            holder.txtAdressLine2.setText(city + ", " + storeList.getState()
                    + " " + storeList.getZipCode());

            return view;
        }
    }


    /**
     * Shows the message in white on whichever progress text is current, over the dark overlay; the
     * overlay stays until onCompleted in getCoupons hides it.
     */
    private void setLoadingDialog(String s) {
        progressText.setText(s);
        progressText.setTextColor(getResources().getColor(R.color.white));
        searchBgView.setVisibility(View.GONE);
        searchTextImg.setVisibility(View.GONE);
        darkOverlay.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressImage.setVisibility(View.VISIBLE);
    }

    /**
     * Every reading flags a store sync and replaces currentLocation. Only the first reading after
     * fetchLocationAndGetStores found no location starts a load, and the flag is cleared first so
     * later readings do not start more.
     */
    @Override
    public void onLocationChanged(Location location) {
        LocalDb.setSyncRequiredForStores(true);
        currentLocation = location;
        if (receiveLocationFromOnLocationChanged) {
            receiveLocationFromOnLocationChanged = false;
            new GetStoresTask().execute();

        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    /**
     * Turned off in showProgress and back on in onPostExecute, so the user cannot start a second
     * load while a task runs.
     */
    private void enableField(boolean isEnabled) {

        imgSearch.setEnabled(isEnabled);
        imgLocation.setEnabled(isEnabled);
        searchEditTxt.setEnabled(isEnabled);
    }

    /**
     * Puts back the search and clear icons when the field gains focus; onPostExecute removes the
     * clear icon after results arrive.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ((EditText) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_search,
                    0, R.drawable.icn_text_field_cancel_white, 0);
        }
    }

    /**
     * Go, Search or IME_NULL (a hardware Enter) start an address search. Blank or whitespace-only
     * text returns false and leaves the key to default handling. Otherwise the list, footer and
     * progress indicator go back to page one, and returning true consumes the action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_NULL) {
            if (imm == null) {
                imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
            }
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if ((v.getText().toString() != null)
                    && (v.getText().toString().trim().length() > 0)) {
                address = v.getText().toString().trim();
                v.clearFocus();
                storesListNew.clear();
                try {
                    storeListView.removeFooterView(listFooterView);
                } catch (Exception ex) {
                }
                storeListView.setAdapter(null);
                selectStoreText.setVisibility(View.INVISIBLE);
                progressText = findStoresText;
                progressImage = imgProgressLoader;
                pageNumber = 1;
                searchTextImg.setVisibility(View.GONE);
                new GetStoresTask().execute();
                return true;

            }

        }

        return false;
    }

    /**
     * Code 0 is the camera request from the product-scan flow, and code 2 is handled as the
     * location request; other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        switch (requestCode) {

            case 0:
                if (PermissionHandler.verifyPermissions(grantResults)) {
                    mRemove = true;
                    // Opens the scanner without passing this fragment's arguments, unlike the
                    // direct path in getCoupons.
                    launchNavigationItemFragment(new CouponsProductScanFragment());
                }
                break;

            case 2:
                if (PermissionHandler. verifyPermissions(grantResults))
                    fetchLocationAndGetStores(true);
                else
                {
                    // Denied: distances are hidden, an error dialog is shown, and stores are
                    // loaded anyway.
                    locationEnabled=false;
                    new LocationErrorDialog(getActivity()).show();
                    new GetStoresTask().execute();
                }
                break;
            default:
                return;
        }

    }



    /**
     * Registers for updates, then uses the last known location if there is one. syncStores true
     * flags a server refresh; it is passed after returning from settings or after a permission
     * grant. False keeps the current flag. With no location yet, the loader spins until
     * onLocationChanged runs the load.
     */
    private void fetchLocationAndGetStores(boolean syncStores )
    {
        locationEnabled = true;
        requestLocationUpdates();
        Location loc = LocationUtility.getCurrentLocation();

        if (loc!= null) {
            currentLocation = loc;

            if (syncStores) {
                // Set flag to true
                LocalDb.setSyncRequiredForStores(true);
            }

            new GetStoresTask().execute();
        } else {
            receiveLocationFromOnLocationChanged = true;
            showProgress();
        }
    }

    /**
     * Reports that this fragment accepts location updates; it returns true in every case.
     */
    @Override
    public boolean canRequestLocationUpdates() {
        return true;
    }

}
