/*
 * Shows nearby or searched stores as a scrollable list and as map markers, switching between the
 * two with a ViewFlipper. A location fix or a typed address starts a GetStoresTask, which loads
 * stores on a background thread from a remote service or the local store database. Its
 * onPostExecute appends the results to storesList, and addItem then builds the list rows and map
 * markers. Many fields are shared between the UI handlers and that task: storesList, mapMarkers,
 * the progressImage/progressLableText pair and the doSearchByAdress busy flag. The map arrives
 * asynchronously, so every map call is guarded by a null check until onMapReady has run.
 */
package com.ixvito.mobile.android.viewcontrollers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.aisle411.StoreDetailsUpdate;
import com.ixvito.mobile.android.customviews.MyCurrentLocationOverlay;
import com.ixvito.mobile.android.customviews.TouchableMapFragment;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.StoreDB;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.model.Stores;
import com.ixvito.mobile.android.navigation.OnMenuButtonTouchListener;
import com.ixvito.mobile.android.utils.AnimationUtil;
import com.ixvito.mobile.android.utils.LocationUtility;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.UIUtils;
import com.ixvito.mobile.android.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Activity that owns the store locator screen and receives clicks, map info-window clicks, menu
 * touches and location updates itself.
 */
@SuppressLint({"DefaultLocale", "NewApi"})
public class StoreLocatorGoogleMapActivity extends FragmentActivity implements OnClickListener,
        OnInfoWindowClickListener, OnMenuButtonTouchListener, LocationListener {

    private static final String TAG = "SV_STORELOCATOR_MAP/LIST";

    // Dialog ids are negative, so they stay apart from any positive ids that superclass dialogs
    // might use; ids other than the two handled in onCreateDialog go to the superclass.
    private static final int DIALOG_GPS_DISABLED = -1;
    private static final int DIALOG_PROGRESS_DIALOG = -2;
    private static final int DIALOG_SEARCH_FAILED = -3;
    // Request code that routes the return from the system location settings screen back into
    // onActivityResult.
    private static final int REQUEST_GPS_SETTINGS = 101;

    private static final int DIALOG_USE_GPS = -4;

    // Static, so the last location fix outlives this activity instance; onLocationChanged,
    // performSearchByLocation and the permission callback write it, and creatItem reads it for
    // distances.
    public static Location currentLocation;

    protected TextView mapFooterText;
    protected TextView listFooterText;
    TextView txtFindingStores;
    protected TextView txtMore;
    private TextView loadingText;
    protected ImageView right, left;
    protected ImageView imgHelpSearch;
    protected ImageView imgHelpSearchMap;
    private TextView progressLableText;
    protected ImageView progressImage;
    protected ImageView imgBtnMoreLoading;
    protected Button mapView;
    protected Button listView;
    protected ImageView icnList;
    protected Button btnSearchStores;
    protected ImageView icnLoc, imgvwSearch;
    protected LinearLayout footerLayout;
    protected View listBg, searchBg, mapBlurView;
    protected ImageView listViewBg;
    protected RelativeLayout rlButtons;

    // Of the flags in this group, only storesAdded is written by the code shown here, and only in
    // onPostExecute.
    boolean drivingMode = false;
    boolean drvingDirections = false;
    boolean storesAdded = false;
    public static Bitmap defaultStoreImage;

    // Every store loaded so far, in display order; list rows carry their index into this list as a
    // view tag, so it must be cleared together with llStoresList.
    public List<StoreList> storesList = new ArrayList<StoreList>();

    private ProgressDialog pd;
    public GetStoresTask getStoresTask;
    private EditText edttxtSearchBar;
    protected EditText edtSearc;
    List<Message> searchedStores;
    // Row count that addItem tries to show; it is reset to 10 before each fetch and raised to at
    // least storesList.size() inside addItem.
    private int noOfItems = 10;
    protected boolean locationSearchInterrupted = false;
    private InputMethodManager imm;
    private boolean searchMyLocation = false;
    private String failResponce = "";
    // Doubles as a busy flag: GetStoresTask sets it to false before it runs and back to true when
    // it finishes or is cancelled, and new searches, "more" loads and back-press finishing are
    // only allowed while it is true.
    private boolean doSearchByAdress = true;
    private Location mLocation;
    // Size of the latest fetched batch only, not of the whole storesList; addItem uses it as an
    // upper bound on the rows it adds.
    private int totalStoreCount;
    private PopupWindow popup;
    // When false, creatItem leaves the distance text blank instead of measuring from
    // currentLocation.
    private boolean locationEnabled;
    String pagenamestr = "1";
    int storesDisplayedMapIndex = 0;
    private int pageNumber = 1;
    private StoreDB storedb;
    Vector<Message> listOfStores = new Vector<Message>();
    StoreDetailsUpdate updateStoreDetails;
    private String imgUrl, storeLocatorUrl;
    private String address;
    private String finalUrl;
    private String bannerId;
    private Stores store;
    // One-shot flag: set when no fix was available yet, so the next onLocationChanged starts the
    // store fetch and clears it.
    private boolean receiveLocationFromOnLocationChanged;
    private boolean isGPSCancelled = false;
    protected boolean isManualSearch = false;
    protected boolean footerVisibility = false;

    private MyCurrentLocationOverlay myCurrLocOverlay;

    // True while the list page of the flipper is showing and false on the map page; the tab
    // handlers in onClick flip it and decide which layout to reveal.
    protected boolean STORE_LIST_VIEW = true;
    private boolean mapTab = false;
    // CUB_FOODS holds the latest camera target or marker position and is overwritten often;
    // myStore holds the position of the store whose id matches LocalDb.getStoreId(), if that store
    // was plotted in the current batch.
    private LatLng CUB_FOODS = null, myStore;
    private RelativeLayout parentLayout;

    protected ViewFlipper flipper;
    MenuInflater inflater;
    protected int listPaddingBotton = 58;

    protected boolean INFO_MENU = false;

    // Lets the camera-change listener ignore exactly one camera move after each result set, the
    // move made by the code itself, so only later user moves reveal the search-in-area button.
    private boolean firstLaunch = true;
    private int myStoreId = 0;
    private Fragment activeShopListInstance;
    // Maps a Google Maps marker id to the store it was drawn for, so marker and info-window clicks
    // can find the StoreList behind a marker.
    protected HashMap<String, StoreList> mapMarkers = new HashMap<String, StoreList>();
    private ImageView imgBannerLogo;

    private RelativeLayout listLayout;
    private RelativeLayout mapLayout;
    private ImageView ivCrosshair;
    Intent storeDetailsIntent;
    private PopupWindow pw;
    private GoogleMap map;

    // Starts a search around the device: with location permission it registers for updates and
    // uses the current fix at once if LocationUtility has one, otherwise it shows progress and
    // leaves the fetch to onLocationChanged. Without permission it only asks for it, and the
    // answer arrives in onRequestPermissionsResult. The mapTab argument is stored so a fix that
    // arrives later does not start a fetch when the call came from the map tab. The returned
    // location is null whenever no fix was available.
    protected Location performSearchByLocation(final boolean mapTab) {
        Location loc = null;
        this.mapTab = mapTab;
        if (PermissionHandler.checkLocationPermissions(this)) {
            locationEnabled = true;
            requestLocationUpdates();
            loc = LocationUtility.getCurrentLocation();
            if (loc != null) {
                currentLocation = loc;
                // On the map tab no fetch is started here; the map tab only needs the location for
                // centring the camera.
                if (!mapTab) {
                    addNearbyStoresToMap();
                }
            } else {
                // The fetch is deferred until the next location update arrives.
                receiveLocationFromOnLocationChanged = true;
                showProgress();
            }
        } else {
            PermissionHandler.requestLocationPermission(this);
        }
        return loc;
    }

    private LocationManager locMgr;

    private LinearLayout.LayoutParams params;

    // Menu-bar callback; only fragment index 5 is handled, and only when a shopping-list fragment
    // instance is held.
    @Override
    public void onMenuTouch(Integer currentFragment) {
        switch (currentFragment) {
            case 5:
                if (activeShopListInstance != null) {
                    closeShoppingListFragment(activeShopListInstance);
                }

                break;

            default:
                break;
        }

    }

    /**
     * Removes the given fragment after a slide-out animation
     *
     * @param shoppingListFragment Shopping list fragment
     */
    protected void closeShoppingListFragment(final Fragment shoppingListFragment) {
        // The fragment is removed only once the slide-out has finished, so the view stays on
        // screen for the full 500 ms animation.
        final Animation slideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnim.setDuration(500);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // Any failure while committing the removal, for example when the activity
                    // state is already saved, is only printed and the fragment stays attached.
                    FragmentManager mFragmentManager = StoreLocatorGoogleMapActivity.this
                            .getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    fragmentTransaction.remove(shoppingListFragment);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // A fragment without a view never starts the animation, so onAnimationEnd never runs and
        // the fragment is not removed.
        if (shoppingListFragment.getView() != null) {
            shoppingListFragment.getView().startAnimation(slideAnim);
        }
    }

    // Attached to both alert dialogs: it consumes the first press of the hardware search key so
    // the search key cannot act while a dialog is up, and passes every other key on.
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true marks the key event as handled; repeats and all other keys return
            // false.
            return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
        }
    };


    // Inflates the flipper layout, looks up the views and wires them through setUpValues, then
    // either starts a GPS-based search or asks the user to turn on location.
    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.onEvent("Store Locator");

        setContentView(R.layout.fliper_view_updated);
        parentLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
        listLayout = (RelativeLayout) findViewById(R.id.first);
        mapLayout = (RelativeLayout) findViewById(R.id.second);
        mapBlurView = (View) findViewById(R.id.map_view_bg);

        TileBackground.fixBackgroundRepeat(parentLayout);

        // Each fresh start begins at the first page with the camera-change guard armed.
        pageNumber = 1;
        firstLaunch = true;
        footerLayout = (LinearLayout) findViewById(R.id.layout_footer);
        imgBtnMoreLoading = (ImageView) findViewById(R.id.imgbtnMoreProgress);

        rlButtons = (RelativeLayout) findViewById(R.id.rlBottom);
        // Translucent black backing for the bottom "more" bar.
        rlButtons.setBackgroundColor(Color.parseColor("#26000000"));

        txtMore = (TextView) findViewById(R.id.txtMore);
        loadingText = (TextView) findViewById(R.id.txtLoading);
        right = (ImageView) findViewById(R.id.btnMoreImgLeft);
        left = (ImageView) findViewById(R.id.btnMoreImgRight);
        imgHelpSearch = (ImageView) findViewById(R.id.imgHelpSearch);
        edtSearc = (EditText) findViewById(R.id.edtAdress);
        icnLoc = (ImageView) findViewById(R.id.icnLocation);

        imgProgress = (ImageView) findViewById(R.id.imgProgress);
        txtFindingStores = (TextView) findViewById(R.id.txtvwFindStores);

        tabView = (LinearLayout) findViewById(R.id.tabvw);
        imgHelpSearchMap = (ImageView) findViewById(R.id.imgHelpSearchMap);

        edtSearc.setHintTextColor(getResources().getColor(R.color.white));
        edtSearc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Touching the address field dims the map behind it; returning false lets the field still
        // receive the touch and gain focus.
        edtSearc.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                StoreLocatorGoogleMapActivity.this.mapBlurView.setVisibility(View.VISIBLE);

                return false;
            }
        });
        // A touch on the dimming overlay hides it again and, by returning false, still lets the
        // touch reach the views below.
        mapBlurView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                StoreLocatorGoogleMapActivity.this.mapBlurView.setVisibility(View.INVISIBLE);

                return false;
            }
        });

        listBg = findViewById(R.id.list_bg);
        searchBg = findViewById(R.id.textBackGround);
        listViewBg = (ImageView) findViewById(R.id.list_result_bg);
        listFooterText = (TextView) findViewById(R.id.salectedList_footer);
        mapFooterText = (TextView) findViewById(R.id.tabMap_footer);

        Button backImg = (Button) findViewById(R.id.imgBanner_list);
        updateStoreDetails = new StoreDetailsUpdate();
        storedb = new StoreDB(this);
        backImg.setOnClickListener(this);

        // Must run before the provider check below, because setUpValues is where locMgr is first
        // assigned.
        setUpValues();

        if (locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // Both branches point the shared progress views at the full-screen spinner and
            // caption, which showProgress and onPostExecute then drive.
            progressImage = imgProgress;
            progressLableText = txtFindingStores;

            progressImage.setVisibility(ImageView.VISIBLE);
            setUpLocationSearch();
            searchMyLocation = true;
        } else {
            progressImage = imgProgress;
            progressLableText = txtFindingStores;
            progressImage.setVisibility(ImageView.VISIBLE);
            // Without GPS the user chooses between the settings screen and an address-only search
            // in the dialog built by onCreateDialog.
            showDialog(DIALOG_GPS_DISABLED);
        }
    }

    // Looks up the remaining views, attaches this activity as their click listener, requests the
    // map asynchronously and sets the flipper animations and the layout parameters used for list
    // rows.
    private void setUpValues() {
        myStoreId = LocalDb.getStoreId();
        flipper = (ViewFlipper) findViewById(R.id.stores_screen);

        listView = (Button) findViewById(R.id.salectedList);
        mapView = (Button) findViewById(R.id.tabMap);

        imgvwSearch = (ImageView) findViewById(R.id.imgvwSearch);
        imgBannerLogo = (ImageView) findViewById(R.id.imgBannerLogo);

        btnSearchStores = (Button) findViewById(R.id.btnSearchStoresInArea);
        Button btnZoomOut = (Button) findViewById(R.id.zoomOut);
        Button btnZoomIn = (Button) findViewById(R.id.zoomIn);

        btnZoomIn.setOnClickListener(this);
        btnZoomOut.setOnClickListener(this);

        // Leaves room at the bottom of the flipper for the footer, 58 units at start-up; addItem
        // later changes this to 48 or 0.
        UIUtils.setViewPadding(getApplicationContext(), listPaddingBotton, flipper);

        TouchableMapFragment mapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The GoogleMap only becomes available in this callback, so map stays null until then and
        // all map work elsewhere checks for that.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                initializeMap();
            }
        });

        // The ScrollView found here is not used by the code shown; the rows are added to
        // llStoresList in the current (list) page of the flipper.
        ScrollView view = (ScrollView) flipper.getCurrentView().findViewById(R.id.svStoresList);

        llStoresList = (LinearLayout) flipper.getCurrentView().findViewById(R.id.lvStoresList);
        this.onGPSFailed();
        locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        imgHelpSearch.setVisibility(ImageView.GONE);

        btnSearchStores.setOnClickListener(this);
        imgvwSearch.setOnClickListener(this);
        imgBannerLogo.setOnClickListener(this);
        listView.setOnClickListener(this);
        mapView.setOnClickListener(this);
        icnLoc.setOnClickListener(this);
        rlButtons.setOnClickListener(this);
        flipper.setInAnimation(AnimationUtil.in());
        flipper.setOutAnimation(AnimationUtil.out());
        // Shared layout parameters for every row that addItem adds: full width, height wrapped to
        // the row's content, no margins.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
    }

    private void initializeMap() {
        // Marker, camera and info-window listeners are attached only when a location permission is
        // already granted at map-ready time. Otherwise they are attached once the permission is
        // granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (map != null) {
                map.setMyLocationEnabled(true);
                map.setOnInfoWindowClickListener(this);
                // Returning false keeps the map's default marker behaviour, which opens the info
                // window and moves the camera to the marker.
                map.setOnMarkerClickListener(new OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        StoreList msg = mapMarkers.get(marker.getId());
                        INFO_MENU = true;
                        return false;
                    }
                });
                map.getUiSettings().setZoomGesturesEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);

                // The first camera change after a result set only clears firstLaunch; each later
                // change shows the search-in-area button.
                map.setOnCameraChangeListener(new OnCameraChangeListener() {

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        if (!firstLaunch) {
                            btnSearchStores.setVisibility(View.VISIBLE);
                        } else {
                            firstLaunch = false;
                        }

                    }
                });

            }
        }
    }

    // Builds the two alert dialogs this screen shows through showDialog: the location-required
    // prompt and the empty-search notice.
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case DIALOG_GPS_DISABLED:
                builder.setTitle("Location Services Required");
                // Not cancelable, so the user must pick one of the two buttons before the screen
                // continues.
                builder.setCancelable(false);
                builder.setOnKeyListener(keyListener);
                builder.setMessage(R.string.dialogEnableGPS);
                builder.setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system location settings; coming back from them lands
                                // in onActivityResult with REQUEST_GPS_SETTINGS, where GPS is
                                // checked again.
                                Intent gpsSettingsIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                StoreLocatorGoogleMapActivity.this.startActivityForResult(gpsSettingsIntent,
                                        REQUEST_GPS_SETTINGS);
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining switches to address-only mode: no distances, search
                                // bar open, and a fetch with an empty query, which loads stores
                                // without an address filter.
                                locationEnabled = false;
                                imgHelpSearch.setVisibility(ImageView.VISIBLE);
                                isGPSCancelled = true;
                                displaySearchBar();
                                addNearbyStoresToMap();
                            }
                        });
                dialog = builder.create();
                break;

            case DIALOG_SEARCH_FAILED:
                builder.setCancelable(false);
                builder.setOnKeyListener(keyListener);
                String title = getResources().getString(R.string.dialogSearchFailedTitle);
                // The title resource is a format string whose placeholder is filled with the
                // banner name resource.
                title = String
                        .format(title, getResources().getString(R.string.bannerNameDialog));
                builder.setTitle(title);
                builder.setMessage("No Records Found");
                builder.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    // After the settings screen, GPS is checked again: still off brings the same dialog back, so
    // the prompt repeats until GPS is on or the user declines.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GPS_SETTINGS:
                if (locMgr == null) {
                    locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                }
                if (locMgr != null && !locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showDialog(DIALOG_GPS_DISABLED);
                } else {
                    // Clears old markers, stored results and rows before the new location search
                    // so the three stay in step.
                    if (map != null) {
                        map.clear();
                    }
                    storesList.clear();
                    mapLayout.setVisibility(RelativeLayout.GONE);
                    listBg.setVisibility(View.GONE);
                    listViewBg.setVisibility(View.GONE);
                    searchBg.setVisibility(View.VISIBLE);
                    searchBg.setBackgroundColor(Color.parseColor("#4D000000"));

                    llStoresList.removeAllViews();
                    progressImage = imgProgress;
                    progressLableText = txtFindingStores;
                    progressImage.setVisibility(ImageView.VISIBLE);
                    performSearchByLocation(false);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    LinearLayout tabView;

    // One handler for every clickable view on the screen; it branches on the view id, and store
    // rows fall through to the default case.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both banner views simply close the screen.
            case R.id.imgBannerLogo:
                this.finish();
                break;
            case R.id.imgBanner_list:
                this.finish();
                break;
            case R.id.icnlistoptions:
                break;
            // The location icon hides the address bar and restarts a GPS-based search from page
            // one, or shows the GPS dialog again when the provider is off.
            case R.id.icnLocation:
                edtSearc.setVisibility(View.INVISIBLE);
                imgHelpSearchMap.setVisibility(View.INVISIBLE);
                mapBlurView.setVisibility(View.INVISIBLE);
                imgHelpSearch.setVisibility(View.INVISIBLE);
                imgvwSearch.setVisibility(ImageView.VISIBLE);

                // locMgr is normally set in setUpValues; it is looked up again here when it is
                // still null.
                if (locMgr == null) {
                    locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                }
                if (locMgr != null && !locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showDialog(DIALOG_GPS_DISABLED);
                } else {
                    edtSearc.setText("");
                    resetView();
                    mapLayout.setVisibility(RelativeLayout.GONE);
                    listBg.setVisibility(View.GONE);
                    listViewBg.setVisibility(View.GONE);
                    searchBg.setVisibility(View.VISIBLE);
                    searchBg.setBackgroundColor(Color.parseColor("#4D000000"));

                    llStoresList.removeAllViews();
                    imgvwSearch.setVisibility(ImageView.VISIBLE);
                    imgHelpSearchMap.setVisibility(ImageView.GONE);
                    mapBlurView.setVisibility(View.INVISIBLE);
                    imgHelpSearch.setVisibility(ImageView.GONE);
                    progressImage = imgProgress;
                    progressLableText = txtFindingStores;
                    progressImage.setVisibility(ImageView.VISIBLE);
                    footerLayout.setBackgroundColor(Color.TRANSPARENT);
                    rlButtons.setVisibility(RelativeLayout.GONE);
                    llStoresList.removeAllViews();
                    if (map != null) {
                        map.clear();
                    }
                    storesList.clear();
                    pageNumber = 1;
                    performSearchByLocation(false);
                }

                break;
            // Search-in-area reloads stores for the current fix, with the address text emptied
            // first so the task's address check takes the location path, and only once the map is
            // ready.
            case R.id.btnSearchStoresInArea:
                mapLayout.setVisibility(View.GONE);
                btnSearchStores.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                btnSearchStores.setVisibility(View.GONE);
                searchMyLocation = false;
                listBg.setVisibility(View.GONE);
                listViewBg.setVisibility(View.GONE);
                resetView();
                edtSearc.setText("");
                pageNumber = 1;
                progressImage = imgProgress;
                progressLableText = txtFindingStores;
                progressLableText.setVisibility(TextView.VISIBLE);
                progressImage.setVisibility(ImageView.VISIBLE);
                storesList.clear();
                llStoresList.removeAllViews();
                if (map != null) {
                    map.clear();
                }
                if (!edtSearc.isShown()) {
                    imgvwSearch.setVisibility(ImageView.VISIBLE);
                }
                if (map != null) {
                    addNearbyStoresToMap();
                }
                break;

            // The "more" bar swaps the shared progress views to the small footer spinner, then
            // fetches the next page with the current address text.
            case R.id.rlBottom:
                left.setVisibility(ImageView.GONE);
                right.setVisibility(ImageView.GONE);
                txtMore.setVisibility(TextView.GONE);
                rlButtons.setVisibility(RelativeLayout.VISIBLE);
                progressImage = imgBtnMoreLoading;
                progressLableText = loadingText;
                progressLableText.setVisibility(TextView.VISIBLE);
                progressImage.setVisibility(ImageView.VISIBLE);

                // Ignored while a fetch is still running, because the running task has set
                // doSearchByAdress to false.
                if (doSearchByAdress) {
                    getStoresTask = new GetStoresTask();
                    if (edtSearc != null) {
                        if (NetworkUtils.isConnectionAvailable(getApplicationContext())) {
                            pageNumber++;
                            getStoresTask.execute(edtSearc.getText().toString().trim());
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Please check your network connection!", Toast.LENGTH_LONG).show();
                        }


                    } else {
                        if (NetworkUtils.isConnectionAvailable(getApplicationContext())) {
                            pageNumber++;
                            getStoresTask.execute("");
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Please check your network connection!", Toast.LENGTH_LONG).show();
                        }
                    }

                }
                break;
            // The magnifier button opens the address bar and arms a manual search; the search
            // itself starts from the keyboard action in displaySearchBar.
            case R.id.imgvwSearch:
                imgvwSearch.setSelected(true);
                imgHelpSearchMap.setVisibility(ImageView.VISIBLE);
                mapBlurView.setVisibility(View.VISIBLE);
                isManualSearch = true;
                edtSearc.setText("");
                if (edtSearc.isShown()) {
                    if (!STORE_LIST_VIEW) {
                        imgHelpSearchMap.setVisibility(ImageView.VISIBLE);
                        mapBlurView.setVisibility(View.VISIBLE);
                    } else {
                        if (storesList.size() == 0) {
                            imgHelpSearchMap.setVisibility(ImageView.VISIBLE);
                            mapBlurView.setVisibility(View.VISIBLE);
                        }

                    }
                }
                displaySearchBar();


                break;

            // Switching to the list only acts when the map page is showing, so a second press on
            // the list tab does nothing.
            case R.id.salectedList:
                searchBg.setVisibility(View.GONE);
                if (!STORE_LIST_VIEW) {
                    btnSearchStores.setVisibility(View.GONE);
                    FlurryAgent.onEvent("Switch to list view");

                    UIUtils.setViewPadding(getApplicationContext(), listPaddingBotton, flipper);
                    // The help hint and location icon stay visible only while the address bar is
                    // open and no stores have been loaded.
                    if (edtSearc.isShown()) {
                        if (storesList.size() == 0) {

                            imgHelpSearch.setVisibility(ImageView.VISIBLE);
                            imgHelpSearchMap.setVisibility(ImageView.GONE);
                            mapBlurView.setVisibility(View.INVISIBLE);
                            icnLoc.setVisibility(View.VISIBLE);
                        } else {
                            imgHelpSearch.setVisibility(ImageView.GONE);
                            imgHelpSearchMap.setVisibility(ImageView.GONE);
                            mapBlurView.setVisibility(View.INVISIBLE);
                            icnLoc.setVisibility(View.GONE);
                        }

                    } else {
                        imgHelpSearch.setVisibility(ImageView.GONE);
                        imgHelpSearchMap.setVisibility(ImageView.GONE);
                        mapBlurView.setVisibility(View.INVISIBLE);
                        icnLoc.setVisibility(View.GONE);
                    }
                    listFooterText.setBackgroundResource(R.color.banner_color);
                    mapFooterText.setBackgroundResource(R.color.transparent);
                    // Restores the "more" bar if addItem left more rows to load.
                    if (footerVisibility) {
                        rlButtons.setVisibility(RelativeLayout.VISIBLE);
                        left.setVisibility(ImageView.VISIBLE);
                        right.setVisibility(ImageView.VISIBLE);
                        txtMore.setVisibility(TextView.VISIBLE);
                        footerLayout.setBackgroundColor(Color.TRANSPARENT);

                    }
                    flipper.setInAnimation(AnimationUtil.in());
                    flipper.setOutAnimation(AnimationUtil.out());
                    // The list is the previous page of the flipper and the map the next one.
                    flipper.showPrevious();
                    if (storesList.size() == 0) {

                        listBg.setVisibility(View.GONE);
                        listViewBg.setVisibility(View.GONE);
                        searchBg.setVisibility(View.VISIBLE);
                        searchBg.setBackgroundColor(Color.parseColor("#4D000000"));

                    } else {
                        listBg.setVisibility(View.VISIBLE);
                        listViewBg.setVisibility(View.VISIBLE);
                        searchBg.setVisibility(View.GONE);

                    }
                    // Only the inactive tab stays clickable.
                    mapView.setClickable(true);
                    listView.setClickable(false);
                    STORE_LIST_VIEW = true;

                }
                break;

            // Switching to the map first picks a camera target, then flips to the map page and
            // sets the hints for whether the address bar is open.
            case R.id.tabMap:

                if (STORE_LIST_VIEW) {
                    btnSearchStores.setVisibility(View.GONE);
                    rlButtons.setVisibility(RelativeLayout.GONE);
                    searchBg.setVisibility(View.VISIBLE);
                    listBg.setVisibility(View.GONE);
                    listViewBg.setVisibility(View.GONE);
                    searchBg.setVisibility(View.VISIBLE);

                    // Target order with GPS on and permission granted: the static fix, then
                    // LocationUtility's fix, then the last location saved in LocalDb, then a fixed
                    // coordinate. Without GPS or permission the LocationUtility step is skipped.
                    if (locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) && PermissionHandler.checkLocationPermissions(this)) {
                        if (currentLocation != null) {
                            CUB_FOODS = new LatLng(currentLocation.getLatitude(),
                                    currentLocation.getLongitude());
                        } else if (LocationUtility.getCurrentLocation() != null) {
                            Location loc = LocationUtility.getCurrentLocation();
                            CUB_FOODS = new LatLng(loc.getLatitude(), loc.getLongitude());
                        } else if (LocalDb.getLastKnownLocation() != null) {
                            Location loc = LocalDb.getLastKnownLocation();
                            CUB_FOODS = new LatLng(loc.getLatitude(), loc.getLongitude());
                        } else {
                            CUB_FOODS = new LatLng(39.7391667, -104.9841667);
                        }
                    } else {
                        if (currentLocation != null) {
                            CUB_FOODS = new LatLng(currentLocation.getLatitude(),
                                    currentLocation.getLongitude());
                        } else if (LocalDb.getLastKnownLocation() != null) {
                            Location loc = LocalDb.getLastKnownLocation();
                            CUB_FOODS = new LatLng(loc.getLatitude(), loc.getLongitude());
                        } else {
                            CUB_FOODS = new LatLng(39.7391667, -104.9841667);
                        }
                    }


                    INFO_MENU = true;
                    if (map != null) {
                        // Zoom level 10 is used for every programmatic camera move in this class.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CUB_FOODS, 10));
                    }

                    // The map page gets no bottom padding, unlike the list.
                    UIUtils.setViewPadding(getApplicationContext(), 0, flipper);

                    listFooterText.setBackgroundResource(R.color.transparent);
                    mapFooterText.setBackgroundResource(R.color.banner_color);

                    footerLayout.setBackgroundColor(Color.TRANSPARENT);
                    flipper.showNext();
                    if (edtSearc.isShown()) {
                        imgHelpSearch.setVisibility(ImageView.GONE);
                        imgHelpSearchMap.setVisibility(ImageView.VISIBLE);
                        mapBlurView.setVisibility(View.VISIBLE);
                        icnLoc.setVisibility(View.VISIBLE);

                    } else {
                        imgHelpSearch.setVisibility(ImageView.GONE);
                        imgHelpSearchMap.setVisibility(ImageView.GONE);
                        mapBlurView.setVisibility(View.INVISIBLE);
                        icnLoc.setVisibility(View.GONE);
                    }
                    searchBg.setBackgroundColor(Color.TRANSPARENT);
                    mapView.setClickable(false);
                    listView.setClickable(true);
                    STORE_LIST_VIEW = false;

                }
                break;

            // Store rows are the only RelativeLayouts that reach this case; their tag is the index
            // into storesList set by creatItem.
            default:
                if (v instanceof RelativeLayout) {
                    // Row taps are ignored while the progress spinner shows, since the list may be
                    // being rebuilt at that moment.
                    if (!progressImage.isShown()) {
                        StoreList msg = storesList.get((Integer) v.getTag());
                        Intent i = new Intent(getApplicationContext(), StoreLocatorDetailsActivity.class);
                        i.putExtra("storeDetails", msg);
                        startActivity(i);
                    }
                }
        }
    }

    /**
     * Displays the search bar and starts an address search from the keyboard action
     */
    protected void displaySearchBar() {
        // Opens the address field with its hints and (re)installs the keyboard listener that
        // starts an address search; each call replaces the listener set by the previous one.
        edtSearc.setVisibility(ImageView.VISIBLE);
        imgvwSearch.setVisibility(ImageView.INVISIBLE);
        imgHelpSearchMap.setVisibility(ImageView.VISIBLE);
        mapBlurView.setVisibility(View.VISIBLE);
        if (storesList.size() == 0) {
            imgHelpSearch.setVisibility(ImageView.VISIBLE);

        }
        icnLoc.setVisibility(View.VISIBLE);
        edtSearc.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key of a hardware keyboard as well as the soft
                // keyboard's Go and Search actions.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    if (imm == null) {
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    }
                    imm.hideSoftInputFromWindow(edtSearc.getWindowToken(), 0);

                    // Blank text returns false, leaving the key to its default handling without
                    // starting a search.
                    if (edtSearc.getText().toString().trim().length() > 0) {
                        searchMyLocation = false;
                        // A search typed while a fetch is running is swallowed; the method still
                        // returns true.
                        if (doSearchByAdress) {
                            resetView();
                            pageNumber = 1;
                            progressImage = imgProgress;
                            progressLableText = txtFindingStores;
                            btnSearchStores.setVisibility(View.GONE);
                            listViewBg.setVisibility(View.GONE);

                            progressImage.setVisibility(ImageView.VISIBLE);
                            if (NetworkUtils.isConnectionAvailable(getApplicationContext())) {
                                GetStoresTask spinner = new GetStoresTask();
                                spinner.execute(edtSearc.getText().toString().trim());
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Please check your network connection!", Toast.LENGTH_LONG).show();
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    // Hides both pages and empties the rows, the map markers and storesList together, so row tags
    // and marker lookups cannot point at stale entries.
    private void resetView() {
        imgvwSearch.setVisibility(View.INVISIBLE);
        mapLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        searchBg.setVisibility(View.VISIBLE);
        searchBg.setBackgroundColor(Color.parseColor("#4D000000"));
        footerLayout.setBackgroundColor(Color.TRANSPARENT);
        rlButtons.setVisibility(RelativeLayout.GONE);
        llStoresList.removeAllViews();
        if (map != null) {
            map.clear();
        }
        storesList.clear();
    }

    // Entry point for the GPS case in onCreate: clears any earlier results from the map and list,
    // then runs the location search for the list view.
    private void setUpLocationSearch() {
        FlurryAgent.onEvent("Store Locator");
        if (map != null) {
            map.clear();
        }
        llStoresList.removeAllViews();
        btnSearchStores.setVisibility(ImageView.GONE);
        performSearchByLocation(false);

    }

    // Starts a fetch with an empty parameter when the network is up; otherwise it hides the
    // progress views and re-enables the buttons that showProgress may have disabled.
    private void addNearbyStoresToMap() {
        try {
            if (NetworkUtils.isConnectionAvailable(getApplicationContext())) {
                GetStoresTask spinner = new GetStoresTask();
                spinner.execute("");
            } else {
                Toast.makeText(getApplicationContext(), "Please check your network connection!", Toast.LENGTH_LONG).show();
                progressLableText.setVisibility(TextView.GONE);
                progressImage.setVisibility(ImageView.GONE);
                enableButtons(true);
            }
        } catch (Exception e1) {
        }

    }

    LinearLayout llStoresList;

    // Markers are redrawn from storesList on return to the map page; the stored "my store" id is
    // read again because it may have changed on another screen.
    @Override
    protected void onResume() {
        super.onResume();
        if (!STORE_LIST_VIEW) {
            if (map != null) {
                map.clear();
            }
            for (final StoreList store : storesList) {
                plotMapMarkers(store);
            }
        }
        myStoreId = LocalDb.getStoreId();
    }

    // Loads stores off the UI thread: onPreExecute marks a fetch as running and captures the
    // address text, doInBackground reads the service or database, and onPostExecute appends the
    // results and renders them through addItem.
    class GetStoresTask extends AsyncTask<String, Void, List<StoreList>> {

        boolean searchByLocation = false;

        @Override
        protected void onPreExecute() {
            showProgress();

            // Cleared so addItem centres on "my store" only when that store is plotted in the new
            // batch.
            myStore = null;
            searchedStores = new ArrayList<Message>();

            doSearchByAdress = false;

            noOfItems = 10;
            if (storesList.size() == 0) {
                searchBg.setVisibility(View.VISIBLE);
            }

            // Read here on the UI thread; doInBackground uses this captured text, not its
            // parameter, to choose between address and location lookup.
            address = edtSearc.getText().toString();

        }

        @Override
        protected List<StoreList> doInBackground(String... params) {

            List<StoreList> storeLists = null;
            // The parameter only sets searchByLocation; the branch below is decided by the
            // captured address.
            if (params[0] == null || params[0] == "") {
                searchByLocation = true;

            }

            // if no address is entered fetch local data from db.
            if (address == null || address.length() == 0) {

                // Empty address: when a new fix has flagged a sync, all stores are fetched from
                // the service for currentLocation and merged into the database; otherwise the
                // cached rows in the database are used.
                if (LocalDb.isSyncRequiredForStores()) {
                    store = StoreLocatorServices.getAllStores(
                            StoreLocatorGoogleMapActivity.this, currentLocation);

                    if (store != null) {
                        storeLists = store.getStoreList();
                    }
                    if (storeLists != null) {
                        listOfStores = updateStoreDetails.addStoresToMessage(storeLists);
                        // getting db stores
                        Vector<Message> storeListDB = updateStoreDetails.getStoresFromDB(storedb);

                        // An empty database gets the fetched stores inserted; a populated one is
                        // updated from them.
                        if (storeListDB.size() > 0) {
                            updateStoreDetails.updateStoreList(listOfStores, storeListDB, storedb);
                        } else {
                            storedb.addToRBD(listOfStores);
                        }

                        // Results are always re-read from the database after the merge, so the
                        // returned list reflects the stored copy.
                        storeLists = updateStoreDetails.getAllStoresFromDB(storedb);
                        listOfStores = updateStoreDetails.addStoresToMessage(storeLists);
                    }

                    // The sync flag is cleared only after a non-null list, so a failed service
                    // call is retried on the next fetch.
                    if (storeLists != null) {
                        LocalDb.setSyncRequiredForStores(false);
                    }
                } else {
                    // get local db stores
                    storeLists = updateStoreDetails.getAllStoresFromDB(storedb);
                    listOfStores = updateStoreDetails.addStoresToMessage(storeLists);
                }

            } else {

                // A typed address is matched against the local database only.
                storeLists = updateStoreDetails.getStoresBasedOnAddress(storedb, address);
                listOfStores = updateStoreDetails.addStoresToMessage(storeLists);

            }

            return storeLists;
        }

        /**
         * Runs on the UI thread: hides the progress views, then appends and renders a non-empty
         * result, or shows the search-failed dialog when nothing has been loaded at all.
         */
        @Override
        protected void onPostExecute(List<StoreList> result) {

            // Re-arms the camera guard so the move made by addItem does not reveal the
            // search-in-area button.
            firstLaunch = true;

            progressLableText.setVisibility(TextView.GONE);
            progressImage.setVisibility(ImageView.GONE);
            // The map index is recorded before the new results are appended.
            storesDisplayedMapIndex = storesList.size();
            icnLoc.setVisibility(View.GONE);

            if (result != null && result.size() > 0) {
                imgHelpSearchMap.setVisibility(View.GONE);
                mapBlurView.setVisibility(View.INVISIBLE);
                imgvwSearch.setVisibility(View.VISIBLE);
                edtSearc.setVisibility(View.INVISIBLE);

                listViewBg.setVisibility(ImageView.VISIBLE);
                imgHelpSearch.setVisibility(ImageView.GONE);
                storesList.addAll(result);
                totalStoreCount = result.size();
                noOfItems = 10;
                firstLaunch = true;

                // Called only after storesList and totalStoreCount hold the new batch, since
                // addItem reads both.
                StoreLocatorGoogleMapActivity.this.addItem(true);

                storesAdded = true;
            } else if (storesList.size() == 0) {
                llStoresList.removeAllViews();
                try {
                    if (edtSearc.isShown()) {
                        imgHelpSearch.setVisibility(ImageView.VISIBLE);
                        imgHelpSearchMap.setVisibility(ImageView.VISIBLE);
                        mapBlurView.setVisibility(View.VISIBLE);

                        rlButtons.setVisibility(RelativeLayout.GONE);
                        icnLoc.setVisibility(View.VISIBLE);
                    }
                    StoreLocatorGoogleMapActivity.this.showDialog(DIALOG_SEARCH_FAILED);
                    // Centres the map on the last fix; any exception in this block, including a
                    // missing fix, is caught and ignored, and the remaining steps of the block are
                    // then skipped.
                    CUB_FOODS = new LatLng(currentLocation.getLatitude(),
                            currentLocation.getLongitude());
                    INFO_MENU = true;
                    if (map != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CUB_FOODS, 10));
                    }
                    if (!STORE_LIST_VIEW) {
                        mapLayout.setVisibility(RelativeLayout.VISIBLE);
                    } else {
                        mapLayout.setVisibility(RelativeLayout.GONE);
                    }

                } catch (Exception e) {

                }
            } else
                rlButtons.setVisibility(RelativeLayout.GONE);

            // Unblocks further searches and re-enables the controls disabled by showProgress.
            mapTab = false;
            enableButtons(true);
            doSearchByAdress = true;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            doSearchByAdress = true;
            super.onCancelled();
        }
    }


    // Each fix replaces the shared location and flags the stores for a fresh service sync; a
    // pending deferred search is started once, unless it came from the map tab.
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        LocalDb.setSyncRequiredForStores(true);
        if (receiveLocationFromOnLocationChanged) {
            receiveLocationFromOnLocationChanged = false;
            if (!mapTab) {
                addNearbyStoresToMap();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    ImageView imgProgress;

    // Drives whichever spinner and caption progressImage and progressLableText point to, and
    // disables the main controls until the fetch finishes.
    private void showProgress() {
        AnimationDrawable Anim = new AnimationDrawable();
        footerVisibility = false;
        imgHelpSearchMap.setVisibility(ImageView.GONE);
        mapBlurView.setVisibility(View.INVISIBLE);
        imgHelpSearch.setVisibility(ImageView.GONE);
        enableButtons(false);
        listBg.setVisibility(View.GONE);
        searchBg.setBackgroundColor(Color.parseColor("#4D000000"));
        progressLableText.setVisibility(TextView.VISIBLE);
        BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.progressbar_indeterminate_1);
        BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.progressbar_indeterminate_4);
        BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.progressbar_indeterminate_5);
        BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.progressbar_indeterminate_7);
        BitmapDrawable frame5 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.progressbar_indeterminate_8);

        // Five frames held for 100 to 500 ms each, so one full cycle lasts 1.5 s;
        // setOneShot(false) loops it until the image is hidden.
        Anim.addFrame(frame1, 100);
        Anim.addFrame(frame2, 200);
        Anim.addFrame(frame3, 300);
        Anim.addFrame(frame4, 400);
        Anim.addFrame(frame5, 500);
        Anim.setOneShot(false);

        progressImage.setBackgroundDrawable(Anim);
        Anim.start();

    }

    Runnable hMyTimeTask;

    private void onGPSFailed() {
    }

    // Turns stores from storesList into list rows and map markers, centres the camera and decides
    // whether the "more" bar is shown. Rows are added from the current row count up to the smaller
    // of noOfItems and totalStoreCount. Example: a first batch of 25 stores gives noOfItems =
    // max(10, 25) = 25, so rows 0 to 24 are added and the footer is hidden because 25 is not below
    // 25. The adjustZoom argument is not read.
    private void addItem(boolean adjustZoom) {

        if (storesList.size() > 0) {
            searchBg.setVisibility(View.GONE);

        }

        // Existing rows are kept; the loop continues from the first index that has no row yet.
        int index = llStoresList.getChildCount();
        noOfItems = Math.max(noOfItems, storesList.size());
        int finalNoOfStores = totalStoreCount;
        for (int i = index; i < noOfItems && i < finalNoOfStores; i++) {

            StoreList msg = storesList.get(i);

            String storeName = msg.getName();
            // A name ending in a bracket is cut at its first "(" and the rest is dropped. "Main St
            // (Downtown)" becomes "Main St ", trailing space included. The cut name is written
            // back into the StoreList, so it is also used for the marker title and on the details
            // screen.
            if (storeName.contains("(") && storeName.endsWith(")")) {
                String[] nameArray = storeName.split("\\(");
                storeName = nameArray[0];

            }
            // Names containing this brand word get extra parsing from Utils.
            if (storeName.contains("Mackenthun")) {
                storeName = Utils.mackenthunsStoreNameParser(storeName);
            }
            msg.setName(storeName);
            // Plotting comes before creatItem so myStore is already set when the camera is placed
            // below.
            plotMapMarkers(msg);
            RelativeLayout rlItem = creatItem(msg, i);

            llStoresList.addView(rlItem, params);

        }
        // Camera preference: the "my store" position, otherwise the middle store of the list, for
        // example index 3 of 7 stores.
        if (myStore != null) {
            if (map != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(myStore, 10));
            }
        } else {
            try {
                int indx = (storesList.size() / 2);
                StoreList msg = storesList.get(indx);

                CUB_FOODS = new LatLng(Double.valueOf(msg.getLatitude()), Double.valueOf(msg
                        .getLongitude()));

                if (map != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(CUB_FOODS, 10));
                }
            } catch (IndexOutOfBoundsException ie) {
                ie.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Shows the "more" bar only when fewer rows are allowed than the latest batch holds;
        // otherwise the page counter is reset and the bar hidden.
        if (noOfItems < finalNoOfStores) {
            footerVisibility = true;
            listPaddingBotton = 48;

            if (STORE_LIST_VIEW) {
                rlButtons.setVisibility(RelativeLayout.VISIBLE);
                left.setVisibility(ImageView.VISIBLE);
                right.setVisibility(ImageView.VISIBLE);
                txtMore.setVisibility(TextView.VISIBLE);
                UIUtils.setViewPadding(getApplicationContext(), listPaddingBotton, flipper);
            } else if (!STORE_LIST_VIEW) {
                UIUtils.setViewPadding(getApplicationContext(), 0, flipper);
            } else {

                UIUtils.setViewPadding(getApplicationContext(), listPaddingBotton, flipper);
            }

        } else {
            pageNumber = 1;
            footerLayout.setBackgroundColor(Color.TRANSPARENT);
            rlButtons.setVisibility(RelativeLayout.GONE);
            footerVisibility = false;
            listPaddingBotton = 48;
            if (!STORE_LIST_VIEW) {
                UIUtils.setViewPadding(getApplicationContext(), 0, flipper);
            } else {
                UIUtils.setViewPadding(getApplicationContext(), listPaddingBotton, flipper);
            }
        }
        // While the address bar is open, both pages stay hidden behind the search hints; otherwise
        // the page matching the active tab is revealed.
        if (edtSearc.isShown()) {

            mapLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            imgHelpSearchMap.setVisibility(ImageView.VISIBLE);
            mapBlurView.setVisibility(View.VISIBLE);

            imgHelpSearch.setVisibility(ImageView.VISIBLE);
        } else {
            if (STORE_LIST_VIEW) {
                listLayout.setVisibility(RelativeLayout.VISIBLE);
            }
            if (!STORE_LIST_VIEW) {
                mapLayout.setVisibility(RelativeLayout.VISIBLE);
            }
            imgHelpSearchMap.setVisibility(ImageView.GONE);
            imgHelpSearch.setVisibility(ImageView.GONE);
        }


    }

    // Adds one marker, green for the store whose id matches the saved store id and red for all
    // others, and records it in mapMarkers.
    private void plotMapMarkers(StoreList msg) {
        Marker m = null;
        CUB_FOODS = new LatLng(Double.parseDouble(msg.getLatitude()), Double.parseDouble(msg
                .getLongitude()));

        // The saved store id is an int, so it is turned into a string to compare with the store's
        // string id.
        if (msg.getId().equals(String.valueOf(LocalDb.getStoreId()))) {
            if (map != null) {
                m = map.addMarker(new MarkerOptions().position(CUB_FOODS)
                        .title(msg.getName())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            }

            // Set even when the map is not ready yet, so the camera can still be aimed at this
            // store later.
            myStore = CUB_FOODS;

        } else {

            if (map != null) {
                m = map.addMarker(new MarkerOptions().position(CUB_FOODS)
                        .title(msg.getName())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            }

        }

        // Without a map no marker exists, so nothing is recorded and clicks cannot find this
        // store.
        if (m != null) {
            mapMarkers.put(m.getId(), msg);
        }

    }

    // Inflates one list row, tags it with its index into storesList for the click handler, and
    // fills in the name, address, distance and the "my store" highlight.
    private RelativeLayout creatItem(StoreList msg, int id) {
        RelativeLayout rlItemContainer = (RelativeLayout) RelativeLayout.inflate(this, R.layout.display_stores_list_item, null);

        rlItemContainer.setTag(id);

        TextView txtDistance = (TextView) rlItemContainer.findViewById(R.id.txtDistance);
        // Duplicated parent state lets the text views follow the row's pressed and selected look.
        txtDistance.setDuplicateParentStateEnabled(true);
        TextView txtStoreName = (TextView) rlItemContainer
                .findViewById(R.id.txtStoreName);
        txtStoreName.setDuplicateParentStateEnabled(true);
        TextView txtAdressLine1 = (TextView) rlItemContainer
                .findViewById(R.id.txtAdressLine1);
        txtAdressLine1.setDuplicateParentStateEnabled(true);
        TextView txtAdressLine2 = (TextView) rlItemContainer
                .findViewById(R.id.txtAdressLine2);
        txtAdressLine2.setDuplicateParentStateEnabled(true);
        rlItemContainer.setOnClickListener(this);
        String adrsLine1 = msg.getAddress();
        String adrsLine2 = msg.getCity();

        // Address and city are passed through Utils.toUpperCase with a space separator before
        // display.
        adrsLine1 = Utils.toUpperCase(adrsLine1, " ");
        adrsLine2 = Utils.toUpperCase(adrsLine2, " ");

        if (locationEnabled) {
            // One decimal place and at least one integer digit, so 0.5 prints as "0.5" and not
            // ".5".
            DecimalFormat format = new DecimalFormat("#");
            format.setMinimumFractionDigits(1);
            format.setMaximumFractionDigits(1);
            format.setMinimumIntegerDigits(1);
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLongitude(Double.parseDouble(msg.getLongitude()));
            loc.setLatitude(Double.parseDouble(msg.getLatitude()));
            // distance in miles
            double dist = currentLocation.distanceTo(loc) / 1609.344;
            // For example 3218.688 m divided by 1609.344 gives 2.0, shown as "2.0mi".
            String text = format.format(dist) + "mi";
            txtDistance.setText(text);
        } else {
            txtDistance.setText("");
        }
        txtStoreName.setText(msg.getName() + " ");


        // The saved store gets an icon beside its name, a banner-coloured side strip and coloured
        // divider lines.
        if (msg.getId().equals(String.valueOf(LocalDb.getStoreId()))) {
            txtStoreName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_my_store_sm, 0);
            TextView line = (TextView) rlItemContainer
                    .findViewById(R.id.txtLeftStrip);
            TextView topLine = (TextView) rlItemContainer
                    .findViewById(R.id.txtblackline1);
            TextView bottomLine = (TextView) rlItemContainer
                    .findViewById(R.id.txtblackline);
            txtDistance.setTextColor(Color.parseColor("#999999"));
            line.setBackgroundResource(R.color.banner_color);
            topLine.setBackgroundResource(R.color.line_color);
            bottomLine.setBackgroundResource(R.color.line_color);

        } else {
            txtStoreName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        txtAdressLine1.setText(adrsLine1);
        // Second address line reads as city, state and ZIP, for example "CITY, ST 12345".
        txtAdressLine2.setText(adrsLine2 + ", " + msg.getState() + " " + msg.getZipCode());

        return rlItemContainer;

    }

    // The hardware search key opens the search bar, or dismisses the popup pw when it is showing;
    // the event is always passed on to the superclass.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {

            if (pw == null) {

                displaySearchBar();
                imgvwSearch.setSelected(true);
                if (ivCrosshair != null) {
                    ivCrosshair.setSelected(false);
                }
            } else if (pw.isShowing()) {
                pw.dismiss();
            } else {
                displaySearchBar();
                imgvwSearch.setSelected(true);
                if (ivCrosshair != null) {
                    ivCrosshair.setSelected(false);
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }


    // Records whether updates were registered, so removal runs only after a matching request.
    private boolean locationUpdatesRequested = false;

    // Registers this activity as a location listener through LocationUtility; onLocationChanged
    // then receives the fixes.
    private void requestLocationUpdates() {
        LocationUtility.requestUpdates();
        LocationUtility.requestLocationUpdates(this);
        locationUpdatesRequested = true;
    }

    private void removeLocationUpdates() {
        // Removal is skipped when updates were never requested.
        if (locationUpdatesRequested) {
            LocationUtility.cancelUpdates();
            LocationUtility.removeLocationUpdates(this);
            locationUpdatesRequested = false;
        }
    }

    // Dismisses a popup still on screen and stops location updates before the activity goes away.
    @Override
    protected void onDestroy() {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
        removeLocationUpdates();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When no fetch is running the activity is finished again after the superclass has handled
        // the back press.
        super.onBackPressed();
        if (doSearchByAdress) {
            this.finish();
        }
    }

    // Toggles the location icon, both tabs, the search icon, the banner logo and the address field
    // together.
    private void enableButtons(boolean enable) {

        icnLoc.setEnabled(enable);
        listView.setEnabled(enable);
        mapView.setEnabled(enable);
        imgvwSearch.setEnabled(enable);
        imgBannerLogo.setEnabled(enable);
        edtSearc.setEnabled(enable);

    }

    // Request code matched in onRequestPermissionsResult.
    private static final int REQUEST_LOCATION_PERMISSION = 2;

    @Override
    public void onInfoWindowClick(Marker marker) {
        INFO_MENU = false;
        marker.hideInfoWindow();
        StoreList msg = mapMarkers.get(marker.getId());
        Intent i = new Intent(getApplicationContext(), StoreLocatorDetailsActivity.class);
        i.putExtra("storeDetails", msg);
        startActivity(i);

    }

    // A grant attaches the map listeners that initializeMap skipped earlier, registers for updates
    // and fetches stores at once or after the first fix; a refusal shows an error dialog and falls
    // back to address search.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (PermissionHandler.verifyPermissions(grantResults)) {
                // The grant is checked again with the platform, and either fine or coarse location
                // is enough.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // location enabled
                    locationEnabled = true;
                    initializeMap();
                    requestLocationUpdates();
                    Location loc = LocationUtility.getCurrentLocation();
                    if (loc != null) {
                        currentLocation = loc;
                        // The fresh fix makes the next empty-address fetch load from the service
                        // rather than the cached database.
                        LocalDb.setSyncRequiredForStores(true);
                        addNearbyStoresToMap();
                    } else {
                        showProgress();
                        receiveLocationFromOnLocationChanged = true;
                    }
                }
            } else {
                // Without location, distances are left blank and a fetch with an empty query loads
                // stores without an address filter.
                locationEnabled = false;
                new LocationErrorDialog(this).show();
                imgHelpSearch.setVisibility(ImageView.VISIBLE);
                isGPSCancelled = true;
                displaySearchBar();
                addNearbyStoresToMap();
            }
        }
    }


}
