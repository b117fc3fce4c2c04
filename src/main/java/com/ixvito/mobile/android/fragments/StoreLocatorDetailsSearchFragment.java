/*
 * Shows stores either near the device's location or matching an address typed into the header bar,
 * on two pages of a ViewFlipper: a scrolling list and a map. onCreateView inflates the layout,
 * puts the map child fragment in place and wires listeners through setUpValues. It then starts a
 * location search when GPS is on, or opens a dialog that leads to the location settings screen.
 * Every search runs a GetStoresTask, whose onPostExecute appends results to storesList; addItem
 * then builds list rows and map markers from them. Both the click handlers and the task read and
 * write fields such as storesList, pageNumber, progressImage, STORE_LIST_VIEW and
 * doSearchByAdress. The task must therefore be created and executed on the main thread.
 */
package com.ixvito.mobile.android.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.aisle411.StoreDetailsUpdate;
import com.ixvito.mobile.android.customviews.CustomMapFragment;
import com.ixvito.mobile.android.customviews.MyCurrentLocationOverlay;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.StoreDB;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.model.Stores;
import com.ixvito.mobile.android.utils.AnimationUtil;
import com.ixvito.mobile.android.utils.LocationUtility;
import com.ixvito.mobile.android.utils.Logger;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.UIUtils;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.LocationErrorDialog;
import com.ixvito.mobile.android.viewcontrollers.StoreLocatorDetailsActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Fragment that acts as its own click listener for header, tab and row views, as its own location
 * listener, and as the handler for map info-window taps and map readiness.
 */
