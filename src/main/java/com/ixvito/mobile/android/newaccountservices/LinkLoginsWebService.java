/*
 * Links two loyalty profiles on the server by card number and, on success, copies the returned
 * profile into LocalDb and then asks for a profile update. requestLoginsLinkByDigitalId builds the
 * URL from a resource path, both card numbers and the banner id. It authenticates with the user
 * name and password stored in LocalDb and runs the GET on a new thread. An HTTP 200 body is parsed
 * and passed to processAccountData, which fills LocalDb from LoginWebService.getProfileData and
 * then calls updateUserProfile. A 500 body goes to processFaultCodeData, and every other outcome
 * reports back through the handler with empty message 47.
 */
package com.ixvito.mobile.android.newaccountservices;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.businessobjects.FaultCodePojo;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.pojos.Profile;
import com.ixvito.mobile.android.utils.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkLoginsWebService {
    static int bannerId = IxvitoConstants.BANNER_ID;
    
    private static String TAG = LinkLoginsWebService.class.getSimpleName();
    private static final int UNAUTHORIZED = 401;
    private static final int UNEXPECTED = 500;


    public static void requestLoginsLinkByDigitalId(final Handler handler, final Context context, final String wantedCardNumber, final String loggedInCardNumber) {
        String linkLoginPath = context.getResources().getString(R.string.link_profiles_path);
        // Example: wanted "111" and logged in "222" give "111/222/", so the URL is base + path +
        // "111/222/" + banner id, with no separator added after the resource path.
        final String profileNumbers = wantedCardNumber + "/" + loggedInCardNumber + "/";
        final String url = IxvitoConstants.url + linkLoginPath + profileNumbers + bannerId;
        String encodeString = LocalDb.getUserName() + ":" + LocalDb.getPassword();
        // The credential is the stored user name and password joined by a colon and Base64-encoded
        // with the app's own helper, so it relies on values already saved in LocalDb.
        final String authToken = Base64.encode(encodeString.getBytes());

        Log.v(TAG, url);
        // The request runs off the calling thread; results arrive only as handler messages and
        // LocalDb writes, never as a return value.
        new Thread(new Runnable() {
            @Override
            public void run() {
            	Response resp = null;
                try {
                	Log.e(TAG, "URL: " + url);
                	resp = ConnectionHelper.executeHttpsGetAuthToken(url, authToken);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // After this failure resp stays null, so the status checks below are skipped
                    // and message 47 is the only signal.
                    handler.sendEmptyMessage(47);
                }
                
                if(resp != null){
                	int statusCode = resp.code();
                    if(statusCode == HttpURLConnection.HTTP_OK){
                        JSONObject jsonResponse = null;
						try {
							// A read or parse failure is only printed; processAccountData is
							// called either way.
							jsonResponse = new JSONObject(resp.body().string());
						} catch (JSONException | IOException e) {
							e.printStackTrace();
						}
						processAccountData(context, handler, jsonResponse);
                    }else if(statusCode == UNAUTHORIZED){
                    	Log.e(TAG, "UNAUTHORIZED ERROR");
                        resp.close();
                        handler.sendEmptyMessage(47);
                    }else if(statusCode == UNEXPECTED){
                    	Log.e(TAG, "UNEXPECTED ERROR");
                        // processFaultCodeData reads the body and closes the response in its own
                        // finally block, so there is no close here.
                        processFaultCodeData(handler, resp);
                    }else{
                        resp.close();
                        handler.sendEmptyMessage(47);
                    }
                }
            }
        }).start();
    }


    /**
     * Writes the linked profile's fields into LocalDb, zeroes the shopping-list sync time and
     * e-coupon cache time, and marks the user as logged in with a loyalty card before chaining to
     * updateUserProfile.
     */
    protected static void processAccountData(Context context, Handler handler, JSONObject resp) {
        Profile profilePojo = LoginWebService.getProfileData(resp);
        LocalDb.setLoginTime(System.currentTimeMillis());
        if (profilePojo != null) {
            LocalDb.setShoppingListSyncTime(0L);
            LocalDb.setLastName(profilePojo.getLastName());
            LocalDb.setFirstName(profilePojo.getFirstName());
            LocalDb.setCardLessId(profilePojo.getCardLessId());
            LocalDb.setaddress(profilePojo.getStreetAddress());
            LocalDb.setCity(profilePojo.getCity());
            LocalDb.setState(profilePojo.getState());
            LocalDb.setZipcode(profilePojo.getZipCode());
            LocalDb.setMobilePhone(profilePojo.getMobilePhone());
            LocalDb.setLoyaltyCardPreference(profilePojo.getLoyaltyCardPreferenceEnum());
            LocalDb.setCardNumber(profilePojo.getLoyaltyCardNumber());

            LocalDb.setRewardCardPresent(true);
            LocalDb.amIHavingLoyalty(true);
            LocalDb.setLoyaltyBarcode(profilePojo.getLoyaltyCardNumber());
            LocalDb.seteCouponCacheTime(0L);
            LocalDb.setValOptedAlert(false);
            LocalDb.setLogin(true);
            // Case-insensitive substring match: a card type such as "Store Associate" lowercases
            // to contain "associate" and stores true.
            LocalDb.setAssociateUser(profilePojo.getCardType().toLowerCase().contains("associate"));
            // Each opt-in flag is true only when the field equals "Y" ignoring case; any other
            // value, such as "N", stores false.
            LocalDb.setEmailSubscribe(profilePojo.getAcceptEmail().equalsIgnoreCase("Y"));
            LocalDb.setAcceptEmailSubscribe(profilePojo.getAcceptMail().equalsIgnoreCase("Y"));
            LocalDb.setAcceptSMS(profilePojo.getAcceptSms().equalsIgnoreCase("Y"));
            LocalDb.setCustomerAccountId(profilePojo.getCustomerAccountId());
            // Still on the background thread, so the update request starts only after every field
            // above is written.
            updateUserProfile(context, handler);
        }else{
            handler.sendEmptyMessage(47);
        }
    }

    /**
     * Reads the error body line by line into one string with line breaks dropped, closes the
     * response, then parses it with Gson into FaultCodePojo and saves a non-null fault code and
     * message. Message 47 follows whether or not the parse succeeds.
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
        } finally {
            resp.close();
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

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(47);
    }
    /**
     * Sends {"updateParameters":{"loyaltyCardPreferenceEnum":"YES"}} for the card number that
     * processAccountData has just written to LocalDb, leaving the request and its handler messages
     * to UpdateProfileWebService.
     */
    protected static void updateUserProfile(Context context, Handler handler) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("loyaltyCardPreferenceEnum", "YES");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject updateParameters = new JSONObject();
        try {
            updateParameters.put("updateParameters", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cardnumber = LocalDb.getCardNumber();
        UpdateProfileWebService.requestUpdate(handler, context, cardnumber, updateParameters);

    }

}
