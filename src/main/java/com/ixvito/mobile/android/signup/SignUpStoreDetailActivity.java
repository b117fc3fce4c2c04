/*
 * Shows the store picked on the previous search screen, pins every store from that search on a
 * map, and lets a logged-in user set the picked store as theirs. onCreate reads the shared search
 * list and the index from the intent, fills the name and address views, and asks for the map. Once
 * the map is ready, initializeMap centres it and plotMapMarkers adds the pins. The set button runs
 * SetMyStoreAsyncTask, which sends the store id through UpdateProfileWebService along with the
 * activity's handler. The reply code sent to that handler decides whether the store is saved to
 * LocalDb and the welcome screen opens, or the error dialog is shown.
 */
package com.ixvito.mobile.android.signup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.customviews.TouchableMapFragment;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.di.DaggerGenericComponent;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.handlers.engine.SaxListener;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.signup_signin.SignUpActivity;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdDetailsActivity;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpStoreDetailActivity extends FragmentActivity implements
		View.OnClickListener, DialogInterface.OnClickListener,
		GoogleMap.OnInfoWindowClickListener, SaxListener {

	private Button cancelBtn, submitStoreBtn;
	private TextView storeNameText, storeAddress1Text, storeAddress2Text,
			progressText;
	private ImageView imgBack, progressImg;
	/**
	 * Same list object as SignupSearchStoreActivity.storesListNew, taken at creation; pos indexes
	 * into it for every lookup, including those in the background task and the handler.
	 */
	private List<StoreList> storeList;
	private int pos;
	private GoogleMap map;
	/**
	 * Maps each marker id to the store it was drawn for; filled by plotMapMarkers.
	 */
	private HashMap<String, StoreList> mapMarkers = new HashMap<String, StoreList>();
	/**
	 * Scratch position: holds the last coordinates plotMapMarkers placed, or the selected store's
	 * once initializeMap centres on them.
	 */
	private LatLng CUB_FOODS = null;
	private String errorMessage = "", lowerCaseStoreGroupName;
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_ERROR = 2;
	private ProgressDialog pd;
	private List<Message> response;
	private AlertDialog.Builder builder;
	private SetMyStoreAsyncTask setMyStoreTask;
	private static final byte DIALOG_PROGRESS_DIALOG = 2;
	private static final byte DIALOG_ERROR_RESPONSE = 3;
	private String navigatedFrom, storeName, storeGroupID;
	/**
	 * Parsed coordinates of the selected store; plotMapMarkers compares each store against them
	 * with exact equality to choose the highlighted pin.
	 */
	private double lat, lon;
	/**
	 * Set to the selected store's position when its marker is added; initializeMap centres on it
	 * if it is already known.
	 */
	private LatLng myStore;
	/**
	 * Filled by injection in onCreate; the handler checks it for null before using it.
	 */
	@Inject
	AppPreferences mAppPreferences;

	@SuppressLint({ "NewApi", "DefaultLocale" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_store_detail);
		// Injection must run before anything uses mAppPreferences, and the application object has
		// to be a LocalDb for the cast to succeed.
		DaggerGenericComponent.builder()
				.appComponent(((LocalDb) getApplication()).getAppComponent())
				.build().inject(this);
		navigatedFrom = getIntent().getStringExtra("navigatedFrom");
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		submitStoreBtn = (Button) findViewById(R.id.btn_set_my_store);
		imgBack = (ImageView) findViewById(R.id.imageBack);

		storeNameText = (TextView) findViewById(R.id.textStoreName);
		storeAddress1Text = (TextView) findViewById(R.id.textAddress1);
		storeAddress2Text = (TextView) findViewById(R.id.textAddress2);

		progressImg = (ImageView) findViewById(R.id.progress_indicator);
		progressText = (TextView) findViewById(R.id.progress_indicator_text);

		final TouchableMapFragment mapFragment = (TouchableMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		// A missing position extra falls back to 0, the first store of the search list; an index
		// past the end of the list throws on the get calls below.
		pos = getIntent().getIntExtra("position", 0);
		storeList = SignupSearchStoreActivity.storesListNew;

		String street, cityState;
		street = storeList.get(pos).getAddress();
		cityState = storeList.get(pos).getCity();

		// Utils.toUpperCase is given a space separator, and its result replaces the raw street and
		// city text.
		String willShortWord = (Utils.toUpperCase(street, " "));
		street = willShortWord;
		willShortWord = (Utils.toUpperCase(cityState, " "));
		cityState = willShortWord;

		storeName = storeList.get(pos).getName();

		// Same rule plotMapMarkers applies to marker titles: only a name that contains "(" and
		// ends with ")" is cut, at its first "(".
		if (storeName.contains("(")
				&& storeName.endsWith(")")) {
			storeName = storeName
					.split("\\(")[0];
		}
		storeNameText.setText(storeName);
		storeAddress1Text.setText(street);
		// The second address line reads as "<city>, <state> <zip>".
		storeAddress2Text.setText(cityState + ","
				+ " " + storeList.get(pos).getState()
				+ " " + storeList.get(pos).getZipCode());

		String lati = storeList.get(pos).getLatitude();
		String longi = storeList.get(pos).getLongitude();
		// Double.parseDouble throws on a null or non-numeric coordinate, which would stop onCreate
		// before the map is requested.
		lat = Double.parseDouble(lati);
		lon = Double.parseDouble(longi);

		// The callback runs later, when the map is ready; until then map is null. initializeMap
		// runs there before any marker exists, so myStore is still null and the camera uses lat
		// and lon.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;
				initializeMap();
				// Every store from the search gets a pin, the selected one included; the loop
				// reads the static list directly.
				for (StoreList message : SignupSearchStoreActivity.storesListNew) {
					String formatStoreName1 = message.getName();
					if (formatStoreName1
							.contains("(")
							&& formatStoreName1
									.endsWith(")"))

					{
						formatStoreName1 = formatStoreName1
								.split("\\(")[0];
					}
					plotMapMarkers(message);
				}
			}
		});
		submitStoreBtn.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/*
	 * Initialize the map
	 */
	private void initializeMap() {
		// The map listeners are set only when fine or coarse location is granted. Without either,
		// markers are still added and the camera is still centred on the selected store.
		if (ActivityCompat
				.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (map != null) {
				map.setMyLocationEnabled(true);
				map.setOnInfoWindowClickListener(this);
				map.getUiSettings().setMyLocationButtonEnabled(false);
				map.getUiSettings().setCompassEnabled(false);
				map.getUiSettings().setZoomControlsEnabled(false);
				if (myStore == null) {
					if (map != null) {
						CUB_FOODS = new LatLng(lat, lon);
						// Zoom level 10, centred on the selected store's coordinates.
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(
								CUB_FOODS, 10));
					}
				} else {
					if (map != null) {
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(
								myStore, 10));
					}
				}
			}
		} else if (map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(lat, lon), 10));
		}
	}

	private void plotMapMarkers(StoreList store) {
		String lati = store.getLatitude();
		String longi = store.getLongitude();
		// These locals shadow the lat and lon fields, which still hold the selected store's
		// coordinates for the comparison below.
		double lat = Double.parseDouble(lati);
		double lon = Double.parseDouble(longi);
		CUB_FOODS = new LatLng(lat, lon);
		Marker marker = null;
		String formatStoreName1 = store.getName();
		// A name ending in a bracket is cut at its first "(": "Eastgate (24 hr)" becomes "Eastgate ".
		if (formatStoreName1.contains("(")
				&& formatStoreName1.endsWith(")"))

		{
			formatStoreName1 = formatStoreName1
					.split("\\(")[0];
		}
		// Exact double equality picks the selected store: hue 120 (green) for it and hue 0 (red)
		// for the rest. Another store at identical coordinates would also be green and would
		// overwrite myStore.
		if (lat == this.lat && lon == this.lon) {
			if (map != null) {
				marker = map.addMarker(new MarkerOptions().position(CUB_FOODS)
						.title(formatStoreName1)
						.icon(BitmapDescriptorFactory.defaultMarker(120)));
				myStore = CUB_FOODS;
			}
		} else {
			if (map != null) {
				marker = map.addMarker(new MarkerOptions().position(CUB_FOODS)
						.title(formatStoreName1)
						.icon(BitmapDescriptorFactory.defaultMarker(0)));
			}
		}
		mapMarkers.put(marker.getId(), store);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {

		// Cancel returns to the screen named by navigatedFrom, compared ignoring case. The
		// constant-first equalsIgnoreCase calls tolerate a null extra, which falls through to the
		// last branch.
		case R.id.btn_cancel:
			if ("ShoppingList"
					.equalsIgnoreCase(navigatedFrom)) {
				Intent intent = new Intent(this, LocusActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if( navigatedFrom!=null && navigatedFrom.equalsIgnoreCase("Coupons")) {
				Intent intent = new Intent(this, LocusActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// loadFragment tells LocusActivity which section to open: 2 here for Coupons, 3
				// for Rewards.
				intent.putExtra("loadFragment", 2);
				startActivity(intent);
			}else if ("weeklyad"
					.equalsIgnoreCase(navigatedFrom)) {
				Intent intent = new Intent(this, WeeklyAdActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if ("weeklyaddetails"
					.equalsIgnoreCase(navigatedFrom)) {
				Intent intent = new Intent(this, WeeklyAdDetailsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else if( navigatedFrom!=null && navigatedFrom.equalsIgnoreCase("Rewards")) {
				Intent intent = new Intent(this, LocusActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("loadFragment", 3);
				startActivity(intent);
			}else {
				// The default route uses the application context and only the CLEAR_TOP flag.
				Intent intentHome = new Intent(getApplicationContext(),
						LocusActivity.class);
				intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentHome);
			}
			// The transition is set before finish so the push-down animation plays on leaving.
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			finish();
			break;

		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		case R.id.btn_set_my_store:
			// A tap by a logged-out user does nothing. The static newAccountCreated flag is raised
			// before the request, so it stays set even when the update fails.
			if (LocalDb.isLoggedIn()) {
			SignUpActivity.newAccountCreated = true;
			setMyStoreTask = new SetMyStoreAsyncTask();
			setMyStoreTask.execute();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_PROGRESS_DIALOG:
			pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.pleaseWait));
			pd.setIndeterminate(true);
			// With cancelable off, the back key cannot dismiss this dialog, so the listener that
			// stops setMyStoreTask runs only if cancel is called from code.
			pd.setCancelable(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (setMyStoreTask != null) {
						setMyStoreTask.cancel(true);
					}
				}
			});

			return pd;
		case DIALOG_ERROR_RESPONSE: {

			builder.setCancelable(false);
			// Prefers the fault text stored in LocalDb; a null or blank value falls back to a
			// fixed message.
			if (LocalDb.getFaultMsg() != null
					&& LocalDb.getFaultMsg().trim().length() != 0) {
				builder.setMessage("" + LocalDb.getFaultMsg());
			} else {
				builder.setMessage("Internal Server Error");
			}
			// The OK button's listener is the empty onClick below, so pressing it only dismisses
			// the dialog.
			builder.setPositiveButton(getResources().getString(R.string.ok),
					this);
			return builder.create();

		}

		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * Runs the update off the main thread; the outcome returns only through handler, so
	 * onPostExecute has no work.
	 */
	private class SetMyStoreAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread, so it can show the loader and hide the button.
			animateProgressLoader();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String storeId=storeList.get(pos).getId();
			try {

				// The request body is {"updateParameters":{"storeId":<id>}}. A JSONException only
				// prints, leaving the objects partly filled.
				JSONObject obj = new JSONObject();
				JSONObject updateParameters = new JSONObject();
				try {
					obj.put("storeId", storeId);
					updateParameters.put("updateParameters", obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Any exception here is printed and reported to the handler as code 47.
				UpdateProfileWebService.requestUpdate(handler,
						getApplicationContext(), LocalDb.getCardNumber(),
						updateParameters);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(47);
			}

			return null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 100:
				StoreList myStore = storeList.get(pos);
				// The store id must be numeric: Integer.parseInt throws on anything else, and then
				// none of the LocalDb values below are saved.
				LocalDb.setStoreId(Integer.parseInt(myStore.getId()));
				Utils.addLogToFlurry("SignupStoreDetailsAct", "handler", "ACCOUNT_UPDATED", Integer.parseInt(myStore.getId()));
				LocalDb.setMyStoreName(myStore.getName());
				LocalDb.setMyStorePhone(myStore.getPhone());
				LocalDb.setValStoreLat(myStore.getLatitude());
				LocalDb.setValStoreLng(myStore.getLongitude());
				LocalDb.setMyStoreDetailsJson(myStore);
				if (mAppPreferences != null) {
					mAppPreferences.putBoolean("refreshCoupons", true);
				}
				launchWelcomeScreen();
				FlurryTrackerHelper.onStoreSelect("Set My Store",
						"Sign Up",
						"Success");
				break;

			// Code 47 and the server's fault codes show the error dialog and log a failure event.
			case 301: case 952: case 954:
			case 47:
				// Restores the button that animateProgressLoader hid, so the user can try again.
				progressImg.setVisibility(View.INVISIBLE);
				progressText.setVisibility(View.INVISIBLE);
				submitStoreBtn.setVisibility(View.VISIBLE);
				showDialog(DIALOG_ERROR_RESPONSE);
				FlurryTrackerHelper.onStoreSelect("Set My Store",
						"Sign Up",
						"Failure");
				break;

			case 111:

				// update store group name and ID in static context
				LocalDb.setStoreGroupName(lowerCaseStoreGroupName);
				LocalDb.setStoreGroupId(storeGroupID);
				break;
			default:
				break;
			}
		}
	};

	private void animateProgressLoader() {
		progressImg.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		submitStoreBtn.setVisibility(View.INVISIBLE);

		// Five frames lasting 100, 200, 300, 400 and 500 ms make a 1500 ms cycle, which repeats
		// because one-shot is off.
		AnimationDrawable animation = new AnimationDrawable();
		BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_1);
		BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_4);
		BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_5);
		BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_7);
		BitmapDrawable frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_8);
		animation.addFrame(frame1, 100);
		animation.addFrame(frame2, 200);
		animation.addFrame(frame3, 300);
		animation.addFrame(frame4, 400);
		animation.addFrame(frame5, 500);
		animation.setOneShot(false);

		// The animation is set as the view's background, not its image, and starts at once.
		progressImg.setBackgroundDrawable(animation);
		animation.start();

	}

	private void launchWelcomeScreen() {
		progressImg.setVisibility(View.INVISIBLE);
		progressText.setVisibility(View.INVISIBLE);
		submitStoreBtn.setVisibility(View.VISIBLE);

		Intent i;
		// The rewards screen opens only when the banner supports loyalty cards and the preference
		// is YES or GETONE in any case; otherwise the no-card welcome opens. A null preference
		// would throw here.
		if (LocalDb.isBannerSupportLoyaltyCard()) {
			if (LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("YES")
					|| LocalDb.getLoyaltyCardPreference().equalsIgnoreCase(
							"GETONE")) {
				i = new Intent(this, SignUpRewardsActivity.class);
			} else {
				i = new Intent(this, NoCardWelcomeActivity.class);
			}
		} else {
			i = new Intent(this, NoCardWelcomeActivity.class);
		}
		// navigatedFrom is passed on, and this activity stays on the stack behind the new screen.
		i.putExtra("navigatedFrom", navigatedFrom);
		startActivity(i);
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

	/**
	 * The SaxListener callbacks only store their argument in fields.
	 */
	@Override
	public void parsingSuccess(List<Message> messages) {
		response = messages;

	}

	@Override
	public void parsingError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public void connectionError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
