/*
 * Shows the pharmacy pickup confirmation after a prescription refill. The heading comes from the
 * submit-order screen and the pickup-time text from the activity's intent extras, and each resume
 * starts a background task that fetches the chosen store's details through the SAX engine. When
 * the task finishes, it either fills in the store name, address, hours and phone and adds a map if
 * coordinates came back, or shows an error dialog, and in every case it wipes the stored pharmacy
 * data. The parser's error callbacks set flags and a message that the task reads to pick the
 * dialog. Tapping the store name opens its details, the phone icon goes through the call
 * permission check, and map taps hand the coordinates to an external maps app.
 */
package com.ixvito.mobile.android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.customviews.CustomMapFragment;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.PharmacyDatabase;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.handlers.engine.SaxEngine;
import com.ixvito.mobile.android.handlers.engine.SaxListener;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.pharmacy.RefillPrescriptionSubmitOrder;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.viewcontrollers.StoreLocatorDetailsActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class RefillPrescriptionsPickUpFragment extends NavigationItemFragment implements View.OnClickListener,
        SaxListener, GoogleMap.OnInfoWindowClickListener, CustomMapFragment.OnMapReadyListener {

    MenuInflater inflater;
    AlertDialog.Builder builder;
    /**
     * Stay 0.0 until setMapParams parses the downloaded coordinates; the map camera is centred on
     * them.
     */
    double lat, lng;
    private ImageView phone;
    private TextView txtHeading;
    private final static int DIALOG_ERROR_MESSAGE = 1012;
    private final static int DIALOG_PARSING_ERROR = 1013;
    private final static int DIALOG_CALL = 1014;
    private final static int DIALOG_ORDER_SUBMITTED = 1015;

    /**
     * Set by parsingError and connectionError while the parse runs. onPostExecute uses parsingFlag
     * to choose between the parsing dialog and the general error dialog, then resets it.
     */
    private boolean parsingFlag = false, connectionFlag = false;
    private ProgressDialog progress;
    /**
     * Static, so the list survives across fragment instances. doInBackground replaces it with each
     * parse result, and onClick reads its first message to open the store details screen.
     */
    public static List<Message> msgList = new ArrayList<Message>();
    private String errorMessage = "";
    private int preferredSavingsMenuPosition;
    private CustomMapFragment mMapFragment;
    private GoogleMap map;
    private TextView txtpickUpTime;
    private String phoneNumber;
    /**
     * These store fields are static, so values from one load stay visible to later instances until
     * a new reply overwrites them.
     */
    private static String latitude;
    private static String longitude;
    private static boolean stopBackEvent = true;
    private static String name;
    private static String address1;
    private static String city;
    private static String state;
    private static String pharmacyHours;
    private static String pharmacyPhone;
    private TextView txtpharmacyPhone;
    private TextView txtpharmacyHours;
    private TextView txtStoreName, txtStoreAddress;
    private GetStoreDetailsTask getStoreDetails;
    /**
     * Store id taken from the intent extra "storeId". When it is null or empty, doInBackground
     * passes the unformatted URL resource to the parser.
     */
    private String selectedStore;
    /**
     * Computed once in setUpDisplay. It gates both attaching the phone icon's click listener and
     * handling its clicks.
     */
    boolean hasTelephony;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The position is 8 only when coupons are "true" for the banner, or "pilot" with a
        // supporting store id, and the store also supports discounts. Every other combination
        // gives 7.
        if (LocalDb.getBannerSupportDigitalCoupons().equalsIgnoreCase("true")
                || (LocalDb.getBannerSupportDigitalCoupons().equalsIgnoreCase("pilot") && LocalDb
                        .isStoreIDSupportEcoupon())) {
            if (LocalDb.isStoreIDSupportDiscount()) {
                preferredSavingsMenuPosition = 8;
            } else {
                preferredSavingsMenuPosition = 7;
            }
        } else {
            preferredSavingsMenuPosition = 7;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle savedInstanceState) {
        View view = inf.inflate(R.layout.refillprescription_confirm_order, parent, false);
        currentFragment = 8;
        // menuButton must be assigned before setUpDisplay, which calls setVisibility on it.
        menuButton = (Button) view.findViewById(R.id.list_menu);
        overlay = view.findViewById(R.id.navigation_item_overlay);
        setMenuTouchListener();
        setOverlayTouchListener(overlay);
        final RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayout01);
        TileBackground.fixBackgroundRepeat(parentLayout);
        // Also sets txtHeading's text, which getPickupDetails reads in onResume, so the view must
        // be built before the first resume.
        setUpDisplay(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the task starts so that selectedStore is already set when doInBackground
        // builds the URL.
        getPickupDetails();
        // A new task is made on every resume because an AsyncTask instance can only be executed
        // once. onPause and onStop cancel it, so a cancelled task never reaches onPostExecute.
        getStoreDetails = new GetStoreDetailsTask();
        getStoreDetails.execute();
        txtStoreName.setOnClickListener(this);
        if (hasTelephony)
            phone.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        callCloseDialog();
        if (getStoreDetails != null)
            getStoreDetails.cancel(true);

    }

    /**
     * Dismisses the loading dialog if one was ever shown. It is called on pause, on stop and at
     * the end of the task, so it may run on an already dismissed dialog.
     */
    private void callCloseDialog() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        callCloseDialog();
        if (getStoreDetails != null)
            getStoreDetails.cancel(true);
    }

    private void setUpDisplay(View view) {
        txtpharmacyHours = (TextView) view.findViewById(R.id.txtPharmacyHoursValue);
        txtpharmacyPhone = (TextView) view.findViewById(R.id.txtPhoneValu);
        txtStoreName = (TextView) view.findViewById(R.id.txtAddress1);
        txtStoreAddress = (TextView) view.findViewById(R.id.txtAddress2);
        txtpickUpTime = (TextView) view.findViewById(R.id.txtPickUpTime);
        txtHeading = (TextView) view.findViewById(R.id.txtPrescPick);
        phone = (ImageView) view.findViewById(R.id.imgPhone);
        hasTelephony = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        txtHeading.setText(RefillPrescriptionSubmitOrder.heading);
        shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);
        menuButton.setVisibility(View.VISIBLE);
        shoppingListBtn.setVisibility(View.VISIBLE);
        setShoppingListBtnOnClickLstner("Pharmacy");
    }

    /**
     * Picks one of four ready-time strings: the extra "selectedTime" decides between the two-hour
     * and next-day text, and whether the heading contains "prescriptions" decides which variant.
     * For example, "Ready in 2 hours" with a heading containing "prescriptions" gives
     * RefillPrescReadyin2hrsText. When there are no extras, nothing changes and selectedStore
     * stays null.
     */
    private void getPickupDetails() {
        Bundle response = getActivity().getIntent().getExtras();
        String textName = txtHeading.getText().toString();
        if (response != null) {
            if (response.getString("selectedTime").contains("2 hours")) {

                if (textName.contains("prescriptions"))
                    txtpickUpTime.setText(getString(R.string.RefillPrescReadyin2hrsText));
                else
                    txtpickUpTime.setText(getString(R.string.RefillPrescReadyin2hrsText_plural));

            } else {

                if (textName.contains("prescriptions"))
                    txtpickUpTime.setText(getString(R.string.RefillPrescRdTxtTomorrow_multiple));
                else
                    txtpickUpTime.setText(getString(R.string.RefillPrescRdTxtTomorrow_plural));
            }
            selectedStore = response.getString("storeId");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txtAddress1:
            // Does nothing until a load has filled msgList. The first message is passed as bytes,
            // with "myStore" false.
            if (msgList != null && msgList.size() > 0) {
                Intent intent = new Intent(getActivity(), StoreLocatorDetailsActivity.class);
                intent.putExtra(Message.class.getName(), msgList.get(0).toByteArray());
                intent.putExtra("myStore", false);
                startActivity(intent);
            }
            break;

        case R.id.imgPhone:
            if (hasTelephony) {
                // The number is read from the displayed text and kept in phoneNumber so
                // onRequestPermissionsResult can dial it after the permission prompt.
                phoneNumber = txtpharmacyPhone.getText().toString();
                PermissionHandler.checkCallPermission(getActivity(), phoneNumber, RefillPrescriptionsPickUpFragment.this);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onMapReady() {
        // Only after this asynchronous callback assigns map can setMapParams configure it.
        // setMapParams does nothing while map is null.
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                setMapParams();
            }
        });
    }

    @Override
    public void parsingSuccess(List<Message> list) {

    }

    @Override
    public void parsingError(String error) {
        // Only records the failure. The dialog is shown later on the UI thread from onPostExecute.
        parsingFlag = true;
        errorMessage = error;
    }

    @Override
    public void connectionError(String error) {
        connectionFlag = true;
        errorMessage = error;
    }

    public class GetStoreDetailsTask extends AsyncTask<URL, Void, List<Message>> {

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected List<Message> doInBackground(URL... arg0) {
            // The resource is a format string: the first argument is the store id and the second
            // the banner id, appended to the base URL.
            String storeDetails = getResources().getString(R.string.url_store_by_id);
            if (selectedStore != null && selectedStore.length() > 0) {
                storeDetails = IxvitoConstants.url
                        + String.format(storeDetails, selectedStore, LocalDb.getBannerId());
            }
            // Runs off the UI thread and reports errors through this fragment's SaxListener
            // callbacks. Both the static field and the task result get the same list.
            msgList = SaxEngine.INSTANCE.parse(storeDetails, R.string.url_store_by_id,
                    RefillPrescriptionsPickUpFragment.this);
            return msgList;
        }

        @Override
        protected void onPostExecute(final List<Message> msgList) {
            super.onPostExecute(msgList);
            if (msgList != null && msgList.size() > 0) {
                // When the reply holds none of the six store fields, the screen is left for
                // LocusActivity on a cleared task and the submitted toast is shown instead of the store.
                Message reply = msgList.get(0);
                if ((TextUtils.isEmpty(reply.getString("name")) && TextUtils.isEmpty(reply.getString("address1")) && TextUtils.isEmpty(reply.getString("city"))
                        && TextUtils.isEmpty(reply.getString("state")) && TextUtils.isEmpty(reply.getString("pharmacyHours")) && TextUtils
                            .isEmpty(reply.getString("pharmacyPhone")))) {
                    Intent intent = new Intent(RefillPrescriptionsPickUpFragment.this.getActivity(),
                            LocusActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Toast.makeText(RefillPrescriptionsPickUpFragment.this.getActivity(),
                            getResources().getString(R.string.RefillPrescSubmitOrderText), Toast.LENGTH_LONG).show();

                } else {
                    // All eight values are copied into static fields. The map click handlers later
                    // read latitude and longitude from there.
                    pharmacyHours = msgList.get(0).getString("pharmacyHours");
                    pharmacyPhone = msgList.get(0).getString("pharmacyPhone");
                    name = msgList.get(0).getString("name");
                    address1 = msgList.get(0).getString("address1");
                    city = msgList.get(0).getString("city");
                    state = msgList.get(0).getString("state");
                    longitude = msgList.get(0).getString("lng");
                    latitude = msgList.get(0).getString("lat");
                    // The name and address lines are filled only when name, address1, city and
                    // state are all non-empty. For example, "12 Main St", "Springfield", "IL" and
                    // zip "62701" give "12 Main St\nSpringfield, IL 62701". The zip code is not
                    // checked.
                    if (name != null && name.length() > 0 && address1 != null && address1.length() > 0 && city != null
                            && city.length() > 0 && state != null && state.length() > 0) {
                        txtStoreName.setText(name);
                        txtStoreAddress.setText(address1 + "\n" + city + ", " + state + " "
                                + msgList.get(0).getString("zipCode"));
                    }

                    if (pharmacyHours != null && pharmacyHours.length() > 0) {
                        txtpharmacyHours.setText(pharmacyHours);
                    }
                    if (pharmacyPhone != null && pharmacyPhone.length() > 0) {
                        txtpharmacyPhone.setText(pharmacyPhone);
                    }
                }
                // The map is added only when both coordinates are non-empty strings. Otherwise the
                // map area stays unfilled.
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    setUpMap();
                }
                stopBackEvent = false;
                callCloseDialog();
            } else {
                // An empty or null result shows the parsing dialog if a parse error was reported.
                // Otherwise it shows the general error dialog with the message stored by
                // connectionError.
                if (parsingFlag) {
                    callCloseDialog();
                    showDialog(DIALOG_PARSING_ERROR);
                    parsingFlag = false;
                } else {
                    callCloseDialog();
                    showDialog(DIALOG_ERROR_MESSAGE);
                    connectionFlag = false;
                }

            }

            // Runs after both success and failure, so the local pharmacy table and the LocalDb
            // pharmacy values are cleared once the pickup screen has loaded.
            PharmacyDatabase pres = new PharmacyDatabase(RefillPrescriptionsPickUpFragment.this.getActivity());
            pres.cleardata();
            pres.close();
            clearPharmacyData();
        }
    }

    /**
     * Every case builds a fresh dialog that cannot be cancelled with back. The two error cases
     * show errorMessage with a single OK button, and DIALOG_CALL asks to call the displayed
     * pharmacy number.
     */
    protected void showDialog(int id) {
        builder = new AlertDialog.Builder(getActivity());
        switch (id) {
        case DIALOG_ERROR_MESSAGE:
            connectionFlag = false;
            builder.setMessage(errorMessage);
            builder.setCancelable(false);
            builder.setOnKeyListener(keyListener);
            builder.setNeutralButton(R.string.ok, null);

            builder.show();
            break;
        case DIALOG_PARSING_ERROR:
            parsingFlag = false;
            builder.setMessage(errorMessage);
            builder.setCancelable(false);
            builder.setOnKeyListener(keyListener);
            builder.setNeutralButton(R.string.ok, null);

            builder.show();
            break;
        case DIALOG_CALL:
            builder.setIcon(R.drawable.contactus);
            builder.setCancelable(false);
            builder.setOnKeyListener(keyListener);
            builder.setTitle(getResources().getString(R.string.call) + " " + txtpharmacyPhone.getText());
            builder.setNegativeButton(getResources().getString(R.string.cancel), onClickNo);
            builder.setPositiveButton(getResources().getString(R.string.ok), onClickYes);

            builder.show();
            break;
        case DIALOG_ORDER_SUBMITTED:
            builder.setMessage(R.string.RefillPrescSubmitOrderText);
            builder.setCancelable(false);
            builder.setNeutralButton(R.string.ok, null);
            builder.show();
        }
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes a first press of the search key, so it has no effect while
            // these dialogs are open. All other keys pass through.
            return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
        }
    };

    DialogInterface.OnClickListener onClickYes = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // Only the positive button starts the permission check and call. Other button ids are
            // ignored.
            switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                phoneNumber = txtpharmacyPhone.getText().toString();
                PermissionHandler.checkCallPermission(getActivity(), phoneNumber, RefillPrescriptionsPickUpFragment.this);
                break;
            }
        }
    };

    DialogInterface.OnClickListener onClickNo = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int arg1) {
            dialog.cancel();
        }
    };

    @SuppressLint("NewApi")
    private void setUpMap() {
        // A new map fragment replaces whatever is in the map container on each load with
        // coordinates. Its ready callback leads to onMapReady and then to setMapParams.
        mMapFragment = CustomMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.map, mMapFragment).commit();
    }

    private void setMapParams() {
        if (map != null) {
            // Zooming, the compass and zoom controls are turned off, so the map only shows the
            // store location. A tap opens it in a maps app instead.
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng arg0) {
                    // Builds a geo URI that searches at the store point, for example
                    // "geo:0,0?q=44.97,-93.26", and leaves the choice of app to ACTION_VIEW.
                    String geoCode = "geo:0,0?q=" + latitude + "," + longitude;
                    Intent sendLocationToMap = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoCode));
                    startActivity(sendLocationToMap);
                }
            });
            map.setOnInfoWindowClickListener(this);
            // If either string fails to parse, lat and lng keep their earlier values, which are
            // 0.0 on a fresh instance.
            if (latitude != null && longitude != null) {
                try {
                    lat = Double.parseDouble(latitude);
                    lng = Double.parseDouble(longitude);
                } catch (Exception e) {
                }
            }
            LatLng CUB_FOODS = new LatLng(lat, lng);
            // The camera jumps to zoom level 3 on the store, then animates to level 8 over 2000
            // ms.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(CUB_FOODS, 3.0f));
            map.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);
        }
    }

    /**
     * Static so it can be called without an instance. It sets each of the seven LocalDb pharmacy
     * values to null.
     */
    public static void clearPharmacyData() {
        LocalDb.setPharmacyPhoneNum(null);
        LocalDb.setPharmacyLocation(null);
        LocalDb.setPharmacyPrescriptionNum(null);
        LocalDb.setPharmacyDrugName(null);
        LocalDb.setPharmacyStoreAddress(null);
        LocalDb.setPharmacyStoreCity(null);
        LocalDb.setPharmacyStoreState(null);
    }

    @Override
    public void onInfoWindowClick(Marker arg0) {
        // Opens the same geo search as a map tap, using the static coordinates from the last load.
        String geoCode = "geo:0,0?q=" + latitude + "," + longitude;
        Intent sendLocationToMap = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoCode));
        startActivity(sendLocationToMap);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 3 is the request code used for the call permission
        if (requestCode == 3) {
            // The call is placed only when exactly one result came back and it is granted. It uses
            // the phoneNumber stored before the permission check.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionHandler.call(getActivity(), phoneNumber);
            } else {
                Toast.makeText(getActivity(), "Phone permission was not granted", Toast.LENGTH_LONG).show();
            }
        }
    }
}
