/*
 * Shows the saved store in a navigation fragment. onCreate injects the preferences; onCreateView
 * hides the details, shows progress and starts LoadMyStoreTask, which runs findMyStore off the
 * main thread and, on the main thread, falls back to storeFromLocalDb before filling the layout.
 * The loaded record is kept in store and the chosen number in phoneNumber, so onClick ignores taps
 * until loading ends and onRequestPermissionsResult can dial the number picked before the
 * permission prompt.
 */
package com.ixvito.mobile.android.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.aisle411.StoreDetailsUpdate;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.StoreDB;
import com.ixvito.mobile.android.di.DaggerGenericComponent;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.viewcontrollers.StoreLocatorDetailsActivity;

import javax.inject.Inject;

/**
 * "My Store" (menu row 11, the mystore deep link, the home tab's store details): the saved
 * store's address, hours and phones, with call and directions.
 */
public class StoreLocatorDetailsFragment extends NavigationItemFragment implements View.OnClickListener {

	/**
	 * Injected in onCreate and read by findMyStore on the task's thread.
	 */
	@Inject
	AppPreferences mAppPreferences;

	private View detailsLayout;
	private View progressView;
	private StoreList store;
	/**
	 * Kept across the permission prompt, since the grant arrives in a separate callback.
	 */
	private String phoneNumber;
	private LoadMyStoreTask loadMyStoreTask;
	/** Made here on the main thread: the helper is an Activity, which needs a looper to be made. */
	private final StoreDetailsUpdate storeDetailsUpdate = new StoreDetailsUpdate();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection happens here, before onCreateView starts the task that reads mAppPreferences.
		DaggerGenericComponent.builder()
				.appComponent(((LocalDb) getActivity().getApplication()).getAppComponent())
				.build().inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle savedInstanceState) {
		View view = inf.inflate(R.layout.fragment_store_locator_details, parent, false);
		currentFragment = 11;

		menuButton = (Button) view.findViewById(R.id.imgBanner_list);
		logoButton = (ImageView) view.findViewById(R.id.headerLogo);
		overlay = view.findViewById(R.id.navigation_item_overlay);
		shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);
		setMenuTouchListener();
		setOverlayTouchListener(overlay);
		setShoppingListBtnOnClickLstner("My Store");

		detailsLayout = view.findViewById(R.id.store_details_layout);
		progressView = view.findViewById(R.id.store_details_progress);
		view.findViewById(R.id.btnStoreDirections).setOnClickListener(this);
		view.findViewById(R.id.btnCallStore).setOnClickListener(this);
		view.findViewById(R.id.btnCallPharmacy).setOnClickListener(this);

		// INVISIBLE rather than GONE keeps the details' space in the layout while the progress
		// view shows.
		detailsLayout.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		loadMyStoreTask = new LoadMyStoreTask(getActivity().getApplicationContext());
		loadMyStoreTask.execute();
		return view;
	}

	@Override
	public void onDestroyView() {
		if (loadMyStoreTask != null) {
			// Cancelling keeps onPostExecute from running against a destroyed view.
			loadMyStoreTask.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Until the task finishes, store is null and every button does nothing.
		if (store == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnStoreDirections:
			FlurryTrackerHelper.onMyStoreTapEvent("Directions");
			StoreLocatorDetailsActivity.openDirections(getActivity(), store);
			break;
		case R.id.btnCallStore:
			FlurryTrackerHelper.onMyStoreTapEvent("Call Store");
			phoneNumber = store.getPhone();
			PermissionHandler.checkCallPermission(getActivity(), phoneNumber, this);
			break;
		case R.id.btnCallPharmacy:
			FlurryTrackerHelper.onMyStoreTapEvent("Call Pharmacy");
			phoneNumber = store.getPharmacyPhone();
			PermissionHandler.checkCallPermission(getActivity(), phoneNumber, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PermissionHandler.REQUEST_PHONE) {
			// Only a single granted result dials; a denial or an empty result, as when the prompt
			// is dismissed, shows the toast.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				PermissionHandler.call(getActivity(), phoneNumber);
			} else {
				Toast.makeText(getActivity(), "Phone permission was not granted", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The saved store, from the first of: the store chosen in this run, the downloaded store list
	 * (once one has been downloaded), the server. Null when none has it.
	 */
	StoreList findMyStore(Context context) {
		// The numeric id is turned into text to compare with the records' ids, which are trimmed
		// first, so 1234 matches " 1234 ".
		String myStoreId = String.valueOf(LocalDb.getStoreId());
		StoreList chosen = LocalDb.getMyStoreDetailsJson();
		if (chosen != null && chosen.getId() != null && myStoreId.equals(chosen.getId().trim())) {
			return chosen;
		}
		// A stored retrieval time above 0 marks that a store list has been downloaded; otherwise
		// the table is not searched.
		if (mAppPreferences.getLong(StoreLocatorServices.STORES_RETRIEVED_TIME) > 0) {
			StoreDB storeDb = new StoreDB(context);
			try {
				for (StoreList stored : storeDetailsUpdate.getAllStoresFromDB(storeDb)) {
					if (stored.getId() != null && myStoreId.equals(stored.getId().trim())) {
						return stored;
					}
				}
			} finally {
				// Closed in finally so the database is released on a match, on no match and on an
				// exception.
				storeDb.close();
			}
		}
		if (NetworkUtils.isConnectionAvailable(context)) {
			// A network call, made here because findMyStore runs on the task's background thread.
			return StoreLocatorServices.getMyStore();
		}
		return null;
	}

	/**
	 * What LocalDb keeps of the saved store (name, phone, hours, position), for when no full
	 * record can be had.
	 */
	private static StoreList storeFromLocalDb() {
		StoreList saved = new StoreList();
		// Address, city, state, zip code and pharmacy phone stay null here, so the pharmacy button
		// passes a null number.
		saved.setId(String.valueOf(LocalDb.getStoreId()));
		saved.setName(LocalDb.getMyStoreName());
		saved.setPhone(LocalDb.getMyStorePhone());
		saved.setHours(new String[] { LocalDb.getMyStoreHours() });
		saved.setLatitude(LocalDb.getStoreLat());
		saved.setLongitude(LocalDb.getStoreLng());
		return saved;
	}

	private class LoadMyStoreTask extends AsyncTask<Void, Void, StoreList> {

		private final Context context;

		LoadMyStoreTask(Context context) {
			this.context = context;
		}

		@Override
		protected StoreList doInBackground(Void... params) {
			try {
				// Any exception counts as "not found", which leads to the LocalDb fallback.
				return findMyStore(context);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(StoreList result) {
			if (getView() == null) {
				return;
			}
			// After loading, store is never null, which is what lets onClick go ahead.
			store = result != null ? result : storeFromLocalDb();
			StoreLocatorDetailsActivity.showStoreDetails(detailsLayout, store);
			progressView.setVisibility(View.GONE);
			detailsLayout.setVisibility(View.VISIBLE);
		}
	}
}
