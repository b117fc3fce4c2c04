/*
 * Creates an account on the server for an email and password under a given login type, copies the
 * returned profile into LocalDb and signals a Handler. requestCreateProfile posts a small JSON
 * body with a Base64 credential token on a background thread. On success it stores the password
 * and passes the parsed response to processAccountData; a returning Facebook login goes to
 * LoginWebService.processAccountData instead. processAccountData ends with 121 only when the
 * profile parses and carries a store id. A 400 gives 51, a 500 body is parsed for fault details,
 * and other failures give 47.
 */
package com.ixvito.mobile.android.newaccountservices;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.businessobjects.FaultCodePojo;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.pojos.LoginTypeEnum;
import com.ixvito.mobile.android.pojos.Profile;
import com.ixvito.mobile.android.utils.Base64;
import com.ixvito.mobile.android.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpWebService 
{
	private static int   mStatusCode;
	private static String TAG = SignUpWebService.class.getSimpleName();
	
	private static final int BAD_REQUEST 			= 400;
	private static final int UNEXPECTED 			= 500;
	
	private static LoginTypeEnum loginTypeEnum;
	
	
	public static void requestCreateProfile(final Handler handler, final Context context, final String userName, final String password, LoginTypeEnum loginType) {

		String signUpPath = context.getResources().getString(R.string.new_signup_path);

		// The login type's string form is appended directly as the last path segment.
		final String url = IxvitoConstants.url + signUpPath + loginType;
		Log.v(TAG, url);

		loginTypeEnum = loginType;
		
		// The token is the Base64 of the "userName:password" bytes, encoded with the platform
		// default charset by getBytes().
		String encodeString = userName + ":" + password;
		final String authToken = Base64.encode((encodeString).getBytes());
		
		// The body carries only the email address and banner id; the password is passed only
		// inside authToken.
		final JSONObject obj = new JSONObject();
		try {
			obj.put("emailAddress",userName);
			obj.put("bannerId",IxvitoConstants.BANNER_ID);
			Log.v(TAG, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new Thread(new Runnable() {
			Response resp = null;
			public void run() {
				try {
					resp = ConnectionHelper.executeHttpsPostAuth(url,authToken,obj.toString());
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
				
				if (resp != null) {
					int statusCode = resp.code();

					if (statusCode == 200) {

						// Stored before the body is parsed, so it is kept even when the later
						// profile handling sends 47.
						LocalDb.setPassword(password);
						
						JSONObject jsonResponse = convertResponseToJsonObj(resp);
						
						// The "newLogin" value "true", in any letter case, routes to this class's
						// sign-up handling; any other value routes to the login handling in
						// LoginWebService. A missing key throws JSONException and sends 47.
						if (loginType == LoginTypeEnum.FACEBOOK) {

							LocalDb.setIsFacebookUser(true);

							try {
								boolean accountIsNew = jsonResponse.getString("newLogin").equalsIgnoreCase("true") ? true : false;
								
								if (!accountIsNew) {
									Log.v(TAG, "Login Initiated");
									LoginWebService.processAccountData(handler, jsonResponse);
								}
								else {
									Log.v(TAG, "Signup initiated");
									processAccountData(handler, jsonResponse, context);
								}
							} catch (JSONException e) {
							
								e.printStackTrace();
								handler.sendEmptyMessage(47);
							}
						}
						else {
							// Clears the Facebook flag, which processAccountData reads back to
							// choose where the email and names come from.
							LocalDb.setIsFacebookUser(false);
							processAccountData(handler, jsonResponse, context);
						}
					}
					else if (statusCode == BAD_REQUEST) {
						handler.sendEmptyMessage(51);
					}
					else if (statusCode == UNEXPECTED) {
						processFaultCodeData(handler, resp);
					}
					/**
					 * Permanent redirects are reported as a connection error
					 */
					else if (statusCode == 308) {
						handler.sendEmptyMessage(47);
					}
					else {
						handler.sendEmptyMessage(47);
					}
				}
				else {
					handler.sendEmptyMessage(47);
				}
			}
		}).start();	
	}

	/**
	 * Reads the body once as a string and parses it, returning null instead of throwing when
	 * reading or parsing fails.
	 */
	public static JSONObject convertResponseToJsonObj(Response resp) {

		JSONObject jsonResponse = null;
		try {
			jsonResponse = new JSONObject(resp.body().string());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonResponse;
	}
	
	/**
	 * Builds a Profile through LoginWebService.getProfileData and copies its fields into LocalDb.
	 * The login time is recorded even when no profile is produced.
	 */
	protected static void processAccountData(Handler handler, JSONObject resp, Context context) {

		Profile profilePojo = null;
		profilePojo = LoginWebService.getProfileData(resp);
		LocalDb.setLoginTime(System.currentTimeMillis());

		if (profilePojo != null) {
			
			FlurryAgent.onEvent("Sign in");
			LocalDb.setUserName(profilePojo.getUserName());
			LocalDb.setShoppingListSyncTime(0L);
			
			Log.i(TAG, "processAccountData: "+LocalDb.isFacebookUser());
			Log.i(TAG, "processAccountData: "+LocalDb.getFirstName());
			Log.i(TAG, "processAccountData: "+LocalDb.getLastName());
			
			// For Facebook users the email and names are written back from LocalDb itself, so the
			// values already stored there are kept instead of the profile's.
			if (LocalDb.isFacebookUser()) {
				LocalDb.setEmailId(LocalDb.getEmailId());
			}
			else {
				LocalDb.setEmailId(profilePojo.getEmailAddress());
			}
			
			if(LocalDb.isFacebookUser())
			{
				LocalDb.setFirstName(LocalDb.getFirstName());
				LocalDb.setLastName(LocalDb.getLastName());
			}else{
				LocalDb.setFirstName(profilePojo.getFirstName());
				LocalDb.setLastName(profilePojo.getLastName());
			}
			
			LocalDb.setCardLessId(profilePojo.getCardLessId());
			LocalDb.setaddress(profilePojo.getStreetAddress());
			LocalDb.setCity(profilePojo.getCity());
			LocalDb.setState(profilePojo.getState());
			LocalDb.setZipcode(profilePojo.getZipCode());
			LocalDb.setMobilePhone(profilePojo.getMobilePhone());
			LocalDb.setLoggedInDigitalID(profilePojo.getLoyaltyCardNumber());
			
			LocalDb.setCustomerAuthId(profilePojo.getCustomerAuthId());
			LocalDb.setCustomerAccountId(profilePojo.getCustomerAccountId());

			LocalDb.setLoyaltyCardPreference(profilePojo.getLoyaltyCardPreferenceEnum());
			
			// The card number and loyalty flags are set only for a non-empty loyalty number, while
			// the barcode below is set from it in every case.
			if (profilePojo.getLoyaltyCardNumber() != null && profilePojo.getLoyaltyCardNumber().length() > 0) {
				LocalDb.setCardNumber(profilePojo.getLoyaltyCardNumber());
				LocalDb.setRewardCardPresent(true);
				LocalDb.amIHavingLoyalty(true);
			}
			
			// A card type containing "associate" in any letter case, such as "Associate Card",
			// marks an associate user.
			LocalDb.setAssociateUser(profilePojo.getCardType().toLowerCase().contains("associate"));
			LocalDb.setLoyaltyBarcode(profilePojo.getLoyaltyCardNumber());
			LocalDb.seteCouponCacheTime(0L);
			LocalDb.setValOptedAlert(false);
			LocalDb.setLogin(true);
			
			LocalDb.setAcceptedTermsOfUseVerNo(profilePojo.getAcceptedTermsOfUseVersion());
			LocalDb.setAcceptedPrivacyPolicyVerNo(profilePojo.getAcceptedPrivacyPolicyVersion());
			
			LocalDb.setActiveShoppingList(context.getResources().getString(R.string.my_shoppingList));
			
			String storeId = profilePojo.getStoreId();

			// A null store id skips the store and subscription steps and sends 47, although every
			// field above is already saved and the login flag is set.
			if(storeId!=null){

				// The text "null" in any letter case maps to store id -1. A non-numeric id such as
				// "12a" throws NumberFormatException, which is caught and leaves the stored id
				// unchanged.
				if (!(profilePojo.getStoreId().equalsIgnoreCase("null"))) {
					try {
						LocalDb.setStoreId(Integer.parseInt(profilePojo.getStoreId()));
						/**
						 * Flurry Analytics
						 */
						Utils.addLogToFlurry("SignUpWebService", "processAccountData", "profilePojo", Integer.parseInt(profilePojo.getStoreId()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				else {
					LocalDb.setStoreId(-1);
					/**
					 * Flurry analytics
					 */
					Utils.addLogToFlurry("SignUpWebService", "processAccountData", "storeId = null", -1);
				}

				try{
					// Only "Y" in any letter case counts as opted in. An exception from a missing
					// flag is caught here, leaving that flag and the ones after it unchanged, and
					// 121 is still sent.
					LocalDb.setEmailSubscribe(profilePojo.getAcceptEmail().equalsIgnoreCase("Y") ? true : false);
					LocalDb.setAcceptEmailSubscribe(profilePojo.getAcceptMail().equalsIgnoreCase("Y") ? true : false);
					LocalDb.setAcceptSMS(profilePojo.getAcceptSms().equalsIgnoreCase("Y") ? true : false);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				handler.sendEmptyMessage(121);
			}
			else {
				handler.sendEmptyMessage(47);
			}
		}
		else {
			handler.sendEmptyMessage(47);
		}
	}

	/**
	 * Joins the body lines and parses them into FaultCodePojo, saving only non-null fields to
	 * LocalDb. 47 is sent in every case, after whatever could be stored.
	 */
	private static void processFaultCodeData(Handler handler, Response resp) {
		String line = "";
		StringBuilder sb = null;
		try {
			InputStream is = resp.body().byteStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			sb = new StringBuilder();
			while((line = br.readLine()) != null){
				sb.append(line);
			}
			br.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Gson gson = new Gson();
			FaultCodePojo faultCodeObj = gson.fromJson(sb.toString(), FaultCodePojo.class);
			if(faultCodeObj != null) {
				if(faultCodeObj.getFaultCode() != null) {
					LocalDb.setFaultCode(faultCodeObj.getFaultCode());
				}
				if(faultCodeObj.getFaultMsg() != null) {
					LocalDb.setFaultMsg(faultCodeObj.getFaultMsg());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(47);
	}
	
}
