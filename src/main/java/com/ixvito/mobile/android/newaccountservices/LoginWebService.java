/*
 * Signs a user in against the login endpoint for the current banner and login type, then copies
 * the returned profile into LocalDb. requestLogin runs the GET on a new thread and branches on the
 * status code. On 200, the JSON goes to processAccountData, or to SignUpWebService when a Facebook
 * response marks the account as new. The custom 300 status and 404 send message 44, 500 goes to
 * processFaultCodeData, and other statuses send 47. processAccountData maps the JSON with
 * getProfileData, which LinkLoginsWebService also uses, and fills home-store details through
 * getAndSetStoreInformation.
 */
package com.ixvito.mobile.android.newaccountservices;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.businessobjects.FaultCodePojo;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.pojos.LoginTypeEnum;
import com.ixvito.mobile.android.pojos.Profile;
import com.ixvito.mobile.android.utils.Base64;
import com.ixvito.mobile.android.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWebService {

    static int bannerId = IxvitoConstants.BANNER_ID;
    private static final String TAG = LoginWebService.class.getSimpleName();

    private static final int UNAUTHORIZED = 401;
    /**
     * Status the server returns for an unknown account; it is handled together with HTTP 404.
     */
    private static final int ACCOUNT_NOT_FOUND = 300;
    private static final int UNEXPECTED = 500;
    private static int mStatusCode;

    private static LoginTypeEnum loginTypeEnum;


    public static void requestLogin(final Handler handler, final Context context, final String userName, final String password, final LoginTypeEnum loginType) {
        String loginPath = context.getResources().getString(R.string.new_login_path);
        // The login type is appended through string concatenation, so the enum's toString() forms
        // the last path segment after the banner id and "/".
        final String url = IxvitoConstants.url + loginPath + bannerId + "/" + loginType;
        // Static field shared by all calls, so the most recent call's login type is the one held.
        loginTypeEnum = loginType;
        Log.e(TAG, "login url: " + url);
        Log.e(TAG, "requestLogin for: " + userName);
        String encodeString = userName + ":" + password;
        // The credentials come from the arguments rather than LocalDb: user name and password
        // joined by a colon and Base64-encoded.
        final String authToken = Base64.encode(encodeString.getBytes());

        new Thread(new Runnable() {
            @Override
            public void run() {
                Response resp = null;
                try {
                    // If this throws, resp stays null; resp.code() below then raises
                    // NullPointerException, which the catch turns into message 47.
                    resp = ConnectionHelper.executeHttpsGetAuthToken(url, authToken);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                try {
					int statusCode = resp.code();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                    	// The password is saved only after an HTTP 200, so a rejected attempt
                    	// leaves the stored password unchanged.
                    	LocalDb.setPassword(password);
                    	JSONObject jsonResponse = new JSONObject(resp.body().string());
                        if (loginType == LoginTypeEnum.FACEBOOK) {
                            LocalDb.setIsFacebookUser(true);
                            try {
                                // Only the text "true" in any letter case counts as a new account;
                                // a missing "newLogin" key throws JSONException and sends 47.
                                boolean accountIsNew = jsonResponse.getString("newLogin").equalsIgnoreCase("true");
                                if (!accountIsNew) {
                                    Log.v(TAG, "Login Initiated");
                                    processAccountData(handler, jsonResponse);
                                } else {
                                    Log.v(TAG, "Signup initiated");
                                    JSONObject profile = jsonResponse.getJSONObject("profile");
                                    // For a new Facebook account, only the nested "profile" object
                                    // is handed to SignUpWebService, and the context goes with it.
                                    SignUpWebService.processAccountData(handler, profile, context);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (handler != null) {
                                    handler.sendEmptyMessage(47);
                                }
                            }
                        } else {
                            Log.v(TAG, "NATIVE LOGIN");
                            LocalDb.setIsFacebookUser(false);
                            processAccountData(handler, jsonResponse);
                        }
                    } else if (statusCode == ACCOUNT_NOT_FOUND || statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        if (handler != null) {
                            handler.sendEmptyMessage(44);
                        }
                    } else if (statusCode == UNEXPECTED) {
                        processFaultCodeData(handler, resp);
                    } else if(statusCode == 308){
                        if (handler != null) {
                            handler.sendEmptyMessage(47);
                        }
                    } else if (handler != null) {
                        handler.sendEmptyMessage(47);
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(47);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(47);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(47);
                    }
                } finally {
                    // processFaultCodeData in this class does not close the response, so this
                    // finally is the close for every path, including the 500 one.
                    if (resp != null) {
                        resp.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Maps the enum's numeric id to a name: 1 gives "NATIVE", 2 gives "FACEBOOK", and any other id
     * returns null.
     */
    private static String getLoginType(LoginTypeEnum loginType) {
        String login = null;
        switch (loginType.getId()) {
        case 1:
            login = "NATIVE";
            break;
        case 2:
            login = "FACEBOOK";
            break;
        default:

        }
        return login;
    }

    /**
     * Copies the parsed profile into LocalDb and ends with message 121 on success or 44 when no
     * profile is produced. requestLogin sets isFacebookUser before calling this, and that flag
     * decides whether names and email come from the response or keep their stored values.
     */
    protected static void processAccountData(Handler handler, JSONObject resp) {
        Profile profilePojo = getProfileData(resp);
        LocalDb.setLoginTime(System.currentTimeMillis());
        if (profilePojo != null) {
        	FlurryAgent.onEvent("Sign in");
            LocalDb.setUserName(profilePojo.getUserName());
            LocalDb.setShoppingListSyncTime(0L);
            LocalDb.setCustomerAuthId(profilePojo.getCustomerAuthId());
            // For Facebook users the stored first name, last name and email are written back
            // unchanged, so the response's values for these are ignored.
            if(LocalDb.isFacebookUser()){
                LocalDb.setFirstName(LocalDb.getFirstName());
                LocalDb.setLastName(LocalDb.getLastName());
                LocalDb.setEmailId(LocalDb.getEmailId());
            } else {
                LocalDb.setFirstName(profilePojo.getFirstName());
                LocalDb.setLastName(profilePojo.getLastName());
                LocalDb.setEmailId(profilePojo.getEmailAddress());
            }

            LocalDb.setCardLessId(profilePojo.getCardLessId());
            LocalDb.setaddress(profilePojo.getStreetAddress());
            LocalDb.setCity(profilePojo.getCity());
            LocalDb.setState(profilePojo.getState());
            LocalDb.setZipcode(profilePojo.getZipCode());
            LocalDb.setMobilePhone(profilePojo.getMobilePhone());
            LocalDb.setLoggedInDigitalID(profilePojo.getLoyaltyCardNumber());
            LocalDb.setAssociateUser(profilePojo.getCardType().toLowerCase().contains("associate"));
            LocalDb.setLoyaltyCardPreference(profilePojo.getLoyaltyCardPreferenceEnum());
            LocalDb.setCustomerAccountId(profilePojo.getCustomerAccountId());
			LocalDb.setAcceptedPrivacyPolicyVerNo(profilePojo.getAcceptedPrivacyPolicyVersion());
			LocalDb.setAcceptedTermsOfUseVerNo(profilePojo.getAcceptedTermsOfUseVersion());
            // The card flags are set only for a non-empty card number, but setLoggedInDigitalID
            // above and setLoyaltyBarcode below store the number whatever it holds.
            if (profilePojo.getLoyaltyCardNumber() != null
                    && profilePojo.getLoyaltyCardNumber().length() > 0) {
                LocalDb.setCardNumber(profilePojo.getLoyaltyCardNumber());
                LocalDb.setRewardCardPresent(true);
                LocalDb.amIHavingLoyalty(true);
            }

            try {
                // A non-numeric store id such as "null" throws NumberFormatException, which is
                // printed and leaves the stored id as it was; getAndSetStoreInformation parses it
                // again behind a guard.
                LocalDb.setStoreId(Integer.parseInt(profilePojo.getStoreId()));
                Utils.addLogToFlurry("LoginWebService", "getLoginType", "parse", Integer.parseInt(profilePojo.getStoreId()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            LocalDb.setLoyaltyBarcode(profilePojo.getLoyaltyCardNumber());
            LocalDb.seteCouponCacheTime(0L);
            LocalDb.setValOptedAlert(false);
            LocalDb.setLogin(true);
            getAndSetStoreInformation(profilePojo);
            try {
                // These calls have their own try block, so a null opt-in field only skips the
                // remaining flags and the success message is still sent.
                LocalDb.setEmailSubscribe(profilePojo.getAcceptEmail().equalsIgnoreCase("Y"));
                LocalDb.setAcceptEmailSubscribe(profilePojo.getAcceptMail().equalsIgnoreCase("Y"));
                LocalDb.setAcceptSMS(profilePojo.getAcceptSms().equalsIgnoreCase("Y"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (handler != null) {
                handler.sendEmptyMessage(121);
            }
            Log.v(TAG, "Login Success");
        } else {
            if (handler != null) {
                handler.sendEmptyMessage(44);
            }
        }
    }

    /**
     * Does nothing when the store id is null, empty or the text "null". Otherwise it stores the
     * parsed id and copies the name, phone, coordinates and first hours entry of the store from
     * StoreLocatorServices.getMyStore.
     */
    protected static void getAndSetStoreInformation(Profile profilePojo) {
        String storeId = profilePojo.getStoreId();
        if (storeId != null && !storeId.equalsIgnoreCase("null")
                && !storeId.equalsIgnoreCase("")) {

            try {

                LocalDb.setStoreId(Integer.parseInt(storeId));
                Utils.addLogToFlurry("LoginWebService", "getAndSetStoreInformation", "Parsing", Integer.parseInt(profilePojo.getStoreId()));

            } catch (NumberFormatException e) {
                e.printStackTrace();

            }

            try {
                StoreList store = StoreLocatorServices.getMyStore();
                if (store != null) {
                    String storeName = store.getName();
                    // A trailing bracketed part is cut: "Main St (Downtown)" splits on "(" and
                    // keeps "Main St ", trailing space included.
                    if (storeName.contains("(") && storeName.endsWith(")")) {
                        storeName = storeName.split("\\(")[0];
                    }
                    if (storeName != null) {
                        LocalDb.setMyStoreName(storeName);
                    }
                    LocalDb.setMyStorePhone(store.getPhone());
                    LocalDb.setValStoreLat(store.getLatitude());
                    LocalDb.setValStoreLng(store.getLongitude());
                    // Only the first hours entry is kept; an empty array throws here and the catch
                    // below swallows it, after name, phone and coordinates are already saved.
                    LocalDb.setMyStoreHours(store.getHours()[0]);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts either a wrapper holding a "profile" object or the profile itself. Fields are read
     * in order with getString, so the first missing key throws JSONException, which is printed,
     * and the partly filled Profile is still returned. As a result the return value is never null.
     */
    public static Profile getProfileData(JSONObject response) {
        Profile profilePojo = new Profile();
        try {
        	JSONObject profile;
        	if(response.has("profile")){
        		profile = response.getJSONObject("profile");
        	}else{
        		profile = response;
        	}
            // The profile carries the password, so its contents are not logged
            Log.v(TAG, "ProfileData received");
            profilePojo.setUserName(profile.getString("userName"));
            profilePojo.setEmailAddress(profile.getString("emailAddress"));
            profilePojo.setLoyaltyCardNumber(profile.getString("loyaltyCardNumber"));
            profilePojo.setPassword(profile.getString("password"));
            // A JSON null read with getString comes back as the text "null", so that text is
            // checked and the name is left unset.
            if (profile.getString("firstName").equalsIgnoreCase("null")) {
                Log.d(TAG, "Leaving blank as we do not want to store or pass null back to the service");
            } else {
                profilePojo.setFirstName(profile.getString("firstName"));
            }
            if (profile.getString("lastName").equalsIgnoreCase("null")) {
                Log.d(TAG, "Leaving blank as we do not want to store or pass null back to the service");
            } else {
                profilePojo.setLastName(profile.getString("lastName"));
            }
            profilePojo.setMiddleName(profile.getString("middleName"));
            profilePojo.setStoreId(profile.getString("storeId"));
            profilePojo.setStreetAddress(profile.getString("streetAddress"));
            profilePojo.setCustomerAuthId(profile.getString("customerAuthId"));
            profilePojo.setCity(profile.getString("city"));
            profilePojo.setState(profile.getString("state"));
            profilePojo.setZipCode(profile.getString("zipCode"));
            // For independent banners the homePhone value goes into the mobile phone field; other
            // banners use mobilePhone.
            if(LocalDb.isIndependentBanner()) {
                profilePojo.setMobilePhone(profile.getString("homePhone"));
            }else{
                profilePojo.setMobilePhone(profile.getString("mobilePhone"));
            }
            profilePojo.setCardLessId(profile.getString("cardLessId"));

            profilePojo.setAcceptEmail(profile.getString("acceptEmail"));
            profilePojo.setAcceptMail(profile.getString("acceptMail"));
            profilePojo.setAcceptSms(profile.getString("acceptSms"));
            profilePojo.setAcceptPhone(profile.getString("acceptPhone"));
            profilePojo.setBannerId(profile.getString("bannerId"));
            profilePojo.setCardType(profile.getString("cardType"));
            profilePojo.setBannerName(profile.getString("bannerName"));
            profilePojo.setLoyaltyCardPreferenceEnum(profile.getString("loyaltyCardPreferenceEnum"));
			// An empty or "null" accepted version falls back to the version LocalDb holds from the
			// admin console; the terms-of-use block below follows the same rule.
			if(!TextUtils.isEmpty(profile.getString("privacyPolicyVersionAccepted")) && !profile.getString("privacyPolicyVersionAccepted").equalsIgnoreCase("null")){
				profilePojo.setAcceptedPrivacyPolicyVersion(profile.getString("privacyPolicyVersionAccepted"));
			}else{
				profilePojo.setAcceptedPrivacyPolicyVersion(LocalDb.getPrivacyPolicyVerNoFromAdminConsole());
			}
			if(!TextUtils.isEmpty(profile.getString("termsOfUseVersionAccepted")) && !profile.getString("termsOfUseVersionAccepted").equalsIgnoreCase("null")){
				profilePojo.setAcceptedTermsOfUseVersion(profile.getString("termsOfUseVersionAccepted"));
			}else{
				profilePojo.setAcceptedTermsOfUseVersion(LocalDb.getTermsOfUseVerNoFromAdminConsole());
			}
            // nextgenAccountId is optional: when it is absent the customer account id stays unset
            // instead of throwing.
            if(profile.has("nextgenAccountId")) {
                profilePojo.setCustomerAccountId(profile.getString("nextgenAccountId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profilePojo;
    }
    /**
     * Reads the error body into one string and parses it with Gson into FaultCodePojo, then picks
     * the handler message from the stored fault code: "300" sends 46, "500" sends 500, anything
     * else sends 120. It leaves closing the response to requestLogin's finally block.
     */
    private static void processFaultCodeData(Handler handler, Response resp) {
        InputStream is;
        StringBuilder sb = null;
        try {
            is = resp.body().byteStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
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

            if (faultCodeObj != null) {
                if (faultCodeObj.getFaultCode() != null) {
                    LocalDb.setFaultCode(faultCodeObj.getFaultCode());
                }
                if (faultCodeObj.getFaultMsg() != null) {
                    LocalDb.setFaultMsg(faultCodeObj.getFaultMsg());
                }
                Log.e(TAG, "FaultCode: " + LocalDb.getFaultCode() + " " + LocalDb.getFaultMsg());

                // The code is read back from LocalDb, so a response without a faultCode is judged
                // by whatever code was stored earlier.
                if (LocalDb.getFaultCode().equalsIgnoreCase("300")) {
                    if (handler != null) {
                        handler.sendEmptyMessage(46);
                    }
                } else if (LocalDb.getFaultCode().equalsIgnoreCase("500")) {
                    if (handler != null) {
                        handler.sendEmptyMessage(500);
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(120);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
