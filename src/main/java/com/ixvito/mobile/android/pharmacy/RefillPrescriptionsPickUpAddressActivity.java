/*
 * Shows the pick-up confirmation screen after a prescription refill. It reads the chosen pick-up
 * time and store id from the launching intent, then fetches that store's details on a background
 * task each time the screen resumes. onPostExecute then does one of three things: it fills in the
 * store name, address, hours, phone and map; it shows an order-submitted dialog when every store
 * field is empty; or it shows an error dialog whose text the parser callbacks recorded. Parsed
 * store values are kept in static fields that the map and its click handlers read later, and each
 * completed fetch ends by clearing the stored pharmacy data. The screen also hosts a slide-in
 * shopping list fragment and an options menu trimmed by banner and store feature flags.
 */
package com.ixvito.mobile.android.pharmacy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.google.android.maps.MapView;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.customviews.MapStateListener;
import com.ixvito.mobile.android.customviews.TouchableMapFragment;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.PharmacyDatabase;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.handlers.engine.SaxEngine;
import com.ixvito.mobile.android.handlers.engine.SaxListener;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.navigation.OnMenuButtonTouchListener;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.viewcontrollers.StoreLocatorDetailsActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RefillPrescriptionsPickUpAddressActivity extends FragmentActivity implements View.OnClickListener,
		SaxListener, GoogleMap.OnInfoWindowClickListener, OnMenuButtonTouchListener {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ERROR_MESSAGE = 1012;
	private static final int DIALOG_PARSING_ERROR = 1013;
	private static final int DIALOG_CALL = 1014;
	private static final int DIALOG_ORDER_SUBMITTED = 1015;
	/**
	 * Replaced by each background parse; being static, it outlives this activity instance, and the
	 * store-name click reads its first message.
	 */
	public static List<Message> msgList = new ArrayList<Message>();
	private ProgressDialog progress;
	private ImageView imgBannerLogo;
	private TextView txtpharmacyHours, txtPrescPick, txtpharmacyPhone;
	private TextView txtpickUpTime, txtStoreName, txtStoreAddress;
	private String selectedStore;
	private static boolean stopBackEvent = true;
	private GetStoreDetailsTask getStoreDetails;
	/**
	 * Set by parsingError; when the result list is empty, onPostExecute uses it to choose the
	 * parsing-error dialog over the general error dialog and then resets it.
	 */
	private boolean parsingFlag = false;
	private boolean connectionFlag = false;
	/**
	 * Text from the latest parser callback, shown by both error dialogs; it stays "" if no
	 * callback has fired.
	 */
	private String errorMessage = "";
	private GoogleMap map;
	/**
	 * Store values copied from the first parsed message; being static, values from an earlier
	 * fetch remain until a later fetch overwrites them, and latitude/longitude are also read by
	 * the map tap and info-window handlers.
	 */
	private static String pharmacyHours;
	private static String pharmacyPhone;
	private static String name;
	private static String address1;
	private static String city;
	private static String state;
	private static String longitude;
	private static String latitude;
	private ImageView phone;
	/**
	 * Set in setUpDisplay; it decides whether the phone icon gets a click listener and whether a
	 * tap starts a call.
	 */
	boolean hasTelephony;
	private int preferredSavingsMenuPosition;
	private MapView mapView;
	private TouchableMapFragment mapFragment;
	protected Fragment fragment;
	protected Fragment activeShopListInstance;
	AlertDialog.Builder builder;
	MenuInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refillprescription_confirm_order);
		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		TileBackground.fixBackgroundRepeat(parentLayout);
		// Must run before onResume, because onResume and getPickupDetails use the views bound
		// here.
		setUpDisplay();
		// Position 8 only when the banner supports digital coupons ("true", or "pilot" with the
		// current store supporting e-coupons) and the store also supports discounts; for example,
		// "pilot" without e-coupon support gives 7.
		if (LocalDb.getBannerSupportDigitalCoupons().equalsIgnoreCase("true")
				|| (LocalDb.getBannerSupportDigitalCoupons().equalsIgnoreCase("pilot") && LocalDb
						.isStoreIDSupportEcoupon()))

		{
			if (LocalDb.isStoreIDSupportDiscount()) {
				// coupon + offers
				preferredSavingsMenuPosition = 8;
			} else {
				preferredSavingsMenuPosition = 7;
			}
		} else {
			preferredSavingsMenuPosition = 7;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs before the task starts because it sets selectedStore, which doInBackground reads to
		// build the request URL.
		getPickupDetails();
		getStoreDetails = new GetStoreDetailsTask();
		// A new fetch starts on every resume, so returning to the screen reloads the store; the
		// empty URL array is ignored because doInBackground builds its own URL.
		getStoreDetails.execute(new URL[0]);
		imgBannerLogo.setOnClickListener(this);
		txtStoreName.setOnClickListener(this);
		if (hasTelephony) {
			phone.setOnClickListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the progress dialog so it is not left attached to a hidden activity, and
		// cancels the task so its onPostExecute does not run.
		callCloseDialog();
		if (getStoreDetails != null) {
			getStoreDetails.cancel(true);
		}
	}

	/**
	 * progress is null until the task's onPreExecute has run at least once.
	 */
	private void callCloseDialog() {
		if (progress != null)
			progress.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		callCloseDialog();
		if (getStoreDetails != null) {
			getStoreDetails.cancel(true);
		}
	}

	private void setUpDisplay() {
		imgBannerLogo = (ImageView) findViewById(R.id.imgBannerLogo);
		txtpharmacyHours = (TextView) findViewById(R.id.txtPharmacyHoursValue);
		txtpharmacyPhone = (TextView) findViewById(R.id.txtPhoneValu);
		txtStoreName = (TextView) findViewById(R.id.txtAddress1);
		txtStoreAddress = (TextView) findViewById(R.id.txtAddress2);
		txtpickUpTime = (TextView) findViewById(R.id.txtPickUpTime);
		txtPrescPick = (TextView) findViewById(R.id.txtPrescPick);
		phone = (ImageView) findViewById(R.id.imgPhone);
		// The logo is hidden but still receives a click listener in onResume.
		imgBannerLogo.setVisibility(View.INVISIBLE);
		hasTelephony = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		// The wording of this shared heading decides which pick-up text getPickupDetails chooses.
		txtPrescPick.setText(RefillPrescriptionSubmitOrder.heading);
		ImageView icnList = (ImageView) findViewById(R.id.icnlistoptions);
		Button listMenu = (Button) findViewById(R.id.up_action);
		listMenu.setVisibility(View.VISIBLE);
		icnList.setVisibility(View.VISIBLE);
		icnList.setOnClickListener(this);
		listMenu.setOnClickListener(this);
	}

	private void getPickupDetails() {
		Bundle response = getIntent().getExtras();
		String textName = txtPrescPick.getText().toString();
		if (response != null) {
			// Picks one of four strings: a "2 hours" time versus any other time, crossed with a
			// heading that contains "prescriptions" versus one that does not; for example, "2
			// hours" with a heading lacking "prescriptions" gives
			// RefillPrescReadyin2hrsText_plural. With no extras, no text is set and selectedStore
			// stays null.
			if (response.getString("selectedTime").contains("2 hours")) {
				if (textName.contains("prescriptions")) {
					txtpickUpTime.setText(getString(R.string.RefillPrescReadyin2hrsText));
				} else {
					txtpickUpTime.setText(getString(R.string.RefillPrescReadyin2hrsText_plural));
				}
			} else {
				if (textName.contains("prescriptions")) {
					txtpickUpTime.setText(getString(R.string.RefillPrescRdTxtTomorrow_multiple));
				} else {
					txtpickUpTime.setText(getString(R.string.RefillPrescRdTxtTomorrow_plural));
				}
			}
			// A null or empty id makes doInBackground request the unformatted resource URL.
			selectedStore = response.getString("storeId");
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass finishes this screen, then LocusActivity is started with CLEAR_TOP, which
		// removes any activities above it in the task.
		super.onBackPressed();
		Intent intentRefillCart = new Intent(getApplicationContext(), LocusActivity.class);
		intentRefillCart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentRefillCart);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBannerLogo:
			Intent intentHome = new Intent(getApplicationContext(), LocusActivity.class);
			intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
			break;
		case R.id.icnlistoptions:
			// The "store_details" argument is passed to the shopping list fragment in its settings
			// bundle.
			fragment = new ShoppingListItemsFragment();
			Bundle settings = new Bundle();
			settings.putString("settings", "store_details");
			fragment.setArguments(settings);
			launchShoppingListFragment(fragment);
			break;
		case R.id.up_action:
			Intent intentHomeMenu = new Intent(getApplicationContext(), LocusActivity.class);
			intentHomeMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHomeMenu);
			break;
		case R.id.txtAddress1:
			// Only the first message of the latest fetch is passed on, serialized to bytes under
			// Message's class name; nothing happens until a fetch has returned at least one
			// message.
			if (msgList != null && msgList.size() > 0) {
				Intent intent = new Intent(getApplicationContext(), StoreLocatorDetailsActivity.class);
				intent.putExtra(Message.class.getName(), msgList.get(0).toByteArray());
				intent.putExtra("myStore", false);
				startActivity(intent);
			}
			break;
		case R.id.imgPhone:
			if (hasTelephony) {
				// The outcome of a permission request made here arrives in
				// onRequestPermissionsResult under request code 3.
				PermissionHandler.checkCallPermission(this, txtpharmacyPhone.getText().toString());
			}
			break;
		}
	}

	@Override
	public void onMenuTouch(Integer currentFragment) {
		// Only the value 5 closes the fragment last opened by launchShoppingListFragment.
		if (currentFragment == 5) {
			closeShoppingListFragment(activeShopListInstance);
		}
	}

	/**
	 * Slides the fragment's view out over 500 ms and removes the fragment only when the animation
	 * ends, so the view stays visible while it moves; exceptions from the commit are printed and
	 * swallowed.
	 */
	protected void closeShoppingListFragment(final Fragment fragment) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		animation.setInterpolator(interpolator);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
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

			}
		});
		// The fragment's view must already exist, because the animation runs on it.
		fragment.getView().startAnimation(animation);
	}

	/**
	 * Adds the list into shopping_list_container under a tag and on the back stack, so Back pops
	 * it, and remembers the instance for onMenuTouch.
	 */
	protected void launchShoppingListFragment(Fragment fragment) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
		fragmentTransaction.add(R.id.shopping_list_container, fragment, "ShoppingListFragment");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		activeShopListInstance = fragment;
	}

	@Override
	public void parsingSuccess(List<Message> list) {

	}

	@Override
	public void parsingError(String error) {
		// Records the failure so onPostExecute shows the parsing-error dialog with this text.
		parsingFlag = true;
		errorMessage = error;
	}

	@Override
	public void connectionError(String error) {
		// Records the text for the general error dialog; onPostExecute does not read
		// connectionFlag when choosing the dialog.
		connectionFlag = true;
		errorMessage = error;
	}

	/**
	 * Fetches and parses the selected store's details off the UI thread, then updates the views or
	 * shows a dialog.
	 */
	public class GetStoreDetailsTask extends AsyncTask<URL, Void, List<Message>> {

		protected void onPreExecute() {
			// Shown on the UI thread before the fetch; each onPostExecute branch and
			// onPause/onStop dismiss it.
			progress = ProgressDialog.show(RefillPrescriptionsPickUpAddressActivity.this, null, getResources()
					.getString(R.string.loading));
			super.onPreExecute();
		}

		@Override
		protected List<Message> doInBackground(URL... urls) {
			// When a store id is known, the resource template is filled with the store id and then
			// the banner id, in that order, and prefixed with IxvitoConstants.url; otherwise the
			// bare template is used.
			String storeDetails = getResources().getString(R.string.url_store_by_id);
			if (selectedStore != null && selectedStore.length() > 0) {
				String url = getResources().getString(R.string.url_store_by_id);
				storeDetails = IxvitoConstants.url
						+ String.format(url, new Object[] { selectedStore, LocalDb.getBannerId() });
			}
			// Parse errors are reported through parsingError or connectionError on this activity;
			// the result is also stored in the static msgList that later clicks read.
			msgList = SaxEngine.INSTANCE.parse(storeDetails, R.string.url_store_by_id,
					RefillPrescriptionsPickUpAddressActivity.this);
			return msgList;
		}

		@Override
		protected void onPostExecute(List<Message> msgList) {
			super.onPostExecute(msgList);
			// A non-empty list takes the success path even if an error flag was set during the
			// parse.
			if (msgList != null && msgList.size() > 0) {
				// The order-submitted dialog is shown only when every store field in the first
				// message is empty. Otherwise the fields are refreshed from the first message.
				if ((TextUtils.isEmpty(msgList.get(0).getString("name")))
						&& (TextUtils.isEmpty(msgList.get(0).getString("address1")))
						&& (TextUtils.isEmpty(msgList.get(0).getString("city")))
						&& (TextUtils.isEmpty(msgList.get(0).getString("state")))
						&& (TextUtils.isEmpty(msgList.get(0).getString("pharmacyHours")))
						&& (TextUtils.isEmpty(msgList.get(0).getString("pharmacyPhone"))))
					showDialog(DIALOG_ORDER_SUBMITTED);
				else {
					// Values are stored whenever at least one field is non-empty, including the
					// coordinates, even if the address is incomplete.
					pharmacyHours = msgList.get(0).getString("pharmacyHours");
					pharmacyPhone = msgList.get(0).getString("pharmacyPhone");
					name = msgList.get(0).getString("name");
					address1 = msgList.get(0).getString("address1");
					city = msgList.get(0).getString("city");
					state = msgList.get(0).getString("state");
					longitude = msgList.get(0).getString("lng");
					latitude = msgList.get(0).getString("lat");
					// Name and address are shown only when all four parts are present; address1 A,
					// city B, state C and zip D display as "A\nB, C D".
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
				// Because the coordinates are static, the map can still be set up from an earlier
				// fetch when the order-submitted dialog branch was taken.
				if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
					setUpMap();
				}
				stopBackEvent = false;
				callCloseDialog();
			} else if (parsingFlag) {
				callCloseDialog();
				showDialog(DIALOG_PARSING_ERROR);
				parsingFlag = false;
			} else {
				callCloseDialog();
				showDialog(DIALOG_ERROR_MESSAGE);
				connectionFlag = false;
			}
			// Runs in every branch: the pharmacy table is cleared and the pharmacy values in
			// LocalDb are set to null.
			PharmacyDatabase pres = new PharmacyDatabase(getApplicationContext());
			pres.cleardata();
			pres.close();
			clearPharmacyData();
		}
	}

	/***
	 * onPrepareDialog is used to set data to the dialog box once created
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// showDialog reuses the dialog built on the first call, so the message is refreshed here
		// to show the current errorMessage.
		if (id == DIALOG_PARSING_ERROR) {
			((AlertDialog) dialog).setMessage((this.errorMessage));
		} else if (id == DIALOG_ERROR_MESSAGE) {
			((AlertDialog) dialog).setMessage((this.errorMessage));
		}
		super.onPrepareDialog(id, dialog);
	}

	/***
	 * onCreateDialog is used to create the error, call and order submitted
	 * dialog boxes
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Stored in a field and replaced on each call, so it holds only the most recently built
		// dialog.
		builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_PARSING_ERROR:
			// Both error flags are reset only when their dialog is first built; later showings go
			// through onPrepareDialog.
			this.parsingFlag = false;
			builder.setMessage(this.errorMessage);
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
		case DIALOG_ERROR_MESSAGE:
			this.connectionFlag = false;
			builder.setMessage(this.errorMessage);
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
		// The title uses the phone text at creation time, and onPrepareDialog does not refresh it.
		case DIALOG_CALL:
			builder.setIcon(R.drawable.contactus);
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			builder.setTitle(getResources().getString(R.string.call) + " " + txtpharmacyPhone.getText());
			builder.setNegativeButton(getResources().getString(R.string.cancel), onClickNo);
			builder.setPositiveButton(getResources().getString(R.string.ok), onClickYes);
			dialog = builder.create();
			break;
		case DIALOG_ORDER_SUBMITTED:
			// Not cancellable, so pressing OK, which finishes the activity, is the only way to
			// leave the dialog.
			builder.setMessage(R.string.RefillPrescSubmitOrderText);
			builder.setCancelable(false);
			builder.setNeutralButton(R.string.ok, onClickOrderSubmitted);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/***
	 * keyListener is used to listen whether the user press search key or not
	 */
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consumes only the first press of the search key; every other key, and repeats of the
			// search key, is passed on.
			if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	/***
	 * onClickYes is used to move call to phone application
	 */
	DialogInterface.OnClickListener onClickYes = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// Starts the same permission-checked call used by the phone icon.
			if (id == DialogInterface.BUTTON_POSITIVE) {
				PermissionHandler.checkCallPermission(RefillPrescriptionsPickUpAddressActivity.this,
						txtpharmacyPhone.getText().toString());
			}
		}
	};

	/***
	 * onClickOrderSubmitted closes the order submitted box and finishes the
	 * activity
	 */
	DialogInterface.OnClickListener onClickOrderSubmitted = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			finish();
		}
	};

	/***
	 * onClickNo is used on no button Click
	 */
	DialogInterface.OnClickListener onClickNo = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean hasCamera = getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
		// Each feature item is removed when the banner flag is "false", or when it is "pilot" and
		// the current store lacks the feature; the barcode item also needs a camera.
		if (!hasCamera || !LocalDb.isBannerSupportBarCodeScanner()) {
			menu.removeItem(R.id.barCodeScanning);
		}
		if (LocalDb.getBannerSupportFuelRewards().equalsIgnoreCase("false")) {
			menu.removeItem(R.id.fuelRewards);
		} else if (LocalDb.getBannerSupportFuelRewards().equalsIgnoreCase("pilot")) {
			if (!LocalDb.isStoreIDSupportFuelRewards()) {
				menu.removeItem(R.id.fuelRewards);
			}
		}
		if (LocalDb.getBannerSupportPreferredRewards().equalsIgnoreCase("false")) {
			menu.removeItem(R.id.viewRewards);
		} else if (LocalDb.getBannerSupportPreferredRewards().equalsIgnoreCase("pilot")) {
			if (!LocalDb.isStoreIDSupportRewards()) {
				menu.removeItem(R.id.viewRewards);
			}
		}
		if (LocalDb.getBannerSupportRefillPrescriptions().equalsIgnoreCase("false")) {
			menu.removeItem(R.id.refillPrescriptions);
		} else if (LocalDb.getBannerSupportRefillPrescriptions().equalsIgnoreCase("pilot")) {

			if (!LocalDb.isStoreIdSupportsRefillPrescriptions()) {
				menu.removeItem(R.id.refillPrescriptions);

			}
		}
		if (LocalDb.getBannerSupportDigitalCoupons().equalsIgnoreCase("false")) {
			menu.removeItem(R.id.refillPrescriptions);

		} else if (LocalDb.getBannerSupportDigitalCoupons().equalsIgnoreCase("pilot")) {
			if (!LocalDb.isStoreIDSupportEcoupon()) {
				menu.removeItem(R.id.refillPrescriptions);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * This method is used for setting store cordinates in the map.
	 */
	@SuppressLint("NewApi")
	private void setUpMap() {
		// The map arrives asynchronously; map is assigned in the callback, so initializeMap runs
		// only after map exists.
		mapFragment = ((TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap googleMap) {
				// here we have google map variable "googleMap" with reference
				// to GoogleMaps
				map = googleMap;
				initializeMap();
			}
		});

	}

	double lat;
	double lng;

	private void initializeMap() {
		// Zoom gestures and controls are disabled; a tap opens an external maps app with a geo
		// URI, so latitude "44.9" and longitude "-93.2" give "geo:0,0?q=44.9,-93.2".
		map.getUiSettings().setZoomGesturesEnabled(false);
		map.getUiSettings().setCompassEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				String uri = "geo:0,0" + "?q=" + latitude + "," + longitude;
				Intent sendLocationToMap = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(sendLocationToMap);
			}
		});
		map.setOnInfoWindowClickListener(this);
		// Attaches a MapStateListener to the map and fragment; all four of its callbacks are left
		// empty.
		new MapStateListener(map, mapFragment, this) {

			@Override
			public void onMapTouched() {
			}

			@Override
			public void onMapReleased() {
			}

			@Override
			public void onMapUnsettled() {
			}

			@Override
			public void onMapSettled() {
			}
		};
		// If parsing fails, lat and lng keep their previous values, which start at 0.0, and the
		// camera centres there.
		if (latitude != null && longitude != null) {
			try {
				lat = Double.parseDouble(latitude);
				lng = Double.parseDouble(longitude);
			} catch (Exception e) {
			}
		}
		LatLng CUB_FOODS = new LatLng((lat), (lng));
		// Jumps to zoom 3 and then animates in to zoom 8 over 2000 ms.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(CUB_FOODS, 3F));
		// Zoom in to level 8, animating with a duration of 2 seconds.
		map.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);
	}

	/***
	 * This method is used to clear the pharmacy records from the local database
	 */
	static public void clearPharmacyData() {
		// Static, so it can be called without an instance; it sets seven pharmacy values in
		// LocalDb to null.
		LocalDb.setPharmacyPhoneNum(null);
		LocalDb.setPharmacyLocation(null);
		LocalDb.setPharmacyPrescriptionNum(null);
		LocalDb.setPharmacyDrugName(null);
		LocalDb.setPharmacyStoreAddress(null);
		LocalDb.setPharmacyStoreCity(null);
		LocalDb.setPharmacyStoreState(null);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Builds the same geo URI as a map tap, from the static coordinates.
		String uri = "geo:0,0" + "?q=" + latitude + "," + longitude;
		Intent sendLocationToMap = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(sendLocationToMap);
	}

	/**
	 * Permission callback when a permission is requested
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Calls only when exactly one result came back and it was granted; any other outcome shows
		// a toast.
		if (requestCode == 3) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				PermissionHandler.call(this, txtpharmacyPhone.getText().toString());
			} else {
				Toast.makeText(this, "Phone permission was not granted", Toast.LENGTH_LONG).show();
			}
		}
	}

}
