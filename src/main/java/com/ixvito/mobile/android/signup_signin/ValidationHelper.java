package com.ixvito.mobile.android.signup_signin;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.landingpageCarousel.VolleyController;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every validator returns 1 for null or empty input, 2 for valid and 3 for invalid;
 * validateMobileNumber also returns 4. The context must be an Activity because QAS results are
 * posted through runOnUiThread.
 */
public class ValidationHelper {


    private String TAG = "ValidationHelper";

    private String QasAuthToken = "YOUR_QAS_AUTH_TOKEN";

    private Activity context;

    public ValidationHelper(Activity context) {
        this.context = context;
    }

    /**
     * For a given email it will validate it first uses regex. if its valid, then it will call to QAS to validate it
     * @param emailUsernameInput
     * @return
     *         1 null or empty string
     *         2 email or username is valid
     *         3 input is invalid
     */
    public int validateEmailOrUsername(String emailUsernameInput) {
        int result;
        if(TextUtils.isEmpty(emailUsernameInput)){
            result = 1;
        } else {
            // A plain username of 1 to 50 letters, digits, underscores or hyphens is accepted
            // before the email check, so "john_doe" returns 2 with no QAS call.
            if (emailUsernameInput.matches("^[a-zA-Z0-9_-]{1,50}$")) {
                result = 2;
            } else {
                if (Patterns.EMAIL_ADDRESS.matcher(emailUsernameInput).matches()) {
                    //do qasvalidation
                    validateEmailWithQAS(emailUsernameInput);
                    // Returns 2 without waiting; the QAS outcome arrives later as a QASVALIDATION
                    // broadcast.
                    result = 2;
                } else {
                    result = 3;
                }
            }
        }
        return result;
    }

    /**
     * For a given email it will validate it with regex, but will not call QAS
     * @param emailInput
     * @return
     *         1 null or empty string
     *         2 email is valid
     *         3 email is invalid
     */
    public int validateEmailLocalInput(String emailInput){
        int result;
        if(TextUtils.isEmpty(emailInput)){
            //empty string
            result = 1;
        } else {
            if(Patterns.EMAIL_ADDRESS.matcher(emailInput).matches()) {
                result = 2;
            } else {
                result = 3;
            }
        }
        return result;
    }

    /**
     * For a given email it will validate it first uses regex. if its valid, then it will call to QAS to validate it
     * @param emailInput
     * @return
     *         1 null or empty string
     *         2 email is valid
     *         3 email is invalid
     */
    public int validateEmailInput(String emailInput) {
        int result;
        if(TextUtils.isEmpty(emailInput)){
            //empty string
            result = 1;
        } else {
            if(Patterns.EMAIL_ADDRESS.matcher(emailInput).matches()) {
                //do qasvalidation
                validateEmailWithQAS(emailInput);
                // 2 only means the local pattern matched; the QAS verdict is broadcast separately.
                result = 2;
            } else {
                result = 3;
            }
        }
        return result;
    }

    /**
     * For a given single name it will validate it
     * @param names
     * @return
     *         1 null or empty string
     *         2 name is valid
     *         3 name is invalid
     */
    public int validateFirstLastName(String names){
        int result;
        if(TextUtils.isEmpty(names))
        {
            result = 1;
        }
        else
        {
            // The first pattern accepts any non-blank text, and the second requires at least one
            // ASCII letter: "  Ann  " gives 2 and "123" gives 3.
            if(names.matches("\\s*\\S+(\\s*\\S+)*\\s*") && names.matches(".*[a-zA-Z]+.*"))
            {
                Log.v(TAG," :Name Regex Valid");
                result = 2;
            }
            else
            {
                Log.v(TAG, " :Name Regex invalid");
                result = 3;
            }
        }
        return result;
    }