@SuppressLint({"DefaultLocale", "NewApi"})
public class StoreLocatorDetailsSearchFragment extends NavigationItemFragment
        implements View.OnClickListener, LocationListener,
        GoogleMap.OnInfoWindowClickListener, CustomMapFragment.OnMapReadyListener {
    // Root view kept between onCreateView calls; an older instance is detached from its old parent
    // before a fresh layout replaces it.
    private View view;
    LinearLayout llStoresList;
    boolean drivingMode = false;
    boolean drvingDirections = false;
    boolean storesAdded = false;
    // Current search results in display order; each list row's tag is an index into this list, and
    // it is cleared before every fresh search but appended to by each task result.
    public List<StoreList> storesList = new ArrayList<StoreList>();

    private LinearLayout footerLayout;
    private RelativeLayout rlButtons;
    private ImageView right;
    private ImageView imgHelpSearch;
    private ImageView left;
    private TextView txtMore;
    private TextView loadingText;
    private Button listView;
    private Button mapView;
    private ImageView icnLoc;
    private ViewFlipper flipper;
    private static final String TAG = "SV_STORELOCATOR_MAP";
    private RelativeLayout mapLayout;
    private RelativeLayout listLayout;
    private LatLng myStore;

    private ImageView progressImage;
    private TextView progressLableText;
    private boolean locationEnabled;
    TextView txtFindingStores;
    private ImageView imgvwMap,imgvwSearch;
    // Upper bound on how many rows addItem renders; every task resets it to 10 and addItem raises
    // it to at least the number of loaded stores.
    private int noOfItems = 10;
    private LocationManager locMgr;
    private EditText edtSearc, edttxtSearchBar;

    private RelativeLayout parentLayout;

    private ImageView imgBtnMoreLoading;
    private boolean searchMyLocation = false;
    // Size of the list read back from the database in the last doInBackground; addItem never
    // renders more rows than this. It is written on the background thread.
    private int totalStoreCount;
    String pagenamestr = "1";
    private LatLng center;
    private String bannerId;
    private ImageView imgBannerLogo;
    private Button btnSearchStores;
    private String failResponce = "";
    private ProgressDialog pd;
    private PopupWindow popup;
    private PopupWindow pw;

    LinearLayout tabView;
    private Stores store;

    ImageView imgProgress;
    private ImageView listViewBg;
    private TextView mapFooterText;
    private TextView listFooterText;
    private boolean mMapTab;
    // Set when a location search starts before any location is known, so that the next
    // onLocationChanged starts the store search once and then clears it.
    private boolean receiveLocationFromOnLocationChanged;

    private boolean footerVisibility = false;
    // True while the list page is showing and false on the map page; the two tab handlers only act
    // when switching away from the current page.
    private boolean STORE_LIST_VIEW = true;
    // Scratch coordinate reused for camera targets and marker positions; each use overwrites it,
    // so its value only means something right after it is set.
    private LatLng CUB_FOODS = null;
    private int listPaddingBotton = 48;
    protected boolean INFO_MENU = false;
    // When true, the next map camera change is treated as programmatic and does not show the
    // "search stores in area" button.
    private boolean firstLaunch = true;
    private float lastZoomLevel;
    private MyCurrentLocationOverlay myCurrLocOverlay;
    private View searchBg;
    List<StoreList> resultList;
    private boolean isGPSCancelled = false;
    private boolean isManualSearch = false;
    private boolean navigatedFrom;
    private View listBg;
    private Handler mHandler = new Handler();
    private GoogleMap map;
    // Maps a map marker's id to the store it was drawn for, so that marker and info-window taps
    // can find the store again.
    HashMap<String, StoreList> mapMarkers = new HashMap<String, StoreList>();
    // Static, so the last known fix is shared by every instance of this fragment; used for row
    // distances, the server store query and the camera fallbacks.
    public static Location currentLocation;
    private String address;
    // Cleared while a GetStoresTask runs and restored when it finishes or is cancelled; the "more"
    // footer and the keyboard search only start a task while it is true.
    private boolean doSearchByAdress = true;
    // Selected-store id captured at setup and after every resume; onResume compares it with
    // LocalDb to detect that another store was chosen meanwhile.
    private int myStoreId;
    Runnable hMyTimeTask;
    private boolean navFromCarousel;
    Vector<Message> listOfStores;
    List<Message> searchedStores;
    StoreDetailsUpdate updateStoreDetails;
    private StoreDB storedb;
    ImageView imgHelpSearchMap;
    private View mapBlurView;
    private InputMethodManager imm;
    int storesDisplayedMapIndex = 0;

    private int pageNumber = 1;
    private LinearLayout.LayoutParams params;
    private CustomMapFragment mMapFragment;
    private SupportMapFragment mapFragment;
    // Consumes the first press of the hardware search key while the failure dialog is open;
    // repeated presses and all other keys return false and keep their normal handling.
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

    MenuInflater inflater;
    // Dialog ids for showDialog; only DIALOG_SEARCH_FAILED builds a dialog there.
    private static final int DIALOG_SEARCH_FAILED = -3;
    private static final int DIALOG_USE_GPS = -4;
    // Request code for the system location-settings screen; onActivityResult re-checks GPS when a
    // result with this code returns.
    private static final int REQUEST_GPS_SETTINGS = 101;
    public GetStoresTask getStoresTask;

    @Override
    public View onCreateView(final LayoutInflater inf, final ViewGroup parent,
                             Bundle savedInstanceState) {
    	FlurryAgent.onEvent("Store Locator");
        try {
            // view can still be attached to a container from an earlier inflation. It
            // is detached here, then replaced by a new inflation below.
            if (view != null) {
                ViewGroup viewParent = (ViewGroup) view.getParent();

                if (viewParent != null)
                    viewParent.removeView(view);
            }
        } catch (Exception e) {
        }
        try {
            // Inflated without attaching to parent, because the fragment manager attaches the
            // returned view itself.
            view = inf.inflate(R.layout.search_store_details_list, parent,
                    false);
            // Queues a redraw for after the view has been attached and laid out.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.invalidate();
                }
            });

             // The store database helper and the StoreDetailsUpdate helper are created once per
             // view and used later by GetStoresTask.doInBackground.
             storedb = new StoreDB(getActivity());
             updateStoreDetails = new StoreDetailsUpdate();

        } catch (Exception e) {
        }

        // Reads the optional arguments: currentFragment defaults to 10, and navigatedFrom and
        // navFromCarousel default to false when absent.
        Bundle b = getArguments();
        int currentFragmentId = 10;
        if (b != null) {
            if (b.containsKey("currentFragment"))
                currentFragmentId = b.getInt("currentFragment");
            if(b.containsKey("navigatedFrom") )
                navigatedFrom = b.getBoolean("navigatedFrom", false);
            if(b.containsKey("navFromCarousel") )
                navFromCarousel = b.getBoolean("navFromCarousel", false);
        }
        currentFragment = currentFragmentId;

        parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
        mapBlurView =  view.findViewById(R.id.map_view_bg);
        flipper = (ViewFlipper) view.findViewById(R.id.stores_screen);

        // Right after inflation the flipper shows its first child, the list page, so the rows
        // container is looked up inside that page.
        llStoresList = (LinearLayout) flipper.getCurrentView().findViewById(R.id.lvStoresList);

        // The map arrives later: CustomMapFragment calls this class's onMapReady, which requests
        // the GoogleMap asynchronously. Until then map stays null, which is why every map call in
        // this class is null-guarded.
        mMapFragment = CustomMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.map_view, mMapFragment).commit();

        TileBackground.fixBackgroundRepeat(parentLayout);
        listLayout = (RelativeLayout) view.findViewById(R.id.first);
        mapLayout = (RelativeLayout) view.findViewById(R.id.second);
        // The list page stays hidden until the GPS path below or a search result makes it visible.
        listLayout.setVisibility(View.GONE);
        menuButton = (Button) view.findViewById(R.id.imgBanner_list);
        overlay = view.findViewById(R.id.navigation_item_overlay);

        pageNumber = 1;
        firstLaunch = true;
        footerLayout = (LinearLayout) view.findViewById(R.id.layout_footer);
        imgBtnMoreLoading = (ImageView) view
                .findViewById(R.id.imgbtnMoreProgress);

        rlButtons = (RelativeLayout) view.findViewById(R.id.rlBottom);
        listView = (Button) view.findViewById(R.id.salectedList);
        mapView = (Button) view.findViewById(R.id.tabMap);
        imgvwSearch = (ImageView) view.findViewById(R.id.imgvwSearch);
        imgBannerLogo = (ImageView) view.findViewById(R.id.imgBannerLogo);
        logoButton = imgBannerLogo;
        btnSearchStores = (Button) view.findViewById(R.id.btnSearchStoresInArea);
        // Translucent black backing for the "more" footer; "#AARRGGBB" strings carry the alpha in
        // their first two digits.
        rlButtons.setBackgroundColor(Color.parseColor("#26000000"));
        txtMore = (TextView) view.findViewById(R.id.txtMore);
        loadingText = (TextView) view.findViewById(R.id.txtLoading);
        right = (ImageView) view.findViewById(R.id.btnMoreImgLeft);

        left = (ImageView) view.findViewById(R.id.btnMoreImgRight);
        imgHelpSearch = (ImageView) view.findViewById(R.id.imgHelpSearch);
        edtSearc = (EditText) view.findViewById(R.id.edtAdress);
        shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);
        setShoppingListBtnOnClickLstner("Store Locator");
        icnLoc = (ImageView) view.findViewById(R.id.icnLocation);
        imgProgress = (ImageView) view.findViewById(R.id.imgProgress);
        txtFindingStores = (TextView) view
                .findViewById(R.id.txtvwFindStores);
        tabView = (LinearLayout) view.findViewById(R.id.tabvw);
        imgHelpSearchMap = (ImageView) view.findViewById(R.id.imgHelpSearchMap);

        // disable auto correct suggestions.
        edtSearc.setHintTextColor(getResources().getColor(R.color.white));
        edtSearc.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        listBg = view.findViewById(R.id.list_bg);
        searchBg = view.findViewById(R.id.textBackGround);
        listViewBg = (ImageView) view.findViewById(R.id.list_result_bg);
        searchBg.setBackgroundColor(Color.parseColor("#4D000000"));
        searchBg.setVisibility(View.VISIBLE);
        listViewBg.setVisibility(View.GONE);

        progressImage = imgProgress;
        progressLableText = txtFindingStores;
        progressImage.setVisibility(View.VISIBLE);
        listFooterText = (TextView) view.findViewById(R.id.salectedList_footer);
        mapFooterText = (TextView) view.findViewById(R.id.tabMap_footer);
        listOfStores = new Vector<Message>();
        storesList.clear();
        listFooterText.setBackgroundResource(R.color.banner_color);
        mapFooterText.setBackgroundResource(R.color.transparent);

        resultList = new ArrayList<>();
        setMenuTouchListener();
        setOverlayTouchListener(overlay);

        // Touching the search field raises the blur layer over the map; returning false still lets
        // the EditText take focus and place its cursor.
        edtSearc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mapBlurView.setVisibility(View.VISIBLE);

                return false;
            }
        });
        // Touching the blur layer hides it again; returning false passes the touch on.
        mapBlurView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mapBlurView.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        // Without an attached activity, none of the setup that needs a Context or the location
        // service can run, so the bare view is returned.
        if (getActivity() == null) {
            return view;
        } else {
            setUpValues(view);
            // When opened from the carousel, the menu button becomes a back button that delegates
            // to the activity's back handling.
            if (navFromCarousel && menuButton != null) {
                menuButton.setBackgroundResource(R.drawable.icn_back);
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                });
            }
            // locMgr is only set in setUpValues, so this check must come after that call. With GPS
            // on, the list page shows its spinner and a location search starts; otherwise the
            // enable-GPS dialog is shown.
            if (locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                progressImage = imgProgress;
                progressLableText = txtFindingStores;
                progressImage.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.GONE);
                STORE_LIST_VIEW = true;
                rlButtons.setVisibility(View.GONE);
                setUpLocationSearch();
                searchMyLocation = true;
            } else {
                showGPsDialog();
            }

        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Not retained, so the fragment and all of its fields are recreated on a configuration
        // change.
        setRetainInstance(false);
    }

    /**
     * Function to set up values to the variables.
     *
     * @param view
     */
    private void setUpValues(View view) {
        // Snapshots the selected store so that onResume can tell whether it changed while another
        // screen was open.
        myStoreId = LocalDb.getStoreId();
        UIUtils.setViewPadding(getActivity(), listPaddingBotton, flipper);
        locMgr = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);

        imgHelpSearch.setVisibility(View.GONE);
        btnSearchStores.setOnClickListener(this);
        imgvwSearch.setOnClickListener(this);
        imgBannerLogo.setOnClickListener(this);
        listView.setOnClickListener(this);
        mapView.setOnClickListener(this);
        icnLoc.setOnClickListener(this);
        rlButtons.setOnClickListener(this);
        flipper.setInAnimation(AnimationUtil.in());
        flipper.setOutAnimation(AnimationUtil.out());

        // One layout-params object, full width and wrap-content height, shared by every row that
        // addItem adds.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the settings-screen result is handled here. When the fragment is visible it either
		// asks again if GPS is still off, or clears the old results and searches by location, and
		// then reaches super. When it is not visible it returns without calling super. Other
		// request codes go straight to super.
		switch (requestCode) {
			case REQUEST_GPS_SETTINGS: {
				if (isVisible()) {
					if (!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showGPsDialog();
					} else {
						if (map != null) {
							map.clear();
						}
						storesList.clear();
						llStoresList.removeAllViews();
						mapLayout.setVisibility(View.GONE);
						listBg.setVisibility(View.GONE);
						listViewBg.setVisibility(View.GONE);
						searchBg.setVisibility(View.VISIBLE);
						searchBg.setBackgroundColor(Color.parseColor("#4D000000"));
						llStoresList.setVisibility(View.GONE);
						progressImage = imgProgress;
						progressLableText = txtFindingStores;
						progressImage.setVisibility(View.VISIBLE);

						// Passing false makes the search run as soon as a location is available,
						// either at once or from onLocationChanged.
						performSearchByLocation(false);
					}
					break;
				}
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; clicks on list rows, which have no matching id,
		// fall to the default branch.
		switch (v.getId()) {
			case R.id.imgBannerLogo: {
				logoClickHandler();
				break;
			}
			// Location icon: re-runs the search around the device, restarting paging at page 1
			// after wiping rows, markers and the search text; without GPS it only reopens the
			// enable-GPS dialog.
			case R.id.icnLocation: {
				edtSearc.setVisibility(View.INVISIBLE);
				imgHelpSearchMap.setVisibility(View.INVISIBLE);
				imgHelpSearch.setVisibility(View.INVISIBLE);
				imgvwSearch.setVisibility(View.VISIBLE);

				if (!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					showGPsDialog();
				} else {
					edtSearc.setText("");
					resetView();

					mapLayout.setVisibility(View.GONE);
					listBg.setVisibility(View.GONE);
					listViewBg.setVisibility(View.GONE);
					searchBg.setVisibility(View.VISIBLE);
					searchBg.setBackgroundColor(Color.parseColor("#4D000000"));
					llStoresList.setVisibility(View.GONE);
					imgvwSearch.setVisibility(View.VISIBLE);
					imgHelpSearchMap.setVisibility(View.GONE);
					imgHelpSearch.setVisibility(View.GONE);
					progressImage = imgProgress;
					progressLableText = txtFindingStores;
					progressImage.setVisibility(View.VISIBLE);
					footerLayout.setBackgroundColor(Color.TRANSPARENT);
					rlButtons.setVisibility(View.GONE);
					llStoresList.setVisibility(View.GONE);
					if (map != null) {
						map.clear();
					}
					storesList.clear();
					pageNumber = 1;
					performSearchByLocation(false);
				}

				break;
		}
			// "Search stores in area" button: clears the current results and reloads stores.
			// Because the search text is emptied first, the task sees an empty address. It then
			// loads every store from the database, or from the server around currentLocation when
			// a sync is flagged; the visible map area is not passed on.
			case R.id.btnSearchStoresInArea: {
				mapLayout.setVisibility(View.GONE);
				btnSearchStores.setVisibility(View.GONE);
				listLayout.setVisibility(View.GONE);
				btnSearchStores.setVisibility(View.GONE);
				searchMyLocation = false;

				listBg.setVisibility(View.GONE);
				listViewBg.setVisibility(View.GONE);
				resetView();
				progressImage = imgProgress;
				progressLableText = txtFindingStores;
				progressLableText.setVisibility(View.VISIBLE);
				progressImage.setVisibility(View.VISIBLE);
				storesList.clear();
				llStoresList.setVisibility(View.GONE);
				
				if (map != null) {
					map.clear();
				}
				edtSearc.setText("");

                // The magnifier icon returns only when the search field is not on screen.
                if(!edtSearc.isShown()) {
                    imgvwSearch.setVisibility(View.VISIBLE);
                }

				if (map != null) {
					addNearbyStoresToMap();
				}
				break;
			}
			// "More" footer: swaps the arrows for the footer's own loading image and text, so
			// showProgress and onPostExecute act on those rather than the main spinner.
			case R.id.rlBottom: {
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
				txtMore.setVisibility(View.GONE);
				rlButtons.setVisibility(View.VISIBLE);
				progressImage = imgBtnMoreLoading;
				progressLableText = loadingText;
				progressLableText.setVisibility(View.VISIBLE);
				progressImage.setVisibility(View.VISIBLE);

				// A new page is requested only when no task is running; pageNumber is advanced
				// before the task starts, and the task's result is appended to storesList.
				if (doSearchByAdress) {
					Logger.printLogI("weekly", "calling w/s");
					getStoresTask = new GetStoresTask();
					if (edtSearc != null) {
						pageNumber += 1;
						getStoresTask.execute(edtSearc.getText().toString().trim());

					} else {
						pageNumber += 1;
						getStoresTask.execute("");
					}
				}
				break;
			}
			// Magnifier icon: clears the field, shows the help image and blur, and opens the
			// search bar, which installs the keyboard submit handler.
			case R.id.imgvwSearch: {
				imgvwSearch.setSelected(true);
				imgHelpSearchMap.setVisibility(View.VISIBLE);
				mapBlurView.setVisibility(View.VISIBLE);
				isManualSearch = true;
				edtSearc.setText("");
				if (edtSearc.isShown()) {
					if (this.STORE_LIST_VIEW) {
						if (storesList.size() == 0) {
							imgHelpSearchMap.setVisibility(View.VISIBLE);
                            mapBlurView.setVisibility(View.VISIBLE);
						}
					} else {
						imgHelpSearchMap.setVisibility(View.VISIBLE);
                        mapBlurView.setVisibility(View.VISIBLE);
					}

				}
				// disply search bar...
				this.displaySearchBar();
				break;
			}
			// List tab: acts only when the map page is showing, so a second tap on the
			// already-selected tab does nothing.
			case R.id.salectedList: {

				searchBg.setVisibility(View.GONE);
				if (!this.STORE_LIST_VIEW) {
					mapLayout.setVisibility(View.GONE);
					listLayout.setVisibility(View.VISIBLE);
					imgBannerLogo.setVisibility(View.VISIBLE);
                    if(menuButton != null) {
                        menuButton.setVisibility(View.VISIBLE);
                    }
					btnSearchStores.setVisibility(View.GONE);
					FlurryAgent.onEvent("Switch to list view");

					UIUtils.setViewPadding(getActivity(), listPaddingBotton, flipper);

					if (edtSearc.isShown()) {
						imgHelpSearch.setVisibility(View.VISIBLE);
						imgHelpSearchMap.setVisibility(View.GONE);
						icnLoc.setVisibility(View.VISIBLE);
                        if(shoppingListBtn != null) {
                            shoppingListBtn.setVisibility(View.INVISIBLE);
                        }
					} else {
						imgHelpSearch.setVisibility(View.GONE);
						imgHelpSearchMap.setVisibility(View.GONE);
						icnLoc.setVisibility(View.GONE);
                        if(shoppingListBtn != null) {
                            shoppingListBtn.setVisibility(View.VISIBLE);
                        }
					}

					listFooterText.setBackgroundResource(R.color.banner_color);
					mapFooterText.setBackgroundResource(R.color.transparent);

					// if footer available in results
					if (footerVisibility) {
						rlButtons.setVisibility(View.VISIBLE);
						left.setVisibility(View.VISIBLE);
						right.setVisibility(View.VISIBLE);
						txtMore.setVisibility(View.VISIBLE);
					}

					flipper.setInAnimation(AnimationUtil.in());
					flipper.setOutAnimation(AnimationUtil.out());
					// The list page is the flipper's previous (first) child.
					flipper.showPrevious();

					// With no results the translucent search backdrop is shown instead of the list
					// background.
					if (storesList.size() == 0) {
						listBg.setVisibility(View.GONE);
						listViewBg.setVisibility(View.GONE);
						searchBg.setVisibility(View.VISIBLE);
						searchBg.setBackgroundColor(Color
								.parseColor("#4D000000"));
					} else {

						listBg.setVisibility(View.VISIBLE);
						listViewBg.setVisibility(View.VISIBLE);
						searchBg.setVisibility(View.GONE);
					}
					// Clickability is swapped so that only the tab for the hidden page responds.
					mapView.setClickable(true);
					listView.setClickable(false);
					STORE_LIST_VIEW = true;
				}
				break;
			}

			// Map tab: chooses a camera centre from the first available source. The order is
			// currentLocation, then LocationUtility's fix (only when GPS is on and permission
			// granted), then the last location stored in LocalDb, then fixed coordinates. It zooms
			// to level 10 and shows the map page.
			case R.id.tabMap: {

				if (this.STORE_LIST_VIEW) {

					listLayout.setVisibility(View.GONE);
					mapLayout.setVisibility(View.VISIBLE);
					btnSearchStores.setVisibility(View.GONE);
					rlButtons.setVisibility(View.GONE);
					searchBg.setVisibility(View.VISIBLE);
					listBg.setVisibility(View.GONE);
					listViewBg.setVisibility(View.GONE);
					searchBg.setVisibility(View.VISIBLE);

					if (locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
							PermissionHandler.checkLocationPermissions(getActivity())) {
						if (currentLocation != null) {
							CUB_FOODS = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
						} else {
							if(LocationUtility.getCurrentLocation() != null) {
                                Location loc = LocationUtility.getCurrentLocation();
                                CUB_FOODS = new LatLng(loc.getLatitude(), loc.getLongitude());
                            } else if(LocalDb.getLastKnownLocation() != null) {
                                Location loc = LocalDb.getLastKnownLocation();
                                CUB_FOODS = new LatLng(loc.getLatitude(), loc.getLongitude());
                            } else {
							    // Fixed fallback coordinates, used only when no location of any
							    // kind is known.
							    CUB_FOODS = new LatLng(39.7391667, -104.9841667);
                            }
						}
					} else {
						if (currentLocation != null) {
							CUB_FOODS = new LatLng(currentLocation.getLatitude(),
								currentLocation.getLongitude());
						} else if(LocalDb.getLastKnownLocation() != null) {
							Location loc = LocalDb.getLastKnownLocation();
							CUB_FOODS = new LatLng(loc.getLatitude(), loc.getLongitude());
                        } else {
                            CUB_FOODS = new LatLng(39.7391667, -104.9841667);
                        }
					}
					// INFO_MENU is set here, when a marker is tapped and when a search fails, and
					// cleared when an info window is opened.
					INFO_MENU = true;
					if (map != null) {
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(
								CUB_FOODS, 10));
					}

					// The map page uses no bottom padding, since the footer is not shown over the
					// map.
					UIUtils.setViewPadding(getActivity(), 0, flipper);

					listFooterText.setBackgroundResource(R.color.transparent);
					mapFooterText.setBackgroundResource(R.color.banner_color);
					footerLayout.setBackgroundColor(Color.TRANSPARENT);

					// The map page is the flipper's next (second) child.
					flipper.showNext();

					if (edtSearc.isShown()) {
						imgHelpSearch.setVisibility(View.GONE);
						icnLoc.setVisibility(View.VISIBLE);
						imgHelpSearchMap.setVisibility(View.VISIBLE);
                        if(shoppingListBtn != null) {
                            shoppingListBtn.setVisibility(View.INVISIBLE);
                        }
					} else {
						imgHelpSearch.setVisibility(View.GONE);
						icnLoc.setVisibility(View.GONE);
						imgHelpSearchMap.setVisibility(View.GONE);
                        if(shoppingListBtn != null) {
                            shoppingListBtn.setVisibility(View.VISIBLE);
                        }
					}

					searchBg.setBackgroundColor(Color
							.parseColor("#00000000"));
					mapView.setClickable(false);
					listView.setClickable(true);
					STORE_LIST_VIEW = false;
				}
				break;
			}
			// Row clicks: the tag set in creatItem is the store's index in storesList. A tap is
			// ignored while the progress image is showing, so rows cannot be opened during a
			// reload. Otherwise the StoreList and currentFragment are passed to
			// StoreLocatorDetailsActivity.
			default:
			if (v instanceof RelativeLayout) {
				if (!progressImage.isShown()) {
					// The Integer tag is unboxed to an index; rows are only built from storesList
					// entries, so it is within range while the list has not been cleared.
					StoreList msg = storesList.get((Integer) v.getTag());
					Intent intent = new Intent(getActivity(),
							StoreLocatorDetailsActivity.class);
                    intent.putExtra("storeDetails", msg);
                    intent.putExtra("fromFragment", currentFragment);
					startActivity(intent);
				}
			}
			break;
		}
	}

	// Non-cancelable, so the user must choose. "Yes" opens the system location settings, whose
	// result comes back to onActivityResult with REQUEST_GPS_SETTINGS.
	private void showGPsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Location Services Required");
		builder.setCancelable(false);
		builder.setMessage(R.string.dialogEnableGPS);
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent gpsSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(gpsSettingsIntent, REQUEST_GPS_SETTINGS);
				}
			});
		// "No" falls back to manual search: it stops location updates, opens the search bar and
		// loads stores without a device location.
		builder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							// removeLocationUpdates only unregisters while locationEnabled is
							// true, so this call must come before the flag is cleared.
							removeLocationUpdates();
							locationEnabled = false;
							imgHelpSearch.setVisibility(View.VISIBLE);
                            edtSearc.setVisibility(View.VISIBLE);
                            imgHelpSearchMap.setVisibility(View.VISIBLE);
							isGPSCancelled = true;

							if (edtSearc.isShown()) {
								if (STORE_LIST_VIEW) {
									imgHelpSearch.setVisibility(View.VISIBLE);
								} else {
									imgHelpSearch.setVisibility(View.VISIBLE);
								}
							}
							// disply search bar...
							displaySearchBar();
							addNearbyStoresToMap();
						}
					});
		builder.show();
	}


	// Every fix is stored and flags the store list for a server sync, so the next GetStoresTask
	// queries the server with this location.
	@Override
	public void onLocationChanged(Location location) {
		currentLocation = location;
		LocalDb.setSyncRequiredForStores(true);
		// One-shot: the flag is cleared before the search starts, so later fixes only refresh
		// currentLocation and start no further tasks.
		if (receiveLocationFromOnLocationChanged) {
			receiveLocationFromOnLocationChanged = false;
			if(!mMapTab) {
				addNearbyStoresToMap();
			}
		}
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {
		
	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

	/**
	 * display search bar in header area.
	 */
	private void displaySearchBar() {
		// Each call installs a new editor-action listener in place of the previous one.
		edtSearc.setVisibility(View.VISIBLE);
		imgvwSearch.setVisibility(View.INVISIBLE);
		imgHelpSearchMap.setVisibility(View.VISIBLE);
		imgHelpSearch.setVisibility(View.VISIBLE);
		// hide shopping list button while search bar is shown
        if(shoppingListBtn != null) {
            shoppingListBtn.setVisibility(View.INVISIBLE);
        }
		icnLoc.setVisibility(View.VISIBLE);
		edtSearc.requestFocus();
		edtSearc.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Go, Search and unspecified actions all submit. The keyboard is hidden first, and
				// a task starts only for non-blank text while no other task is running.
				if (actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					// The input method manager is looked up once and then cached in imm.
					if (imm == null) {
						imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					}

					imm.hideSoftInputFromWindow(edtSearc.getWindowToken(), 0);
					if (edtSearc.getText().toString().trim().length() > 0) {
						searchMyLocation = false;
						if (doSearchByAdress) {

							resetView();

							listViewBg.setVisibility(View.INVISIBLE);
							pageNumber = 1;
							progressImage = imgProgress;
							progressLableText = txtFindingStores;
                            btnSearchStores.setVisibility(View.GONE);
							progressImage.setVisibility(View.VISIBLE);


							getStoresTask = new GetStoresTask();

							getStoresTask.execute(edtSearc.getText().toString().trim());
						}
						// Returning true marks the action as handled; blank input returns false
						// and keeps the editor's default behaviour.
						return true;
					}

				}
				return false;
			}
		});
	}

	// Wipes rows, markers and storesList and returns to the spinner backdrop, but only while the
	// fragment is visible; otherwise it changes nothing.
	private void resetView() {
		if (isVisible()) {
			llStoresList.removeAllViews();
			if (map != null) {
				map.clear();
			}
			storesList.clear();
			imgvwSearch.setVisibility(View.INVISIBLE);
			mapLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			searchBg.setVisibility(View.VISIBLE);
			searchBg.setBackgroundColor(Color.parseColor("#4D000000"));
			footerLayout.setBackgroundColor(Color.TRANSPARENT);
			rlButtons.setVisibility(View.GONE);
            try {
                llStoresList.setVisibility(View.GONE);
            } catch (Exception e) {

            }
		}
	}

	// Clears old markers, hides the footer and rows, and starts a location-based search.
	private void setUpLocationSearch() {
		FlurryAgent.onEvent("Store Locator");
		if (map != null) {
			map.clear();
		}
		try {
			rlButtons.setVisibility(View.GONE);
			llStoresList.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        btnSearchStores.setVisibility(View.GONE);
        performSearchByLocation(false);
    }

	// Builds a dialog only for DIALOG_SEARCH_FAILED; any other id creates a builder and shows
	// nothing.
	void showDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		switch (id) {
			case DIALOG_SEARCH_FAILED: {
				builder.setCancelable(false);
				builder.setOnKeyListener(keyListener);

				String dialogTitle = getResources().getString(R.string.dialogSearchFailedTitle);
				// The title resource is a format string whose placeholder is filled with the
				// banner name resource.
				dialogTitle = String.format(dialogTitle,getResources().getString(R.string.bannerNameDialog));
				builder.setTitle(dialogTitle);
				CharSequence cs = "No Records Found";
                builder.setMessage(cs);

				builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
				builder.show();
				break;
			}
		}
	}

    // Sets mMapTab, which onLocationChanged also reads. With permission, it registers for updates
    // and uses LocationUtility's current fix straight away, starting the store search unless
    // mapTab is true. With no fix yet, it shows the spinner and leaves the search to
    // onLocationChanged. Without permission it asks for it; onRequestPermissionsResult handles the
    // answer and acts on request code 2. Returns the fix used, or null.
    private Location performSearchByLocation(boolean mapTab) {
        mMapTab = mapTab;
        Location location = null;
        if (PermissionHandler.checkLocationPermissions(getActivity())) {
            locationEnabled = true;
            requestLocationUpdates();
            location = LocationUtility.getCurrentLocation();
            if (location != null) {
                currentLocation = location;
                if(!mapTab) {
                    addNearbyStoresToMap();
                }
            } else {
                receiveLocationFromOnLocationChanged = true;
                showProgress();
            }
        }
        else {
            PermissionHandler.requestLocationPermission(getActivity(), this);
        }
        return location;
    }

    // Reports to NavigationItemFragment that this screen may request location updates,
    // unconditionally.
    @Override
    public boolean canRequestLocationUpdates() {
        return true;
    }

	// Starts a fresh task with an empty argument. doInBackground still picks its source from the
	// captured search text and the sync flag, so the argument does not decide the query.
	// Exceptions from starting the task are only printed.
	private void addNearbyStoresToMap() {
		try {
			getStoresTask = new GetStoresTask();
			getStoresTask.execute("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Turns off the current-location overlay, if one exists, while the fragment is paused.
	@Override
	public void onPause() {
		if (myCurrLocOverlay != null) {
			myCurrLocOverlay.disableMyLocation();
		}
		super.onPause();
	}

	// A running task is cancelled with interruption; its onCancelled, not onPostExecute, then
	// restores the buttons and the search flag.
	@Override
	public void onStop() {
		if (getStoresTask != null) {
			getStoresTask.cancel(true);
		}
		super.onStop();
	}

	// A pending "clear select store screen" flag is consumed and the fragment leaves through the
	// back handling. Otherwise, a change in the selected store reruns the location search on the
	// list page, when GPS and permission allow.
	@Override
	public void onResume() {
        super.onResume();
        if(LocalDb.getClearSelectStoreScreen()) {
            LocalDb.setClearSelectStoreScreen(false);
            getActivity().onBackPressed();
        } else {
            if (myStoreId != LocalDb.getStoreId()
                && locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)  &&
                PermissionHandler.checkLocationPermissions(getActivity())) {
                storesList.clear();
                llStoresList.removeAllViews();
                progressImage = imgProgress;
                progressLableText = txtFindingStores;
                progressImage.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.GONE);
                STORE_LIST_VIEW = true;
                rlButtons.setVisibility(View.GONE);
                setUpLocationSearch();
                searchMyLocation = true;
            }

            // On the map page, markers are redrawn from storesList so that the green marker
            // follows the currently selected store.
            if (!this.STORE_LIST_VIEW) {
                if (map != null) {
                    map.clear();
                }
                for (StoreList store : storesList) {
                    plotMapMarkers(store);
                }
            }

            myStoreId = LocalDb.getStoreId();
        }

	}

    // Builds a looping five-frame animation with frame times of 100, 200, 300, 400 and 500 ms (1.5
    // s per cycle). It is set on whichever spinner progressImage points to at the time: the main
    // one or the "more" footer's.
    private void showProgress() {
		AnimationDrawable Anim = new AnimationDrawable();
		progressLableText.setVisibility(View.VISIBLE);
		BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_1);
		BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_4);
		BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_5);
		BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_7);
		BitmapDrawable frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_8);
		Anim.addFrame(frame1, 100);
		Anim.addFrame(frame2, 200);
		Anim.addFrame(frame3, 300);
		Anim.addFrame(frame4, 400);
		Anim.addFrame(frame5, 500);
		Anim.setOneShot(false);
		progressImage.setBackgroundDrawable(Anim);
		// start the animation!
		Anim.start();
	}

    // Renders rows only when results exist; addItem reads an element from storesList and needs it
    // non-empty.
    private void updateList() {
		if (storesList.size() > 0) {
            llStoresList.setVisibility(View.VISIBLE);
            addItem(true);
        }
	}

	// Registers this fragment as a LocationListener through LocationUtility.
	private void requestLocationUpdates() {
		LocationUtility.requestUpdates();
		LocationUtility.requestLocationUpdates(this);
	}

	// Unregisters only if updates were started by this fragment, which is tracked by
	// locationEnabled.
	private void removeLocationUpdates() {
		if (locationEnabled) {
            LocationUtility.cancelUpdates();
            LocationUtility.removeLocationUpdates(this);
		}
	}

    // Stops location updates when the fragment is destroyed.
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLocationUpdates();
    }

    // Appends rows from the current row count up to the smaller of noOfItems and totalStoreCount,
    // and draws a marker for each. Example: with 25 stores loaded, no rows yet and totalStoreCount
    // 25, noOfItems becomes max(10, 25) = 25. Rows 0 to 24 are built, and the footer hides because
    // 25 is not less than 25.
    private void addItem(boolean adjustZoom) {
        if (storesList.size() > 0) {
            searchBg.setVisibility(View.GONE);
        }
        int index = llStoresList.getChildCount();
        // noOfItems is never lower than the number of loaded stores, so the footer only appears
        // when totalStoreCount exceeds that number.
        noOfItems = Math.max(noOfItems, storesList.size());
        int finalNoOfStores = totalStoreCount;

        for (int i = index; (i < noOfItems) && (i < finalNoOfStores); i++) {
            StoreList store = storesList.get(i);

            String storeName = store.getName();

            // Names ending in a bracket are cut at the first "(" and keep only the text before it. For
            // example, "Main St (Downtown)" becomes "Main St ", with the trailing space kept.
            if (storeName.contains("(") && storeName.endsWith(")")) {
                storeName = storeName.split("\\(")[0];
            }
            // Names containing "Mackenthun" are rewritten by Utils.mackenthunsStoreNameParser.
            if (storeName.contains("Mackenthun")) {
                storeName = Utils.mackenthunsStoreNameParser(storeName);
            }
            // The shortened name is written back into the StoreList, so the marker title, the row
            // and the details screen all use it.
            store.setName(storeName);

            plotMapMarkers(store);
            llStoresList.addView(creatItem(store, i), params);

        }
        // myStore is set by plotMapMarkers when the selected store is among the drawn stores; the
        // camera then centres on it and the map settings are reapplied.
        if (myStore != null) {
            if(map != null){
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(myStore, 10));
                setMapParams();
            }
        } else {
			// Otherwise the camera centres on the middle result, for example index 3 of 7 stores.
			// Results are not sorted by position here, so this is the list's middle entry and not
			// a geographic centre.
			int indx = storesList.size() / 2;
			StoreList store = storesList.get(indx);

			CUB_FOODS = new LatLng(Double.valueOf(store.getLatitude()),
					Double.valueOf(store.getLongitude()));
            if(map != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(CUB_FOODS, 10));
            }
		}
		// More stores remain beyond the rendered rows: the "more" footer and its padding are shown
		// on the list page, while the map page keeps zero padding.
		if (noOfItems < finalNoOfStores) {
			footerVisibility = true;
			listPaddingBotton = 48;
			if (STORE_LIST_VIEW) {
				rlButtons.setVisibility(View.VISIBLE);
				left.setVisibility(View.VISIBLE);
				right.setVisibility(View.VISIBLE);
				txtMore.setVisibility(View.VISIBLE);
				UIUtils.setViewPadding(getActivity(), listPaddingBotton, flipper);
			} else if (!STORE_LIST_VIEW) {
				UIUtils.setViewPadding(getActivity(), 0, flipper);
			} else {
				UIUtils.setViewPadding(getActivity(), listPaddingBotton, flipper);
			}
			
		} else {
			// All stores are shown, so paging restarts at 1 and the footer is hidden.
			pageNumber = 1;
			footerLayout.setBackgroundColor(Color.TRANSPARENT);
			rlButtons.setVisibility(View.GONE);
			footerVisibility = false;
			listPaddingBotton = 48;
			if (!STORE_LIST_VIEW) {
				UIUtils.setViewPadding(getActivity(), 0, flipper);
			} else {
				UIUtils.setViewPadding(getActivity(), listPaddingBotton,	flipper);
			}
		}
		// While the search bar is open, both pages stay hidden behind the help images until the
		// user submits or leaves.
		if (edtSearc.isShown()) {
			mapLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			imgHelpSearchMap.setVisibility(View.VISIBLE);
			imgHelpSearch.setVisibility(View.VISIBLE);
		} else {
			if (this.STORE_LIST_VIEW)
				listLayout.setVisibility(View.VISIBLE);
			if (!this.STORE_LIST_VIEW) {
				mapLayout.setVisibility(View.VISIBLE);
			}
			imgHelpSearchMap.setVisibility(View.GONE);
			imgHelpSearch.setVisibility(View.GONE);
		}
	}

	// Parses the store's string coordinates with Double.parseDouble, which throws on non-numeric
	// text. It adds a green marker for the selected store, which also sets myStore, and a red one
	// otherwise. Each marker id is recorded against its store.
	private void plotMapMarkers(StoreList store) {
        Marker marker;
        if(map != null) {
            CUB_FOODS = new LatLng(Double.parseDouble(store.getLatitude()),
                    Double.parseDouble(store.getLongitude()));

            // the selected store gets a green marker, all others red
            if (store.getId().equals(String.valueOf(LocalDb.getStoreId()))) {
                marker = map.addMarker(new MarkerOptions()
                        .position(CUB_FOODS)
                        .title(store.getName())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                myStore = CUB_FOODS;
            } else {
                marker = map.addMarker(new MarkerOptions()
                        .position(CUB_FOODS)
                        .title(store.getName())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            }
            mapMarkers.put(marker.getId(), store);
        }
    }

    // Inflates one list row; its tag is the index into storesList that the default onClick branch
    // reads.
    private RelativeLayout creatItem(StoreList msg, int id) {
        RelativeLayout rlItemContainer = (RelativeLayout) RelativeLayout
                .inflate(getActivity(),
                        R.layout.display_stores_list_item, null);
        rlItemContainer.setTag(id);

        TextView txtDistance = (TextView) rlItemContainer
                .findViewById(R.id.txtDistance);
        // Duplicating the parent state lets every text view follow the row's pressed and selected
        // state.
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

        String street = msg.getAddress();
        String cityState = msg.getCity();
        street = Utils.toUpperCase(street, " ");
        cityState = Utils.toUpperCase(cityState, " ");
        // The distance needs both a granted location and a fix. distanceTo gives metres, divided
        // by 1609.344 to get miles, always with one decimal: 3218.688 m becomes "2.0mi". Without a
        // location the field is left empty.
        if (this.locationEnabled && currentLocation != null) {
            DecimalFormat format = new DecimalFormat("#");
            format.setMaximumFractionDigits(1);
            format.setMinimumIntegerDigits(1);
            format.setMinimumFractionDigits(1);

            Location loc = new Location("gps");
            loc.setLongitude(Double.parseDouble(msg.getLongitude()));
            loc.setLatitude(Double.parseDouble(msg.getLatitude()));
            String result = "";
            // meters to miles
            result = format.format(currentLocation.distanceTo(loc) / 1609.344)
                    + "mi";

            txtDistance.setText(result);
        } else {
            txtDistance.setText("");
        }
        txtStoreName.setText(msg.getName() + " ");

        // The selected store's row gets the my-store icon, a banner-coloured left strip and
        // line-coloured separators; other rows get no icon.
        if(msg.getId().equals(String.valueOf(LocalDb.getStoreId()))){
            txtStoreName.setCompoundDrawablesWithIntrinsicBounds(0 ,0, R.drawable.icn_my_store_sm, 0);
            TextView line = (TextView) rlItemContainer.findViewById(R.id.txtLeftStrip);
            TextView topLine = (TextView) rlItemContainer.findViewById(R.id.txtblackline1);
            TextView bottomLine = (TextView) rlItemContainer.findViewById(R.id.txtblackline);
            txtDistance.setTextColor(Color.parseColor("#999999"));
            line.setBackgroundResource(R.color.banner_color);
            topLine.setBackgroundResource(R.color.line_color);
            bottomLine.setBackgroundResource(R.color.line_color);
        } else {
            txtStoreName.setCompoundDrawablesWithIntrinsicBounds(0 ,0, 0, 0);
        }
        txtAdressLine1.setText(street);
        // Second address line: the converted city, a comma, then the state and zip code separated
        // by a space.
        txtAdressLine2.setText(cityState + ", " +  msg.getState() + " " + msg.getZipCode());

        return rlItemContainer;
    }

	// Fetches stores off the main thread. onPreExecute locks the UI and captures the search text,
	// doInBackground chooses between the database and the server, and onPostExecute or onCancelled
	// unlocks the UI again.
	class GetStoresTask extends AsyncTask<String, Void, List<StoreList>> {
		boolean searchByLocation = false;
		@Override
		protected void onPreExecute() {

			// Clearing myStore lets addItem tell whether the selected store appears among the new
			// results.
			myStore = null;
			footerVisibility = false;
			enableButtons(false);
			imgHelpSearch.setVisibility(View.GONE);
			imgHelpSearchMap.setVisibility(View.GONE);
            mapBlurView.setVisibility(View.GONE);
			listBg.setVisibility(View.GONE);
			searchBg.setBackgroundColor(Color.parseColor("#4D000000"));
			// The search text is read here on the main thread, because doInBackground must not
			// touch views; doInBackground uses this value, not its argument, to filter.
			address = edtSearc.getText().toString();
            if(storesList.size() == 0) {
                searchBg.setVisibility(View.VISIBLE);
            }
            searchedStores = new ArrayList<Message>();

			// Clearing this blocks the "more" footer and the keyboard search from starting a
			// second task until this one ends.
			doSearchByAdress = false;
			noOfItems = 10;
            showProgress();
		}

		@Override
		protected List<StoreList> doInBackground(String... params) {
			List<StoreList> storeLists = null;
			if (params[0] == null || params[0] =="") {
				searchByLocation = true;
			}

			// search the local store database unless a sync with the server is required
			if ((address != null && address.length() != 0) || (!LocalDb.isSyncRequiredForStores())) {
				if (address != null && address.length() != 0) {

					storeLists = updateStoreDetails.getStoresBasedOnAddress(storedb, address);
					totalStoreCount = storeLists.size();
					listOfStores = updateStoreDetails.addStoresToMessage(storeLists);

				} else {
					storeLists = updateStoreDetails.getAllStoresFromDB(storedb);
					totalStoreCount = storeLists.size();
					listOfStores = updateStoreDetails.addStoresToMessage(storeLists);

				}

			} else {
				store = StoreLocatorServices.getAllStores(getActivity(), currentLocation);
				if (store != null) {
					storeLists = store.getStoreList();
				}
				if (storeLists != null ) {

					listOfStores = updateStoreDetails.addStoresToMessage(storeLists);
					// An empty database receives the whole server list; otherwise the server list
					// is merged into the stored rows by updateStoreList.
					Vector<Message> dbStoreList = updateStoreDetails.getStoresFromDB(storedb);
					if (dbStoreList.size() > 0) {
						updateStoreDetails.updateStoreList(listOfStores, dbStoreList, storedb);
					} else {
						storedb.addToRBD(listOfStores);

					}

					storeLists = updateStoreDetails.getAllStoresFromDB(storedb);
					totalStoreCount = storeLists.size();
					listOfStores = updateStoreDetails.addStoresToMessage(storeLists);

				}
				// The sync flag is cleared only after a server reply was stored, so a failed fetch
				// is retried by the next task.
				if (storeLists != null) {
					LocalDb.setSyncRequiredForStores(false);
				}

			}

			return storeLists;

		}

		@Override
		protected void onPostExecute(List<StoreList> result) {
		    // If the fragment is no longer visible, the result is dropped without touching any
		    // views.
		    if(isVisible()) {
                try {
                    firstLaunch = true;
                    progressLableText.setVisibility(View.GONE);
                    progressImage.setVisibility(View.GONE);
                    storesDisplayedMapIndex = storesList.size();
                    icnLoc.setVisibility(View.GONE);
                    if(shoppingListBtn != null) {
                        shoppingListBtn.setVisibility(View.VISIBLE);
                    }
                    // Success: the search bar collapses back to the magnifier, results are
                    // appended to storesList, and rows and markers are rendered with a fresh limit
                    // of 10.
                    if (result != null && result.size() > 0) {
                        imgHelpSearchMap.setVisibility(View.GONE);
                        imgvwSearch.setVisibility(View.VISIBLE);
                        edtSearc.setVisibility(View.INVISIBLE);
                        listViewBg.setVisibility(View.VISIBLE);
                        imgHelpSearch.setVisibility(View.GONE);
                        storesList.addAll(result);
                        noOfItems = 10;
                        firstLaunch = true;
                        updateList();
                        storesAdded = true;
                    } else {
                        // Empty or missing result: rows, footer and markers are cleared and the
                        // "No Records Found" dialog is shown.
                        try {
                            llStoresList.setVisibility(View.GONE);
                            rlButtons.setVisibility(View.GONE);
                            if (map != null) {
                                map.clear();
                            }
                        } catch (Exception e) {
                        }
                        try {
                            showDialog(DIALOG_SEARCH_FAILED);
                            // If currentLocation is null this throws inside the try block, so the
                            // camera move and the map-page steps after it are skipped.
                            CUB_FOODS = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                            INFO_MENU = true;
                            if (map != null)
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(CUB_FOODS, 10));
                            if (!STORE_LIST_VIEW) {
								mapLayout.setVisibility(View.VISIBLE);
								if (map != null) {
									// The map's my-location layer is enabled only when either the
									// fine or the coarse location permission is granted.
									if (ActivityCompat.checkSelfPermission(getActivity(),
											Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
											ActivityCompat.checkSelfPermission(getActivity(),
													Manifest.permission.ACCESS_COARSE_LOCATION)
													 != PackageManager.PERMISSION_GRANTED) {
										return;
									}
									map.setMyLocationEnabled(true);
								}
                            } else {
                                mapLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }

                        // When the search bar is still open, its help images, blur and location
                        // icon come back so the user can try another query.
                        if (edtSearc.isShown()) {
                            imgHelpSearch.setVisibility(View.VISIBLE);
                            imgHelpSearchMap.setVisibility(View.VISIBLE);
                            mapBlurView.setVisibility(View.VISIBLE);
                            rlButtons.setVisibility(View.GONE);
                            icnLoc.setVisibility(View.VISIBLE);
                            shoppingListBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Unlocks the controls and allows the next search.
                    enableButtons(true);
                    doSearchByAdress = true;
                    super.onPostExecute(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    doSearchByAdress = true;
                    enableButtons(true);
                }
            }
		}

		@Override
		protected void onCancelled() {
			// Reached after onStop cancels the task; it restores the same state as a normal finish
			// and hides the spinner.
			doSearchByAdress = true;
			enableButtons(true);
			progressLableText.setVisibility(View.GONE);
			progressImage.setVisibility(View.GONE);

			super.onCancelled();
		}
	}


    // Enables or disables every header and tab control together, so nothing can start a second
    // search or switch pages mid-load.
    private void enableButtons(boolean state) {
        shoppingListBtn.setEnabled(state);
        icnLoc.setEnabled(state);
        listView.setEnabled(state);
        mapView.setEnabled(state);
        imgvwSearch.setEnabled(state);
        imgBannerLogo.setEnabled(state);
        edtSearc.setEnabled(state);
    }

    // Opens the details screen for the store behind the tapped marker, found through mapMarkers.
    @Override
    public void onInfoWindowClick(Marker marker) {
        INFO_MENU = false;
        marker.hideInfoWindow();
        StoreList msg = mapMarkers.get(marker.getId());
        Intent intent = new Intent(getActivity(), StoreLocatorDetailsActivity.class);
        intent.putExtra("storeDetails", msg);
        intent.putExtra("fromFragment", currentFragment);
        startActivity(intent);
    }

    // Called by CustomMapFragment; it asks for the GoogleMap and, once delivered, stores it and
    // applies setMapParams.
    @Override
    public void onMapReady() {
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                setMapParams();
            }
        });
    }

    // Zoom gestures are always enabled. Everything else is applied only when a location permission
    // is granted: the my-location layer, hidden map buttons and controls, and the camera,
    // info-window and marker listeners.
    private void setMapParams() {
        if (map != null) {
            map.getUiSettings().setZoomGesturesEnabled(true);
            if((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);

                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // the first camera change comes from positioning the map, not from the user
                        if (!firstLaunch) {
                            btnSearchStores.setVisibility(View.VISIBLE);
                        } else {
                            firstLaunch = false;
                        }
                    }
                });
                map.setOnInfoWindowClickListener(this);
                // Returning false keeps the map's default marker behaviour, which shows the info
                // window and centres the marker.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        final StoreList msg = mapMarkers.get(marker.getId());
                        INFO_MENU = true;
                        return false;
                    }
                });
            }
        }
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request code 2 is handled. If granted, the device location is fetched and stores
		// are loaded. If denied, an error dialog is shown, the search bar opens and stores are
		// loaded without a location.
		if(requestCode == 2) {
		   if(PermissionHandler.verifyPermissions(grantResults)) {
			   fetchLocationAndGetStores();
		   } else {
			   locationEnabled = false;
			   final LocationErrorDialog locationErrorDialog = new LocationErrorDialog(getActivity());
			   locationErrorDialog.show();
			   imgHelpSearch.setVisibility(View.VISIBLE);
			   edtSearc.setVisibility(View.VISIBLE);
			   isGPSCancelled = true;

			   if (edtSearc.isShown()) {
				   if (STORE_LIST_VIEW) {
					   imgHelpSearch.setVisibility(View.VISIBLE);
				   } else {
					   imgHelpSearch.setVisibility(View.VISIBLE);
				   }
			   }
			   // disply search bar...
			   displaySearchBar();
			   addNearbyStoresToMap();
		   }
		}
	}

	// Like performSearchByLocation after permission is granted, except that a fix found at once
	// also flags a server sync, so the task re-queries the server with that location. Without a
	// fix it waits for onLocationChanged.
	private void fetchLocationAndGetStores() {
		locationEnabled = true;
		requestLocationUpdates();
		Location location = LocationUtility.getCurrentLocation();
		if (location != null) {
			currentLocation = location;
			LocalDb.setSyncRequiredForStores(true);
			addNearbyStoresToMap();
		} else {
			receiveLocationFromOnLocationChanged = true;
			showProgress();
		}
	}
}
