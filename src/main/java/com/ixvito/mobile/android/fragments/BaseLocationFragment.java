/*
 * Fragment base that, on each resume, refreshes the locally stored store list in the background
 * once the last download is at least two days old. It can also start and stop location updates as
 * the fragment starts and stops. onResume builds the StoreDetailsUpdate converter before calling
 * refreshStores, because the background task reads that field. The download writes converted
 * stores into StoreDB and then prunes closed stores.
 */
package com.ixvito.mobile.android.fragments;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ixvito.mobile.android.aisle411.StoreDetailsUpdate;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.StoreDB;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.model.Stores;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.utils.LocationUtility;

import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class BaseLocationFragment extends Fragment{
	StoreDetailsUpdate storeDetailsUpdate ;
	/**
	 * Starts false and is private, so only an override of canRequestLocationUpdates changes what
	 * onStart and onStop do.
	 */
	private boolean canRequestLocationUpdates = false;

	@Override
	public void onStart()
	{
		super.onStart();
		if (canRequestLocationUpdates())
		{
			LocationUtility.requestUpdates();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// Must be assigned before refreshStores, since the background download converts stores
			// through this field; any exception here is logged and swallowed so the resume
			// continues.
			storeDetailsUpdate=new StoreDetailsUpdate();
			refreshStores();
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("DIG2","Exception : "+e.toString());
		}
	}

	private void refreshStores() {
		AppPreferences appPreferences = new AppPreferences(getActivity());
		long storesRetrievedTime = appPreferences.getLong("store_retrieved_time");
		boolean isStoresServiceCalled = appPreferences.getBoolean("stores_service_called");

		if (storesRetrievedTime > 0 && !isStoresServiceCalled) {
			long diff = System.currentTimeMillis() - storesRetrievedTime;
			// toDays truncates, so 47 hours gives 1 and no refresh, while 48 hours gives 2 and
			// starts a download; a zero timestamp or a set stores_service_called flag skips the
			// check entirely.
			long diffInDays = TimeUnit.MILLISECONDS.toDays(diff);
			if (diffInDays > 1) {
				if (getActivity() != null) {
					getStoresTask();
				}
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (canRequestLocationUpdates())
		{
			LocationUtility.cancelUpdates();
		}
	}

	public boolean canRequestLocationUpdates()
	{
		return canRequestLocationUpdates;
	}

	private void getStoresTask() {
		// Captured up front because getActivity can return null after the fragment detaches, while
		// the background thread still needs this context.
		final FragmentActivity activity = getActivity();
		if (NetworkUtils.isConnectionAvailable(activity)) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {
					Stores stores = StoreLocatorServices.getAllStores(activity, LocalDb.getLastKnownLocation());
					if (stores != null) {
						Vector<Message> aStoreList = storeDetailsUpdate.addStoresToMessage(stores.getStoreList());
						StoreDB storeDB = new StoreDB(activity);
						storeDB.addToRBD(aStoreList);
						Log.d("DIG2","stores downloaded in Base");
				        StoreLocatorServices.removeClosedStore(stores.getStoreList());
					}
					return null;
				}
			}.execute();
		}
	}
}