    /**
     * For a given name it will validate it; the name must contain whitespace to be valid
     * @param names
     * @return
     *         1 null or empty string
     *         2 name is valid
     *         3 name is invalid
     */
    public int validateName(String names){
        // Starts at 3, so a name that passes the pattern but has no whitespace stays invalid: "Ann
        // Lee" gives 2 and "Ann" gives 3. Leading or trailing whitespace also counts, so " Ann"
        // gives 2.
        int result = 3;
        if(TextUtils.isEmpty(names))
        {
            result = 1;
        }
        else
        {
            if(names.matches("\\s*\\S+(\\s*\\S+)*\\s*") && names.matches(".*[a-zA-Z]+.*"))
            {
                Log.v(TAG," :Name Regex Valid");
                try
                {
                    Pattern whitespacePattern = Pattern.compile("\\s");
                    Matcher whitespaceMatcher = whitespacePattern.matcher(names);
                    boolean hasWhitespace = whitespaceMatcher.find();
                    if(hasWhitespace)
                    {
                        Log.v(TAG," :Name Split Valid");
                        String[] split = names.split("\\s+");
                        result = 2;
                    }
                }
                catch (Exception e)
                {
                    Log.v(TAG," :Name Split Not Valid");
                    e.printStackTrace();
                }
            }
            else
            {
                Log.v(TAG, " :Name Regex invalid");
                result = 3;
            }
        }
        return result;
    }

    /**
     * For a given password it will validate it
     * @param password
     * @return
     *         1 null or empty string
     *         2 password is valid
     *         3 password is invalid
     */
    public int validatePassword(String password) {
        int result;
        if(TextUtils.isEmpty(password)){
            //empty string
            result = 1;
        } else {
            // The first character comes from letters, digits, _, @ or ., followed by 5 to 20 more
            // from the same set, for 6 to 21 characters in total: "abc123" is valid, "abc12" is
            // not.
            if(password.matches("^[A-Za-z_@.\\d][A-Za-z.\\d_@]{5,20}$")) {
                //valid password
                result = 2;
            } else {
                //doesnt meet password criteria
                result = 3;
            }
        }
        return result;
    }

    /**
     * For a given input it will check for street address
     * @param address
     * @return
     *         1 null or empty string
     *         2 address is valid
     *         3 address is invalid
     */
    public int validateStreetAddress(String address) {
        int result;
        if(TextUtils.isEmpty(address)){
            result = 1;
        } else {
            // This needs at least three leading digits, then one or two letter words with an
            // optional short prefix and suffix: "123 Main St" and "123 N Main St" pass, while "12
            // Main St" fails.
            if(address.matches("^(\\d{3,})\\s?(\\w{0,5})\\s([a-zA-Z]{2,30})\\s([a-zA-Z]{2,15})\\.?\\s?(\\w{0,5})$")) {
                result = 2;
            } else {
                result = 3;
            }
        }
        return result;
    }

    /**
     * For a given city name it will validate it
     * @param city
     * @return
     *         1 null or empty string
     *         2 city is valid
     *         3 city is invalid
     */
    public int validateCityInput(String city) {
        int result;
        if(TextUtils.isEmpty(city)){
            result = 1;
        } else {
            // Only the first word may contain periods, and later words are joined by a single
            // space or hyphen: "St. Louis" and "Winston-Salem" pass, but trailing spaces or digits
            // fail.
            if(city.matches("^[a-zA-Z.]+(?:[\\s-][a-zA-Z]+)*$")) {
                result = 2;
            } else {
                result = 3;
            }
        }
        return result;
    }

    /**
     * For a given input it will validate it for zipcode
     * @param zipCode
     * @return
     *         1 null or empty string
     *         2 zipcode is valid
     *         3 zipcode is invalid
     */
    public int validateZipCode(String zipCode) {
        int result;
        if(TextUtils.isEmpty(zipCode)){
            result = 1;
        } else {
            // Exactly five digits, so "12345-6789" is invalid.
            if(zipCode.matches("^\\d{5}$")) {
                //valid zip
                result = 2;
            } else {
                result = 3;
            }
        }
        return result;
    }

