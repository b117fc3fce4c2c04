/*
 * Sends profile changes for a card number to the server and, on success, refreshes the locally
 * stored profile from the response. requestUpdate posts a JSON body on a background thread with a
 * token built from the user name and password already in LocalDb. A 200 response is parsed and
 * passed to processAccountData, which writes the profile through setUpUserProfile and sends 100.
 * Non-200 responses go to processFaultCodeData, which maps the server's fault code to a message
 * number, and connection or parse failures send 47. updatePrivacyTermsVerNo uses requestUpdate to
 * submit the accepted policy and terms versions.
 */
package com.ixvito.mobile.android.newaccountservices;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.businessobjects.FaultCodePojo;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.pojos.Profile;
import com.ixvito.mobile.android.utils.Base64;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileWebService extends LoginWebService
{
	/**
	 * Starts from BANNER_ID. requestUpdate replaces a 0 with IxvitoConstants.getBannerId(), and
	 * because the field is static the replacement is kept for later calls.
	 */
	static int  bannerId = IxvitoConstants.BANNER_ID;
	private static String TAG = UpdateProfileWebService.class.getSimpleName();
	/**
	 * requestUpdate resets this to 0 before each request, and setUpUserProfile copies the loyalty
	 * card number and flags only while it is 0.
	 */
	private static int fromMenu;
	
	public static void requestUpdate(final Handler handler, final Context context,final String cardnumber, final JSONObject obj) {
		
		final String url;

		String loyaltyCardUpdatePath = context.getResources().getString(R.string.new_update_profile_path);
		
		if(bannerId == 0)
		{
			bannerId  = IxvitoConstants.getBannerId();
		}
		// For example, card "123" and banner 5 give base + path + "123/5".
		url = IxvitoConstants.url + loyaltyCardUpdatePath + cardnumber+"/" + bannerId;

		Log.e(TAG, "requestUpdate for: " + LocalDb.getUserName());
		
		// Needs a user name and password already saved in LocalDb, as SignUpWebService does on a
		// successful sign-up.
		String encodeString = LocalDb.getUserName() + ":" + LocalDb.getPassword();
		final String authToken = Base64.encode((encodeString).getBytes());
		Log.e(TAG, " "+url);
		Log.e(TAG, " "+obj.toString());
		
		fromMenu = 0;
		new Thread(new Runnable() {
			
			public void run() {

				try {
					Response resp = ConnectionHelper.executeHttpsPostAuth(url,authToken,obj.toString());
					if (resp.code() == 200) {
						JSONObject jsonResponse = new JSONObject(resp.body().string());
						Log.e(TAG,jsonResponse.toString());
						processAccountData(handler, jsonResponse);
					}else{
						 // Each use of the handler is guarded, so a null handler lets the update
						 // run without reporting back.
						 if (handler != null) {
								try {
									processFaultCodeData(handler, resp);
								} catch (Exception e) {
									handler.sendEmptyMessage(47);
									e.printStackTrace();
								}
						}
					}
				} catch (IOException | JSONException e) {
					e.printStackTrace();
					if (handler != null) {
						handler.sendEmptyMessage(47);
					}
				}
			}
		}).start();
	}
	
	protected static void processAccountData(Handler handler, JSONObject resp) {
		
		Profile profilePojo = null;
		profilePojo = getProfileData(resp);
		LocalDb.setLoginTime(System.currentTimeMillis());

		if (profilePojo != null) {
			
			// An exception partway through setUpUserProfile is only logged, so fields written
			// before it stay saved and 100 is still sent.
			try {
				setUpUserProfile(profilePojo);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			if(handler!=null){
				handler.sendEmptyMessage(100);
			}
		}
		else {
			if(handler!=null){
				handler.sendEmptyMessage(47);
			}
		}
	}

	private static void setUpUserProfile(Profile profilePojo) {
		FlurryAgent.onEvent("Sign in");
	    LocalDb.setShoppingListSyncTime(0L);
	    LocalDb.setEmailId(profilePojo.getEmailAddress());
	    LocalDb.setFirstName(profilePojo.getFirstName());
	    LocalDb.setLastName(profilePojo.getLastName());
		
		LocalDb.setCardLessId(profilePojo.getCardLessId());
		LocalDb.setaddress(profilePojo.getStreetAddress());
		LocalDb.setCity(profilePojo.getCity());
		LocalDb.setState(profilePojo.getState());
		LocalDb.setZipcode(profilePojo.getZipCode());
		LocalDb.setMobilePhone(profilePojo.getMobilePhone());
		LocalDb.setLoyaltyCardPreference(profilePojo.getLoyaltyCardPreferenceEnum());
		LocalDb.setCustomerAccountId(profilePojo.getCustomerAccountId());
		
		if (fromMenu == 0) {
			if (profilePojo.getLoyaltyCardNumber() != null &&
					profilePojo.getLoyaltyCardNumber().length() > 0) {
				LocalDb.setCardNumber(profilePojo.getLoyaltyCardNumber());
				LocalDb.setRewardCardPresent(true);
				LocalDb.amIHavingLoyalty(true);
				LocalDb.setLoyaltyBarcode(profilePojo.getLoyaltyCardNumber());
			}
		}
		
		// These steps run on every update, unlike the loyalty fields above. If getCardType or any
		// accept flag is null, the exception ends the method at that point.
		LocalDb.setAssociateUser(profilePojo.getCardType().toLowerCase().contains("associate"));
		LocalDb.seteCouponCacheTime(0L);
		LocalDb.setValOptedAlert(false);
		LocalDb.setLogin(true);
		getAndSetStoreInformation(profilePojo);
		LocalDb.setEmailSubscribe(profilePojo.getAcceptEmail().equalsIgnoreCase("Y") ? true : false);
		LocalDb.setAcceptEmailSubscribe(profilePojo.getAcceptMail().equalsIgnoreCase("Y") ? true : false);
		LocalDb.setAcceptSMS(profilePojo.getAcceptSms().equalsIgnoreCase("Y") ? true : false);
	}
	
	/**
	 * Reads the body as one string and parses it with Gson; if reading fails, 47 is sent and
	 * nothing further happens.
	 */
	private static void processFaultCodeData(Handler handler, Response resp) {
		String responseString = null;
		try {
			responseString = resp.body().string();
		} catch (IOException e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendEmptyMessage(47);
			}
		}

		if (responseString != null) {
			Gson gson = new Gson();

			Log.e(TAG, "FaultStringBuilder: " + responseString);

			FaultCodePojo faultCodeObj = gson.fromJson(responseString, FaultCodePojo.class);

			if (faultCodeObj != null) {
				if (faultCodeObj.getFaultCode() != null) {
					LocalDb.setFaultCode(faultCodeObj.getFaultCode());
				}
				if (faultCodeObj.getFaultMsg() != null) {
					LocalDb.setFaultMsg(faultCodeObj.getFaultMsg());
				}

				if (handler != null) {
					String FAULT_CODE = faultCodeObj.getFaultCode();
					String FAULT_MSG = faultCodeObj.getFaultMsg();
					Log.e(TAG, "FAULT_CODE: " + FAULT_CODE);
					Log.e(TAG, "FAULT_MSG: " + FAULT_MSG);
					if (FAULT_CODE != null) {
						// "952" and "955" both send 952, and "954" sends 954. Any other code sends
						// 301 with the server's message stored in the bundle under "faultMsg", so
						// "960" with message m gives what 301 and faultMsg m.
						switch (FAULT_CODE) {
						case "952":
						case "955":
							handler.sendEmptyMessage(952);
							break;
						case "954":
							handler.sendEmptyMessage(954);
							break;
						default:
							final Message message = handler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("faultMsg", FAULT_MSG);
							message.setData(bundle);
							message.what = 301;
							handler.sendMessage(message);
							break;
						}
					} else {
						handler.sendEmptyMessage(47);
					}
				}

			} else if (handler != null) {
				handler.sendEmptyMessage(47);
			}
		}
	}
	
	/**
	 * Wraps the accepted privacy and terms versions inside an "updateParameters" object, adding
	 * the stored names and email for Facebook users, and submits it for the stored card number. If
	 * building the JSON fails, terms are marked unverified and no request is made.
	 */
	public static void updatePrivacyTermsVerNo(final Context context, final Handler handler) {
		try {
			final JSONObject obj = new JSONObject();
			final JSONObject updateParameters = new JSONObject();
			obj.put("privacyPolicyVersionAccepted", LocalDb.getPrivacyPolicyVerNoFromAdminConsole());
			obj.put("termsOfUseVersionAccepted", LocalDb.getTermsOfUseVerNoFromAdminConsole());
			if (LocalDb.isFacebookUser()) {
				obj.put("firstName", LocalDb.getFirstName());
				obj.put("lastName", LocalDb.getLastName());
				obj.put("emailAddress", LocalDb.getEmailId());
			}
			updateParameters.put("updateParameters", obj);
			requestUpdate(handler, context, LocalDb.getCardNumber(), updateParameters);
		} catch (JSONException e) {
			LocalDb.setTermsVerified(false);
			
		}
	}
}
