/*
 * Registers this device for push notifications or updates an existing registration on the backend,
 * running off the main thread as an AsyncTask. The Operation passed to the constructor selects
 * both the request and what is saved. REGISTER obtains a GCM token and POSTs; every other
 * operation PUTs with the stored device id. On a 200 response, the fields this operation cares
 * about are copied from data.Registration into LocalDb. Whatever the result, PushService is
 * stopped afterward.
 */
package com.ixvito.mobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.utils.Utils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRegistration extends AsyncTask<String, Void, String> {
	GoogleCloudMessaging gcm;
	/**
	 * Registration endpoint on the configured server, used for both POST and PUT.
	 */
	String url = IxvitoConstants.url + "/rest/pushnotification/register";
	Response resp = null;
	private String active_string = "ACTIVE";
	private String gcm_project_number = "YOUR_GCM_SENDER_ID";
	private String pushStatus = active_string;
	private String registrationId;
	private static final String TAG = "PUSH";
	Context mContext;

	public PushRegistration(Context context, Operation operation) {
		mContext = context;
		mOperation = operation;
	}

	public static enum Operation {
		REGISTER, UPDATE_STORE_ID, UPDATE_LOGIN_ID, UPDATE_PUSH_STATUS, UPDATE_DEVICE_OS_VERSION
	};

	Operation mOperation;

	@Override
	protected String doInBackground(String... params) {
		try {
			if (mOperation.equals(Operation.REGISTER)) {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(mContext);
				}
				// registrationId must be set before getPushData runs, because the REGISTER payload
				// sends it as pushToken.
				registrationId = gcm.register(gcm_project_number);
				Log.d("DIG", "regId received");
				resp = ConnectionHelper.executeHttpsPostPushAuth(url, null,
						getPushData());
			} else {
				resp = ConnectionHelper.executeHttpsPutPushAuth(url,
						getPushData());
			}
			int statusCode = resp.code();
			Log.v(TAG, "Status Code =" + statusCode);

			// 401 and 500 responses are not parsed as JSON; ConnectionHelper.processStatusCode
			// handles them instead.
			if (statusCode != 401 && statusCode != 500) {

				String data = resp.body().string();
				JSONObject json = new JSONObject(data);
				Log.i("Dev-Push", "GCM result : " + data);

				// Any other non-200 code, for example 404, has its JSON body passed on as fault
				// data.
				if (statusCode == 200) {
					if (mOperation.equals(Operation.REGISTER)) {
						// REGISTER saves the device id, OS version, push status and the token
						// obtained above, so later PUTs can send deviceId.
						int deviceId = json.getJSONObject("data")
								.getJSONObject("Registration")
								.getInt("deviceId");
						String deviceOS = json.getJSONObject("data")
								.getJSONObject("Registration")
								.getString("deviceOsVersion");
						String notificationEnabled = json.getJSONObject("data")
								.getJSONObject("Registration")
								.getString("pushStatus");
						LocalDb.setNotificationsEnabled(notificationEnabled);
						LocalDb.setDeviceOSVersion(deviceOS);
						LocalDb.setGCMregistrationID(registrationId);
						LocalDb.setGCMdeviceID(deviceId);
					} else if (mOperation.equals(Operation.UPDATE_PUSH_STATUS)) {
						String notificationEnabled = json.getJSONObject("data")
								.getJSONObject("Registration")
								.getString("pushStatus");
						LocalDb.setNotificationsEnabled(notificationEnabled);
					} else if (mOperation
							.equals(Operation.UPDATE_DEVICE_OS_VERSION)) {
						String deviceOS = json.getJSONObject("data")
								.getJSONObject("Registration")
								.getString("deviceOsVersion");
						LocalDb.setDeviceOSVersion(deviceOS);
					}
				} else {
					ConnectionHelper.processFaultCodeData(json.toString());
					Log.v(TAG, "Resource not found");
				}

			} else {
				ConnectionHelper.processStatusCode(resp);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In the finally block, so PushService is stopped on success and on every exception.
			Intent mIntent = new Intent(mContext, PushService.class);
			mContext.stopService(mIntent);
		}

		return null;
	}

	public String getPushData() {
		JSONObject push = new JSONObject();
		try {
			// check for status
			String pushStatus;
			// Push status reflects whether the user has the app's notifications turned on in
			// system settings at the time of the call.
			if (NotificationManagerCompat.from(mContext).areNotificationsEnabled())
				pushStatus = "ACTIVE";
			else
				pushStatus = "INACTIVE";

			push.put("appId", mContext.getResources().getString(R.string.app_id_push));

			push.put("bannerId", IxvitoConstants.getBannerId());
			push.put("deviceModel", Utils.getDeviceName());
			push.put("deviceOsVersion", Build.VERSION.RELEASE);
			push.put("devicePlatform", "ANDROID");
			push.put("devicePushService", "GCM");
			push.put("deviceStatus", "ACTIVE");
			push.put("pushStatus", pushStatus);
			// storeId is left out of the payload when no store is set (-1).
			if (LocalDb.getStoreId() != -1) {
				push.put("storeId", LocalDb.getStoreId());
			}
			// A new registration identifies itself by token; updates identify themselves by the
			// saved deviceId and, when the user is logged in, add a customer block with login id
			// and loyalty barcode.
			if (mOperation.equals(Operation.REGISTER)) {
				push.put("pushToken", registrationId);
			} else {
				push.put("deviceId", LocalDb.getGCMdeviceID());
				if (LocalDb.isLoggedIn()) {
					JSONObject customer = new JSONObject();
					customer.put("loginId", LocalDb.getUserName());
					customer.put("loyaltyCardNumber",
							LocalDb.getLoyaltyBarcode());
					push.put("customer", customer);
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// On a JSONException the object keeps whatever keys were put before the failure, and that
		// partial JSON is returned.
		return push.toString();
	}
}
