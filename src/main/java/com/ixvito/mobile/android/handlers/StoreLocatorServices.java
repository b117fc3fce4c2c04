package com.ixvito.mobile.android.handlers;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.text.Html;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.handlers.engine.SaxEngine;
import com.ixvito.mobile.android.handlers.engine.SaxListener;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.model.Stores;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.utils.Logger;
import com.ixvito.mobile.android.utils.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public class StoreLocatorServices {

	private static final String TAG = "StoreLocatorServices";
	static boolean successFlag = false;
	static boolean parsingFlag = false;
	static boolean connectionFlag = false;

	public static List<Message> msg = null;
	public static boolean changedStoreFlag = false;
	public static final String STORES_RETRIEVED_TIME = "store_retrieved_time";
	public static final String STORES_SERVICE_CALLED = "stores_service_called";

	private StoreLocatorServices(){
		// empty private constructor
	}

	/**
	 * gets the store id details of the store for which store id needs to be set
	 * 
	 * @param handler
	 *            not used
	 * @param params
	 *            parameters containing store id
	 */
	public static void setStoreIdDetails(final Handler handler, final String... params) {
		// params[0] is required and is read here on the caller's thread, so an empty params array
		// throws before any thread starts.
		Log.v(TAG, params[0]);

		// The lookup and the LocalDb writes run on a new thread, so this method returns before the
		// store details are saved.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// msg is shared static state, so each call overwrites the result of the
					// previous one.
					final List<Message> msg = SaxEngine.INSTANCE.parse(params[0],
							R.string.url_store_by_id, mListener);
					StoreLocatorServices.msg = msg;
					if (msg != null) {
						// A missing or non-numeric id, or an empty list, throws here and is caught
						// below. Writes made before the failure stay in LocalDb.
						LocalDb.setStoreId(Integer.parseInt(msg.get(0)
								.getString("id")));

						Utils.addLogToFlurry("StoreLocService",
								"setStoreIdDetails", "Parsing",
								Integer.parseInt(msg.get(0).getString("id")));
						String storeName = msg.get(0).getString("name");
						if (storeName.contains("(") && storeName.endsWith(")")) {
							// Keeps the text before the first "(", so "Main St (Downtown)" becomes
							// "Main St " with its trailing space.
							storeName = storeName.split("\\(")[0];
						}

						// Manually parse the store name if its from 'Mackenthun's'
						if (storeName.contains("Mackenthun")) {
							storeName = Utils.mackenthunsStoreNameParser(storeName);
						}

						LocalDb.setMyStoreName(storeName);
						LocalDb.setValStoreLat(msg.get(0).getString("lat"));
						LocalDb.setValStoreLng(msg.get(0).getString("lon"));
                        LocalDb.setMyStorePhone(msg.get(0).getString("phone"));
                        LocalDb.setMyStoreHours(msg.get(0).getString("groceryHours"));
					}
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}

		}).start();
	}

	/**
	 * SaxEngine listens to response from the server and returns success or
	 * failure status
	 */
	static SaxListener mListener = new SaxListener() {

		@Override
		public void parsingSuccess(List<Message> list) {
			successFlag = true;

		}

		@Override
		public void parsingError(String error) {
			parsingFlag = true;
		}

		@Override
		public void connectionError(String error) {
			connectionFlag = true;
		}
	};

	/**
	 * Gets user's mystore
	 * */
	public static StoreList getMyStore() {
		// LocalDb.getStoreId() may be -1 when no store is selected. It is put into the path as is.
		String url = IxvitoConstants.url + "/rest/store/"
				+ LocalDb.getStoreId();

		String gsonString = null;

		StoreList storeDetails = null;
		try {		
			Response response = ConnectionHelper.executeHttpGetResp(url);

			// Any status other than 200 leaves gsonString null, so the method returns null. It
			// also returns null on any exception.
			if (response.code() == 200) {
				gsonString = response.body().string();
			}
			response.close();

			if (gsonString != null) {
				Gson gson = new Gson();
				storeDetails = gson.fromJson(gsonString, StoreList.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return storeDetails;
	}

	/**
	 * Gets the stores near the given location
	 */
	public static Stores getAllStores(Activity activity, Location currentLocation) {
		Stores stores = null;
		String responseString = null;

		// The locator string is a format that takes latitude, then longitude. The server base url
		// is prefixed only after formatting.
		String storeLocatorUrl = activity.getResources().getString(R.string.url_rest_store_locator) + "&bannerid=" + activity.getResources().getString(R.string.banner_no);

		if (LocalDb.isValidLocation(currentLocation)) // if the current location is valid
			storeLocatorUrl = IxvitoConstants.url  + String.format(storeLocatorUrl, "" + currentLocation.getLatitude(), "" + currentLocation.getLongitude());
		else // otherwise use fixed default coordinates
			storeLocatorUrl = IxvitoConstants.url  + String.format(storeLocatorUrl, "39.8282", "-98.5795");

		try {
			// check for network connectivity
			if (NetworkUtils.isConnectionAvailable(activity)) {

				AppPreferences appPreferences = new AppPreferences(activity);
				// This flag stays true if the call fails or returns a non-200 status. It is
				// cleared only after a successful parse below.
				appPreferences.putBoolean(STORES_SERVICE_CALLED, true);

				Response response = ConnectionHelper.executeHttpGetResp(storeLocatorUrl);
				if (response.code() == 200) {
					// Html.fromHtml decodes HTML entities and drops markup before the text reaches
					// Gson.
					responseString = Html.fromHtml(response.body().string()).toString();
				}
				response.close();

				if (responseString != null) {
					// parse and create as list of stores
					Gson gson = new Gson();
					// A reply that is not the stores' JSON is caught below and returns null.
					stores = gson.fromJson(responseString, Stores.class);

					appPreferences.putLong(STORES_RETRIEVED_TIME, System.currentTimeMillis());
					appPreferences.putBoolean(STORES_SERVICE_CALLED, false);
				}
			}
		} catch (IOException | JsonSyntaxException e) {
			e.printStackTrace();
		}

		return stores;
	}

	public static void removeClosedStore(List<StoreList> stores) {
		// if we have a preffered store selected ensure it still exist
		// otherwise we'll have to reset 'my store'
		boolean storeAvailable = false;
		// -1 means no store is selected. The list is only read when a store is selected. An empty
		// list resets the selection.
		if (LocalDb.getStoreId() != -1) { // we have a selected store
			for (StoreList store : stores) {
				if (store.getId().equals(String.valueOf(LocalDb.getStoreId()))) {
					storeAvailable = true;
				}
			}

			// if not found then reset
			if (!storeAvailable) {
				LocalDb.setStoreId(-1);
			}

		}

	}

}
