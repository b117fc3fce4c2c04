/*
 * Lets the user pick a store from a list built either around the device's location or around typed
 * address text. Each load runs through GetStoresTask. Its background step either searches the
 * local store database by address, reads every stored store, or calls the store-locator service
 * with the current location and merges that response into the database. onCreate, the permission
 * result, the first location fix, the location icon, the keyboard search action and the "More"
 * footer all start that task. They share mutable fields with it: address, currentLocation,
 * searchMyLocation, and the progress widgets to animate. onPostExecute appends results to the
 * static storesListNew, builds the adapter, and decides whether the footer is shown. Tapping a row
 * opens a detail screen with the row position, and the cancel button routes back according to the
 * navigatedFrom extra.
 */
package com.ixvito.mobile.android.signup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.aisle411.StoreDetailsUpdate;
import com.ixvito.mobile.android.customviews.CustomEditText;
import com.ixvito.mobile.android.customviews.DrawableClickListener;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.StoreDB;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.handlers.engine.SaxListener;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.model.Stores;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.LocationUtility;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.viewcontrollers.LocationErrorDialog;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdDetailsActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SignupSearchStoreActivity extends Activity implements SaxListener, OnClickListener,
        OnItemClickListener, LocationListener, DrawableClickListener, OnFocusChangeListener, OnEditorActionListener {

    private String pagenamestr = "1";
    private CustomEditText searchEditTxt, searchEditText2;
    /**
     * Static, so it outlives any one instance; the adapter is built on this same list and getView
     * reads rows from it by position, which is why onCreate and every new search clear it before
     * loading.
     */
    public static List<StoreList> storesListNew = new ArrayList<StoreList>();
    private ImageView searchTextImg, imgProgressLoader, imgSearch, imgLocation, btnMoreLeftImg, btnMoreRightImg,
            imgbtnMoreProgress;
    /**
     * Footer row offering more results; its click handler hides its arrows and label and points
     * the progress widgets at the footer's own loader before rerunning the task.
     */
    private View listFooterView;
    private ListView storeListView;
    private TextView findStoresText, txtLoading, moreText, nearYouText;
    private Button btnCancel;
    private StoresAdapter storesAdapter;
    private String navigatedFrom;
    private InputMethodManager imm;
    private LocationManager locMgr;
    /**
     * Set from LocationUtility's cached fix or from onLocationChanged; passed to the locator
     * service and used for the distance column when locationEnabled is true.
     */
    private Location currentLocation;
    private RelativeLayout searBarLayout;
    private ImageView progressImage;
    private TextView progressText;
    /**
     * True only while waiting for a first fix after no cached location was found; the next
     * onLocationChanged clears it and starts exactly one load.
     */
    private boolean receiveLocationFromOnLocationChanged;
    /**
     * Null for a location search, otherwise the trimmed query text; a non-empty value sends
     * doInBackground to the database address search.
     */
    private String address = null;
    /**
     * Tells resetSearBar whether to restore the location-mode bar or the manual search hint.
     */
    private boolean searchMyLocation;
    private Stores store;
    StoreDetailsUpdate updateStoreDetails;
    /**
     * Holds the last error text passed to parsingError or connectionError.
     */
    private String failResponse;
    /**
     * Reset to 10 before every load and raised to the list size afterwards; it is compared with
     * totalStoreCount to decide whether the "More" footer appears.
     */
    private int noOfItems = 10;
    private int pageNumber = 1;
    private StoreDB storedb;
    /**
     * Starts at 72 until doInBackground replaces it with the size of the list it loaded.
     */
    private int totalStoreCount = 72;
    private String TAG = getClass().getSimpleName();

    /**
     * Message form of the loaded stores, the shape StoreDetailsUpdate and StoreDB use to write
     * stores to the database.
     */
    Vector<com.ixvito.mobile.android.handlers.engine.Message> listOfStores = new Vector<com.ixvito.mobile.android.handlers.engine.Message>();
    List<StoreList> resultList = new ArrayList<StoreList>();

    /**
     * Set true in fetchLocationAndGetStores and false when GPS is off or permission is denied; it
     * gates both removeLocationUpdates and the distance column.
     */
    private boolean locationEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_store);

        // Read once here; the cancel button routes on it and onItemClick forwards it to the detail
        // screen.
        navigatedFrom = getIntent().getStringExtra("navigatedFrom");
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        storeListView = (ListView) findViewById(R.id.stores_list);
        searchEditTxt = (CustomEditText) findViewById(R.id.edtAdress);
        searchEditText2 = (CustomEditText) findViewById(R.id.edtAdress_2);
        searchTextImg = (ImageView) findViewById(R.id.search_help_text);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgLocation = (ImageView) findViewById(R.id.icn_location);
        searBarLayout = (RelativeLayout) findViewById(R.id.search_bar);
        nearYouText = (TextView) findViewById(R.id.lable_near_you);
        findStoresText = (TextView) findViewById(R.id.txtvwFindStores);

        imgProgressLoader = (ImageView) findViewById(R.id.imgProgress);

        // Each fresh screen starts at page 1, with progress shown in the header loader, and with
        // the static list emptied of any previous instance's rows.
        pageNumber = 1;
        progressText = findStoresText;
        progressImage = imgProgressLoader;
        storesListNew.clear();
        listFooterView = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer, null);

        btnMoreLeftImg = (ImageView) listFooterView.findViewById(R.id.btnMoreImgLeft);
        btnMoreRightImg = (ImageView) listFooterView.findViewById(R.id.btnMoreImgRight);
        moreText = (TextView) listFooterView.findViewById(R.id.txtMore);
        imgbtnMoreProgress = (ImageView) listFooterView.findViewById(R.id.imgbtnMoreProgress);
        txtLoading = (TextView) listFooterView.findViewById(R.id.txtLoadingFooter);
        // The footer is inflated once and reused; onPostExecute decides whether it is attached.
        listFooterView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                btnMoreLeftImg.setVisibility(View.GONE);
                btnMoreRightImg.setVisibility(View.GONE);
                moreText.setVisibility(View.GONE);
                // Swapping these references makes showProgress and onPostExecute animate and hide
                // the footer's loader instead of the header one.
                progressText = txtLoading;
                progressImage = imgbtnMoreProgress;
                pageNumber = pageNumber + 1;
                new GetStoresTask().execute();
            }
        });
        // Set drawable cancel listener
        searchEditText2.setOnFocusChangeListener(this);
        searchEditTxt.setOnFocusChangeListener(this);
        searchEditText2.setDrawableClickListener(this);
        searchEditTxt.setDrawableClickListener(this);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        searchMyLocation = false;
        locMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
        storedb = new StoreDB(this);
        updateStoreDetails = new StoreDetailsUpdate();
        // With GPS on, permission is requested only when neither fine nor coarse is granted; the
        // grant continues in onRequestPermissionsResult. If either is already held, the search bar
        // is hidden and a location search starts at once.
        if (locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                PermissionHandler.requestLocationPermission(this);
            } else {
                searBarLayout.setVisibility(View.GONE);
                searchEditTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_search, 0,
                        R.drawable.icn_text_field_cancel_white, 0);
                searchEditTxt.setVisibility(View.GONE);
                searchEditText2.setVisibility(View.GONE);
                address = null;
                searchMyLocation = true;
                fetchLocationAndGetStores();
            }
        } else {
            locationEnabled = false;
            searBarLayout.setVisibility(View.VISIBLE);
            imgSearch.setVisibility(View.GONE);
            searchEditTxt.setVisibility(View.GONE);
            searchEditText2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_search, 0,
                    R.drawable.icn_text_field_cancel_white, 0);
            searchEditText2.setVisibility(View.GONE);
            new GetStoresTask().execute();
        }
        searchEditTxt.setOnEditorActionListener(this);
        searchEditText2.setOnEditorActionListener(this);
        btnCancel.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        imgLocation.setOnClickListener(this);
        storeListView.setOnItemClickListener(this);
    }

    /**
     * Registers this activity with LocationUtility so fixes arrive in onLocationChanged.
     */
    private void requestLocationUpdates() {
        LocationUtility.requestUpdates();
        LocationUtility.requestLocationUpdates(this);
    }

    private void removeLocationUpdates() {
        // Only unregisters when fetchLocationAndGetStores has turned location on, mirroring where
        // updates are requested.
        if (locationEnabled) {
            LocationUtility.cancelUpdates();
            LocationUtility.removeLocationUpdates(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                searchEditTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_search, 0,
                        R.drawable.icn_text_field_cancel_white, 0);
                searchEditTxt.setVisibility(View.GONE);
                searchEditText2.setVisibility(View.GONE);
                imgLocation.setVisibility(View.GONE);
                nearYouText.setVisibility(View.VISIBLE);
                imgSearch.setVisibility(View.VISIBLE);
                address = null;
            }
        } else {
            nearYouText.setVisibility(View.GONE);
            imgLocation.setVisibility(View.GONE);
            searBarLayout.setVisibility(View.VISIBLE);
            imgSearch.setVisibility(View.GONE);
            searchEditTxt.setVisibility(View.GONE);
            searchEditText2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_search, 0,
                    R.drawable.icn_text_field_cancel_white, 0);
            searchEditText2.setVisibility(View.VISIBLE);
            if (storesListNew.size() == 0) {
                searchTextImg.setVisibility(View.VISIBLE);
            } else {
                searchTextImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Disables input, hides the hint, and shows whichever progress text and image are currently
     * selected. It then loops a five-frame animation with frame times of 100 to 500 ms, one cycle
     * every 1500 ms.
     */
    private void showProgress() {
        AnimationDrawable Anim = new AnimationDrawable();
        enableField(false);
        searchTextImg.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        progressImage.setVisibility(View.VISIBLE);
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
        Anim.start();

    }

    /**
     * Runs after every load to restore the bar that was hidden when the search started.
     */
    private void resetSearBar() {
        searBarLayout.setVisibility(View.VISIBLE);
        if (searchMyLocation) {
            // In location mode the "near you" label and search icon are shown and the text field
            // and location icon hidden, whether or not an adapter exists yet.
            if (storesAdapter == null) {
                imgSearch.setVisibility(View.VISIBLE);
                searchEditTxt.setVisibility(View.GONE);
                nearYouText.setVisibility(View.VISIBLE);
                imgLocation.setVisibility(View.GONE);
            } else {
                nearYouText.setVisibility(View.VISIBLE);
                imgSearch.setVisibility(View.VISIBLE);
                searchEditTxt.setVisibility(View.GONE);
                imgLocation.setVisibility(View.GONE);
            }
        } else {
            // In address mode the hint image appears only when a search field is visible and no
            // stores are listed.
            if ((searchEditTxt.isShown() || searchEditText2.isShown()) && storesListNew.size() == 0)
                searchTextImg.setVisibility(View.VISIBLE);
            else
                searchTextImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void parsingSuccess(List<com.ixvito.mobile.android.handlers.engine.Message> lst) {
    }

    @Override
    public void parsingError(String error) {
        // Both error callbacks only record the message; loading itself is driven by GetStoresTask.
        failResponse = error;
    }

    @Override
    public void connectionError(String error) {
        failResponse = error;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Logs an abandon event before leaving, then opens the screen named by navigatedFrom
            // with CLEAR_TOP and SINGLE_TOP so an existing instance is reused.
            case R.id.btn_cancel:
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Action", "Abandon Flow");
                FlurryAgent.logEvent("Rewards - Card Inquiry", params);
                // Calling equalsIgnoreCase on the literal tolerates a null navigatedFrom; the
                // Coupons and Rewards branches check for null explicitly instead.
                if ("ShoppingList".equalsIgnoreCase(navigatedFrom)) {
                    final Intent intent = new Intent(this, LocusActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else if(navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Coupons")){
                    final Intent intent = new Intent(this, LocusActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Coupons returns to LocusActivity with loadFragment 2, and Rewards below uses
                    // 3.
                    intent.putExtra("loadFragment", 2);
                    Log.v(TAG, "Initial Fragment Launch set to 2");
                    startActivity(intent);
                }else if("Weeklyad".equalsIgnoreCase(navigatedFrom)){
                    final Intent intent =new Intent(this, WeeklyAdActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }else if("weeklyaddetails".equalsIgnoreCase(navigatedFrom)){
                    final Intent intent =new Intent(this, WeeklyAdDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }else if(navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Rewards")){
                    final Intent intent = new Intent(this, LocusActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("loadFragment", 3);
                    Log.v(TAG, "Initial Fragment Launch set to 3");
                    startActivity(intent);
                }else {
                    Intent intentHome = new Intent(getApplicationContext(), LocusActivity.class);
                    intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentHome);
                }
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                finish();
                break;
            // Switches back to a location search: the footer is detached (any exception ignored),
            // paging and progress widgets return to their first-page state, and the old query and
            // rows are cleared.
            case R.id.icn_location:
                try {
                    storeListView.removeFooterView(listFooterView);
                } catch (Exception e) {}
                imm.hideSoftInputFromWindow(searchEditTxt.getWindowToken(), 0);
                pageNumber = 1;
                progressText = findStoresText;
                progressImage = imgProgressLoader;
                searchMyLocation = true;
                address = null;
                searchEditTxt.setText("");
                searBarLayout.setVisibility(View.GONE);
                searchTextImg.setVisibility(View.GONE);
                storesListNew.clear();
                // Notifying the existing adapter makes the emptied list take effect on screen
                // before the new load finishes.
                if (storesAdapter != null) {
                    storesAdapter.notifyDataSetChanged();
                }
                new GetStoresTask().execute();
                break;
            // Reveals the text field. The location icon for switching back is offered only when
            // GPS is on, and the hint shows only before any adapter has been created.
            case R.id.img_search:
                imm.hideSoftInputFromWindow(searchEditTxt.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                imgSearch.setVisibility(View.INVISIBLE);
                nearYouText.setVisibility(View.INVISIBLE);
                if (locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    imgLocation.setVisibility(View.VISIBLE);
                    searchEditTxt.setVisibility(View.VISIBLE);
                    if (storesAdapter == null) {
                        searchTextImg.setVisibility(View.VISIBLE);
                    } else {
                        searchTextImg.setVisibility(View.GONE);
                    }
                } else {
                    imgLocation.setVisibility(View.GONE);
                    searchEditTxt.setVisibility(View.VISIBLE);
                    if (storesAdapter == null) {
                        searchTextImg.setVisibility(View.VISIBLE);
                    } else {
                        searchTextImg.setVisibility(View.GONE);
                    }
                }
                break;
        }

    }

    class GetStoresTask extends AsyncTask<Void, Void, List<StoreList>> {
        ProgressDialog pd;
        boolean searchByLocation = false;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the footer decision always
            // starts from 10 and the progress animation is visible during the load.
            noOfItems = 10;
            showProgress();
        }

        @Override
        protected List<StoreList> doInBackground(Void... params) {
            List<StoreList> storesSignInList = null;
            // Because && binds tighter than ||, the database is used when a non-empty address was
            // entered or when no sync is pending. For example, "Main" searches by address; a null
            // address with no pending sync reads every stored store; a null address after a new
            // location fix calls the locator service.
            if (address != null && address.length() != 0 || !LocalDb.isSyncRequiredForStores()) {
                // Search by address with DB
                /*
                 * Here we are retrieving all the stores present in the database according to the search string
                 * entered by the user, get the details, convert to vector and pass it as a parameter of the method.
                 */
                if (address != null && address.length() != 0) {
                    // totalStoreCount becomes the number of matches, which later decides whether
                    // the footer appears.
                    storesSignInList = updateStoreDetails.getStoresBasedOnAddress(storedb, address);
                    listOfStores = updateStoreDetails.addStoresToMessage(storesSignInList);
                    totalStoreCount = storesSignInList.size();
                } else {
                    /*
                     * Here we are retrieving all the stores present in the database without any filter condition and
                     * setting it to the vector listOfStores.
                     */
                    storesSignInList = updateStoreDetails.getAllStoresFromDB(storedb);
                    listOfStores = updateStoreDetails.addStoresToMessage(storesSignInList);
                    totalStoreCount = storesSignInList.size();
                }
            } else {
                // Search by location with DB
                store = StoreLocatorServices.getAllStores(SignupSearchStoreActivity.this, currentLocation);
                if(store!= null)
                    storesSignInList = store.getStoreList();
                else
                    storesSignInList = null;

                // Here we are updating the store details in the listOfStores vector to the database after connecting the
                // webservice call successfully.
                if(storesSignInList!=null) {
                    // The service list is converted to Messages. These are merged into the
                    // existing table when it already holds stores, or inserted in full when it is
                    // empty.
                    listOfStores = updateStoreDetails.addStoresToMessage(storesSignInList);
                    // Here we are retrieving the already present store details in the DB.
                    Vector<Message> dbStoreList = updateStoreDetails.getStoresFromDB(storedb);

                    if (dbStoreList.size() > 0) {
                        updateStoreDetails.updateStoreList(listOfStores, dbStoreList, storedb);
                        Log.i(TAG, "get results from select statement" + dbStoreList.size());
                    } else {
                        /*
                         * in this case the store list in DB is empty, so we are adding all the stores that we got
                         * from the search into the database.
                         */
                        storedb.addToRBD(listOfStores);
                    }
                    // Re-reading the whole table means the returned list and totalStoreCount
                    // reflect the merged database, not just the service response.
                    storesSignInList = updateStoreDetails.getAllStoresFromDB(storedb);
                    // Here we are changed the list to vector to easily add/remove stores.
                    listOfStores = updateStoreDetails.addStoresToMessage(storesSignInList);
                    totalStoreCount = storesSignInList.size();
                }
                // The sync flag clears only after a successful service call, so a failed call is
                // tried again on the next location load.
                if(storesSignInList!=null) {
                    LocalDb.setSyncRequiredForStores(false);
                }
            }
            return storesSignInList;
        }

        @Override
        protected void onPostExecute(List<StoreList> result) {
            // A null or empty result leaves the accumulated list as it was.
            if (result != null && result.size() > 0) {
                storesListNew.addAll(result);

            }
            enableField(true);
            if (storesListNew.size() > 0) {
                // A new adapter is built only when rows exist, so an empty load keeps the previous
                // adapter.
                storesAdapter = new StoresAdapter(getApplicationContext(), R.id.txtStoreName, storesListNew);
            }

            // Hides whichever progress pair the caller selected, header or footer.
            progressText.setVisibility(View.INVISIBLE);
            progressImage.setVisibility(View.INVISIBLE);
            if (storesAdapter != null && storesAdapter.getCount() > 0) {
                // For example, 25 listed with totalStoreCount 40 gives noOfItems 25 < 40, so the
                // footer is shown. With 8 listed and a total of 8, noOfItems stays 10 and the
                // footer is removed.
                noOfItems = Math.max(noOfItems, storesListNew.size());
                // Dropping the right-hand cancel icon once results are showing; onFocusChange puts
                // it back when a field gains focus.
                searchEditText2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_search, 0, 0, 0);
                searchEditTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_search, 0, 0, 0);
                // Show the "More" footer when more stores are available
                int finalNoOfStores = totalStoreCount;
                if (noOfItems < finalNoOfStores) {
                    try {
                        // Detaching first keeps a single footer, and its arrows and label are
                        // restored after the footer click hid them.
                        storeListView.removeFooterView(listFooterView);
                    } catch (Exception e) {}
                    btnMoreLeftImg.setVisibility(View.VISIBLE);
                    btnMoreRightImg.setVisibility(View.VISIBLE);
                    moreText.setVisibility(View.VISIBLE);
                    storeListView.addFooterView(listFooterView);
                } else {
                    storeListView.removeFooterView(listFooterView);
                }
                // setAdapter follows addFooterView because older Android versions require footers
                // to be added before the adapter is set.
                storeListView.setAdapter(storesAdapter);
            } else {
                Toast.makeText(getApplicationContext(),
                        "No " + getResources().getString(R.string.app_name) + " stores found", Toast.LENGTH_SHORT)
                        .show();
            }
            // Runs whether or not stores were found, so the search bar always comes back after a
            // load.
            resetSearBar();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row position and the navigation source are passed on.
        Intent i = new Intent(getApplicationContext(), SignUpStoreDetailActivity.class);
        i.putExtra("position", position);
        i.putExtra("navigatedFrom", navigatedFrom);

        startActivity(i);
    }

    /**
     * Rows show the store name, the address lines and, when location is on, the distance in miles.
     */
    private class StoresAdapter extends ArrayAdapter<StoreList> {

        public StoresAdapter(Context context, int textViewResourceId, List<StoreList> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder = null;
            // Inflates and caches the row's views only when no recycled view is supplied; a
            // recycled view reuses its Holder from the tag.
            if (view == null) {
                holder = new Holder();
                view = getLayoutInflater().inflate(R.layout.search_store_list, null);
                holder.txtDistance = (TextView) view.findViewById(R.id.txtDistance);
                holder.txtStoreName = (TextView) view.findViewById(R.id.txtStoreName);
                holder.txtAdressLine1 = (TextView) view.findViewById(R.id.txtAdressLine1);
                holder.txtAdressLine2 = (TextView) view.findViewById(R.id.txtAdressLine2);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            // Reads the static list directly, which is the same list this adapter was constructed
            // with.
            StoreList storeList = SignupSearchStoreActivity.storesListNew.get(position);
            String city = storeList.getCity();
            String storeName = storeList.getName();
            // A trailing parenthesised part is cut at the first "(", so "Oak Street (12)" shows as
            // "Oak Street " with its trailing space, while a name that does not end in ")" is left
            // whole.
            if (storeName.contains("(") && storeName.endsWith(")")) {
                storeName = storeName.split("\\(")[0];
            }
            holder.txtStoreName.setText(storeName);
            if (locationEnabled) {
                // The pattern always gives one decimal and at least one integer digit, so 0.04
                // prints as "0.0".
                DecimalFormat format = new DecimalFormat("#");
                format.setMaximumFractionDigits(1);
                format.setMinimumFractionDigits(1);
                format.setMinimumIntegerDigits(1);

                Location loc = new Location(LocationManager.GPS_PROVIDER);

                // Double.parseDouble throws if the store's coordinate text is not a number.
                loc.setLongitude(Double.parseDouble(storeList.getLongitude()));
                loc.setLatitude(Double.parseDouble(storeList.getLatitude()));

                // Distance in miles
                String result = format
                        .format(currentLocation.distanceTo(loc) / 1609.344)
                        + "mi";
                holder.txtDistance.setText(result);
            } else {
                holder.txtDistance.setText("");
            }
            holder.txtAdressLine1.setText(storeList.getAddress());
            holder.txtAdressLine2.setText(city + ", " + storeList.getState() + " " + storeList.getZipCode());

            return view;

        }

        /**
         * Cached row views stored in the row's tag so recycled rows skip findViewById.
         */
        private class Holder {
            private TextView txtAdressLine1;
            private TextView txtAdressLine2;
            private TextView txtStoreName;
            private TextView txtDistance;
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix replaces the location and marks stores as needing sync, so the next load
        // without an address queries the service.
        currentLocation = location;
        LocalDb.setSyncRequiredForStores(true);

        // Only the first fix after fetchLocationAndGetStores found no cached location starts a
        // load; later fixes just update the stored location.
        if (receiveLocationFromOnLocationChanged) {
            receiveLocationFromOnLocationChanged = false;
            new GetStoresTask().execute();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Do nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Do nothing
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Do nothing
    }

    /**
     * Disabled by showProgress and re-enabled in onPostExecute, so the search controls and cancel
     * button are locked during a load.
     */
    private void enableField(boolean state) {
        imgSearch.setEnabled(state);
        imgLocation.setEnabled(state);
        btnCancel.setEnabled(state);
        searchEditTxt.setEnabled(state);
        searchEditText2.setEnabled(state);
    }

    @Override
    public void onClick(DrawablePosition target) {
        switch (target) {
            // The right drawable is the cancel icon set in onFocusChange. Both fields lose focus
            // and the calling thread sleeps 100 ms before both fields are emptied; taps on other
            // drawables are ignored.
            case RIGHT:
                try {
                    searchEditText2.clearFocus();
                    searchEditTxt.clearFocus();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Clear the text
                searchEditText2.setText("");
                searchEditTxt.setText("");
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Restores the cancel icon whenever a field gains focus, since onPostExecute strips it
        // after results load.
        if (hasFocus) {
            ((CustomEditText) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_search, 0,
                    R.drawable.icn_text_field_cancel_white, 0);
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // IME_NULL also covers the Enter key. Blank or whitespace-only text returns false so the
        // event is not consumed.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_NULL) {
            if (imm == null) {
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }

            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (v.getText().toString() != null && v.getText().toString().trim().length() > 0) {
                // For example, "  Main St " becomes address "Main St" and turns off location mode,
                // so the task takes the database address branch.
                address = v.getText().toString().trim();
                searchMyLocation = false;
                v.clearFocus();
                storesListNew.clear();
                if (storesAdapter != null) {
                    storesAdapter.notifyDataSetChanged();
                }
                // Resets the list, footer, progress widgets and page number exactly as the
                // location icon does, so each text search starts from an empty first page.
                try {
                    storeListView.removeFooterView(listFooterView);
                } catch (Exception e) {}
                progressText = findStoresText;
                progressImage = imgProgressLoader;
                pageNumber = 1;
                searBarLayout.setVisibility(View.GONE);
                searchTextImg.setVisibility(View.GONE);
                new GetStoresTask().execute();
                return true; // consume.
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is handled. On a grant, location search starts; on a denial, the
        // error dialog shows and stores load with location turned off.
        if (requestCode == 2) { // Location permission
            if (PermissionHandler.verifyPermissions(grantResults)) {
                fetchLocationAndGetStores();
            } else {
                locationEnabled = false;
                new LocationErrorDialog(this).show();
                new GetStoresTask().execute();
            }
        }
    }

    /**
     * Turns location on and registers for updates. A cached fix marks sync as required and loads
     * immediately; without one, progress is shown and onLocationChanged starts the load when the
     * first fix arrives.
     */
    private void fetchLocationAndGetStores() {
        locationEnabled = true;
        requestLocationUpdates();
        Location loc = LocationUtility.getCurrentLocation();
        if (loc != null) {
            currentLocation = loc;
            LocalDb.setSyncRequiredForStores(true);
            new GetStoresTask().execute();
        } else {
            receiveLocationFromOnLocationChanged = true;
            showProgress();
        }
    }

}