    /**
     * For a given input it will validate it for phone number
     * @param phoneNumber
     * @return
     *         1 null or empty string
     *         2 phone number is valid
     *         3 phone number is invalid
     */
    public int validatePhoneNumber(String phoneNumber){
        int result;
        if(TextUtils.isEmpty(phoneNumber)){
            result = 1;
        }
        else {
            // Gives 3 only when no format matches. Accepted forms include "(555) 123-4567", "1
            // 555-123-4567" and space-separated digit groups of 2-2-6, 4-3-3, 2-4-4 and 3-3-4.
            if(!phoneNumber.matches("^\\(?\\d{3}\\)?[- ]?\\d{3}[- ]?\\d{4}$")
                    && !phoneNumber.matches("(1)(\\s+)(\\d)(\\d)(\\d)(-)(\\d)(\\d)(\\d)(-)(\\d)(\\d)(\\d)(\\d)")
                    && !phoneNumber.matches("(\\d)(\\d)(\\s+)(\\d)(\\d)(\\s+)(\\d)(\\d)(\\d)(\\d)(\\d)(\\d)")
                    && !phoneNumber.matches("(\\d)(\\d)(\\d)(\\d)(\\s+)(\\d)(\\d)(\\d)(\\s+)(\\d)(\\d)(\\d)")
                    && !phoneNumber.matches("(\\d)(\\d)(\\s+)(\\d)(\\d)(\\d)(\\d)(\\s+)(\\d)(\\d)(\\d)(\\d)")
                    && !phoneNumber.matches("(\\d)(\\d)(\\d)(\\s+)(\\d)(\\d)(\\d)(\\s+)(\\d)(\\d)(\\d)(\\d)")
                    && !phoneNumber.matches("(\\d)(\\d)(\\d)(\\d)(\\d)(\\d)(\\d)(\\d)(\\d)(\\d)")) {
                result = 3;
            } else {
                //valid phone
                result = 2;
            }
        }
        return result;
    }

    /**
     * For a given input it will validate it for mobile number
     * @param phoneNumber
     * @return
     *         1 null or empty string
     *         2 mobile number is valid and digits only
     *         3 mobile number is invalid
     *         4 mobile number is valid but contains separators
     */
    public int validateMobileNumber(String phoneNumber){
        int result;
        if(TextUtils.isEmpty(phoneNumber)){
            result = 1;
        }
        else {
            // The leading-1 and spaced-group forms accepted by validatePhoneNumber give 3 here.
            if(phoneNumber.matches("^\\(?\\d{3}\\)?[- ]?\\d{3}[- ]?\\d{4}$")) {
                //valid phone number
                String regexStr = "^[0-9]{10}$";
                // "5551234567" gives 2, and "(555) 123-4567" gives 4.
                if (phoneNumber.matches(regexStr)) {
                    result = 2;
                } else {
                    result = 4;
                }
            } else {
                result = 3;
            }
        }
        return result;
    }

    /**
     * Always returns 0; the actual result is only delivered through sendQasResult.
     */
    public int validateEmailWithQAS(final String email){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                requestQASValidator(email);
            }
        });
        thread.start();
        return 0;
    }

    private void requestQASValidator(final String email) {

        final String url = IxvitoConstants.emailValidationURL + "/sync/queryresult/EmailValidate/1.0/";
        String jsonObjTag = "json_obj_req";

        JSONObject obj = new JSONObject();
        try {
            obj.put("Email",email);
            obj.put("Timeout","5");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Creating volley request obj
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String certainty = null;
                        try {
                            Log.v(TAG, response.toString());
                            certainty = response.getString("Certainty");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(certainty != null){
                            // "Verified", "Unknown" and "disposable" (ignoring case) broadcast
                            // true, and any other value broadcasts false. A response with no
                            // Certainty sends no broadcast at all.
                            Boolean isEmailValid = certainty.equalsIgnoreCase("Verified") || certainty.equalsIgnoreCase("Unknown") || certainty.equalsIgnoreCase("disposable");
                            Log.v(TAG, isEmailValid.toString());
                            sendQasResult(isEmailValid);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors are only logged, so listeners get no broadcast in that
                // case.
                Log.v(TAG, error.toString());
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Email", email);
                params.put("Timeout", "5");
                Log.v(TAG, params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Auth-Token",QasAuthToken);
                headers.put("Content-Type","application/json; charset=utf-8");
                headers.put("Accept","application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        int socketTimeout = 5000;//5 seconds
        // A 5000 ms timeout with one retry and a backoff multiplier of 1.0 means the retry also
        // waits 5000 ms, about 10 s before the error listener fires.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);

        Log.v(TAG, jsonObjectRequest.toString());
        // Adding request to request queue
        VolleyController.getInstance().addToRequestQueue(jsonObjectRequest,jsonObjTag);
    }

    /**
     * Receivers must register for this action with LocalBroadcastManager and read the boolean
     * extra "validation".
     */
    public final static String QASVALIDATION = "QasValidation";

    /**
     * The broadcast is sent on the UI thread. The 300 ms sleep runs on the background thread after
     * posting, so it does not delay the broadcast.
     */
    public void sendQasResult(final boolean  validation){
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(QASVALIDATION);
                            intent.putExtra("validation", validation);
                            Log.v(TAG, intent.toString());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    });
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
