package com.ixvito.mobile.android.viewcontrollers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.di.AppComponent;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.push.PushRegistration;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.inject.Provider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store's details: address, store and pharmacy hours and phones, directions, and "make this
 * my store". The store comes either as a StoreList under "storeDetails" (store locator list and
 * map) or as a serialized store-by-id Message under Message's class name (pharmacy pick-up).
 */
public class StoreLocatorDetailsActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Menu index of My Store: a store made "my store" from a search opened by My Store returns
	 * there.
	 */
	private static final int MY_STORE_FRAGMENT = 11;

	AppPreferences mAppPreferences;

	private StoreList store;
	private int fromFragment;
	private String phoneNumber;
	private View makeMyStoreButton;
	private View myStoreText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AppComponent appComponent = ((LocalDb) getApplication()).getAppComponent();
		StoreLocatorDetailsActivity_MembersInjector.create(new Provider<AppPreferences>() {
			@Override
			public AppPreferences get() {
				return appComponent.appPreferences();
			}
		}).injectMembers(this);
		setContentView(R.layout.activity_store_locator_details);

		store = readStore(getIntent());
		fromFragment = getIntent().getIntExtra("fromFragment", -1);
		// Nothing to show without a store.
		if (store == null) {
			finish();
			return;
		}

		showStoreDetails(findViewById(R.id.store_details_layout), store);

		makeMyStoreButton = findViewById(R.id.btnMakeMyStore);
		myStoreText = findViewById(R.id.txtThisIsMyStore);
		findViewById(R.id.up_action).setOnClickListener(this);
		findViewById(R.id.btnStoreDirections).setOnClickListener(this);
		findViewById(R.id.btnCallStore).setOnClickListener(this);
		findViewById(R.id.btnCallPharmacy).setOnClickListener(this);
		makeMyStoreButton.setOnClickListener(this);

		showMyStoreState(getIntent().getBooleanExtra("myStore", false) || isMyStore(store));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_action:
			finish();
			break;
		case R.id.btnStoreDirections:
			FlurryTrackerHelper.onMyStoreTapEvent("Directions");
			openDirections(this, store);
			break;
		case R.id.btnCallStore:
			FlurryTrackerHelper.onMyStoreTapEvent("Call Store");
			phoneNumber = store.getPhone();
			PermissionHandler.checkCallPermission(this, phoneNumber);
			break;
		case R.id.btnCallPharmacy:
			FlurryTrackerHelper.onMyStoreTapEvent("Call Pharmacy");
			phoneNumber = store.getPharmacyPhone();
			PermissionHandler.checkCallPermission(this, phoneNumber);
			break;
		case R.id.btnMakeMyStore:
			makeMyStore();
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the store as my store the way the store picker does, then tells the server (signed in
	 * only) and the push registration (registered devices only).
	 */
	private void makeMyStore() {
		int storeId;
		try {
			storeId = Integer.parseInt(store.getId().trim());
		} catch (NumberFormatException | NullPointerException e) {
			return;
		}
		// setMyStoreDetailsJson stores the raw name, so the display name is set after it.
		LocalDb.setMyStoreDetailsJson(store);
		LocalDb.setStoreId(storeId);
		Utils.addLogToFlurry("StoreLocatorDetailsAct", "makeMyStore", "setStoreId", storeId);
		LocalDb.setMyStoreName(displayName(store.getName()));
		LocalDb.setMyStorePhone(store.getPhone());
		LocalDb.setMyStoreHours(firstLine(store.getHours()));
		LocalDb.setValStoreLat(store.getLatitude());
		LocalDb.setValStoreLng(store.getLongitude());
		// Coupons depend on the store, so the next coupon screen downloads them again.
		mAppPreferences.putBoolean("refreshCoupons", true);

		if (LocalDb.isLoggedIn()) {
			JSONObject obj = new JSONObject();
			JSONObject updateParameters = new JSONObject();
			try {
				obj.put("storeId", store.getId().trim());
				updateParameters.put("updateParameters", obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpdateProfileWebService.requestUpdate(handler, getApplicationContext(),
					LocalDb.getCardNumber(), updateParameters);
		} else {
			FlurryTrackerHelper.onStoreSelect("Set My Store", "Store Details", "Success");
		}
		if (!TextUtils.isEmpty(LocalDb.getGCMregistrationID())) {
			new PushRegistration(this, PushRegistration.Operation.UPDATE_STORE_ID).execute();
		}

		showMyStoreState(true);
		Toast.makeText(this, R.string.store_details_store_set, Toast.LENGTH_SHORT).show();

		if (fromFragment == MY_STORE_FRAGMENT) {
			Intent intent = new Intent(this, LocusActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("loadFragment", MY_STORE_FRAGMENT);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The profile update answers 100 on success; any other code is a failure whose message
	 * UpdateProfileWebService left in LocalDb.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100) {
				FlurryTrackerHelper.onStoreSelect("Set My Store", "Store Details", "Success");
			} else {
				FlurryTrackerHelper.onStoreSelect("Set My Store", "Store Details", "Failure");
				if (!isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(StoreLocatorDetailsActivity.this);
					String faultMsg = LocalDb.getFaultMsg();
					builder.setMessage(faultMsg != null && faultMsg.trim().length() > 0 ? faultMsg : "Internal Server Error");
					builder.setNeutralButton(R.string.ok, null);
					builder.show();
				}
			}
		}
	};

	private void showMyStoreState(boolean isMyStore) {
		makeMyStoreButton.setVisibility(isMyStore ? View.GONE : View.VISIBLE);
		myStoreText.setVisibility(isMyStore ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PermissionHandler.REQUEST_PHONE) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				PermissionHandler.call(this, phoneNumber);
			} else {
				Toast.makeText(this, "Phone permission was not granted", Toast.LENGTH_LONG).show();
			}
		}
	}

	private static boolean isMyStore(StoreList store) {
		return store.getId() != null && store.getId().trim().equals(String.valueOf(LocalDb.getStoreId()));
	}

	/**
	 * The locator passes a StoreList; the pharmacy screens pass the store-by-id Message as bytes.
	 */
	static StoreList readStore(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return null;
		}
		Object storeDetails = extras.get("storeDetails");
		if (storeDetails instanceof StoreList) {
			return (StoreList) storeDetails;
		}
		byte[] bytes = extras.getByteArray(Message.class.getName());
		if (bytes != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
				Object message = in.readObject();
				in.close();
				if (message instanceof Message) {
					return storeFromMessage((Message) message);
				}
			} catch (IOException | ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Maps the store-by-id record (address1, lat, lng or lon, groceryHours...) onto a StoreList.
	 * Repeated elements arrive joined with Message.SPLIT_CHAR and become one line each.
	 */
	static StoreList storeFromMessage(Message message) {
		StoreList store = new StoreList();
		store.setId(value(message, "id"));
		store.setName(value(message, "name"));
		store.setAddress(value(message, "address1"));
		store.setCity(value(message, "city"));
		store.setState(value(message, "state"));
		store.setZipCode(value(message, "zipCode"));
		store.setPhone(value(message, "phone"));
		store.setPharmacyPhone(value(message, "pharmacyPhone"));
		store.setLatitude(value(message, "lat"));
		String longitude = value(message, "lng");
		store.setLongitude(longitude.length() > 0 ? longitude : value(message, "lon"));
		store.setHours(value(message, "groceryHours").split(Message.SPLIT_CHAR));
		store.setPharmacyHours(value(message, "pharmacyHours").split(Message.SPLIT_CHAR));
		return store;
	}

	private static String value(Message message, String tag) {
		String value = message.getString(tag);
		return value == null || Message.INVALID_REQUEST.equals(value) ? "" : value;
	}

	/**
	 * Fills the details views that this screen and My Store (StoreLocatorDetailsFragment) share.
	 * Rows without a value are hidden.
	 */
	public static void showStoreDetails(View root, StoreList store) {
		((TextView) root.findViewById(R.id.txtStoreDetailsName)).setText(displayName(store.getName()));
		((TextView) root.findViewById(R.id.txtStoreDetailsAddress)).setText(addressText(store));
		showRow(root, R.id.layoutStoreHours, R.id.txtStoreDetailsHours, joinLines(store.getHours()));
		showRow(root, R.id.layoutStorePhone, R.id.txtStoreDetailsPhone, nonNull(store.getPhone()));
		showRow(root, R.id.layoutPharmacyHours, R.id.txtPharmacyDetailsHours, joinLines(store.getPharmacyHours()));
		showRow(root, R.id.layoutPharmacyPhone, R.id.txtPharmacyDetailsPhone, nonNull(store.getPharmacyPhone()));
		boolean located = !TextUtils.isEmpty(store.getLatitude()) && !TextUtils.isEmpty(store.getLongitude());
		root.findViewById(R.id.btnStoreDirections).setVisibility(located ? View.VISIBLE : View.GONE);
	}

	private static void showRow(View root, int rowId, int valueId, String value) {
		((TextView) root.findViewById(valueId)).setText(value);
		root.findViewById(rowId).setVisibility(value.length() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Drops a bracketed suffix, as the other store screens do: "Eastgate (24 hr)" becomes
	 * "Eastgate".
	 */
	public static String displayName(String name) {
		name = nonNull(name);
		if (name.contains("(") && name.endsWith(")")) {
			name = name.split("\\(")[0];
		}
		return name.trim();
	}

	static String addressText(StoreList store) {
		String street = Utils.toUpperCase(nonNull(store.getAddress()), " ");
		String city = Utils.toUpperCase(nonNull(store.getCity()), " ");
		String line2 = (city + ", " + nonNull(store.getState()) + " " + nonNull(store.getZipCode())).trim();
		if (line2.equals(",")) {
			line2 = "";
		}
		return (street + "\n" + line2).trim();
	}

	/**
	 * One trimmed line per entry. Blank entries and the text "null" (how the store table keeps a
	 * missing array) are left out.
	 */
	public static String joinLines(String[] lines) {
		StringBuilder text = new StringBuilder();
		if (lines != null) {
			for (String line : lines) {
				if (line != null && line.trim().length() > 0 && !"null".equals(line.trim())) {
					if (text.length() > 0) {
						text.append('\n');
					}
					text.append(line.trim());
				}
			}
		}
		return text.toString();
	}

	private static String firstLine(String[] lines) {
		String text = joinLines(lines);
		int end = text.indexOf('\n');
		return end < 0 ? text : text.substring(0, end);
	}

	private static String nonNull(String value) {
		return value == null ? "" : value.trim();
	}

	/**
	 * Opens the store in the maps app, which offers the directions, like the pharmacy pick-up
	 * screen does.
	 */
	public static void openDirections(Context context, StoreList store) {
		String geoCode = "geo:0,0?q=" + store.getLatitude() + "," + store.getLongitude();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoCode));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.store_details_no_maps, Toast.LENGTH_SHORT).show();
		}
	}
}
