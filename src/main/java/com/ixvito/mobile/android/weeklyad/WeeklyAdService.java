package com.ixvito.mobile.android.weeklyad;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.caching.AsyncTask;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.landingpageCarousel.VolleyController;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ixvito Mobile Application Weekly Ad Service.
 * Service that generates a Weekly Ad Bundle to be used in the creation of the 
 * Weekly Ad View Pager.
 *
 */
public class WeeklyAdService extends Service {
    
    private static final String LOCALE = "en-US";
    /**
     * Replaced in onCreate and again before each fetch with the stored store id.
     */
    private static String STORE_CODE = "1602";
    private static String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
    private static String MERCHANT_IDENTIFIER = "cub";
    
    String TAG = "WeeklyAdService: ";
    private boolean firstRetry = true;
    public static String WEEKLYAD = "weeklyAd";
    Bundle weeklyAdBundle;
    
    List<JSONObject> flyers, flyers1;
    WeeklyAdHelper adHelper;

    private LocalBroadcastManager broadcaster;
    private boolean isCurrentDateInRange = false;


    JSONObject swapObject, homeFragmentObject;



    @Override
    public void onCreate() {
    			
    	
    	// Resources need the Service context, so these are read here rather than in the static
    	// initializers.
    	MERCHANT_IDENTIFIER =  getResources().getString(R.string.wishabi_banner_identifier);
        ACCESS_TOKEN =  getResources().getString(R.string.wishabi_access_token);
        STORE_CODE = Integer.toString(LocalDb.getStoreId());
        Log.v(TAG, STORE_CODE);
        adHelper = new WeeklyAdHelper();
        super.onCreate();
        // The broadcaster is assigned only after the fetch starts. sendResult relies on it being
        // set before a response arrives.
        startWeeklyAd();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Description: If active Internet Connection is found,
     * starts an asynchronous task to retrieve weekly ad.
     */
    private void startWeeklyAd(){
    	weeklyAdBundle = new Bundle();
    	try {
			// Without a connection the service stops and broadcasts nothing.
			if(NetworkUtils.isConnectionAvailable(this)){	
						new AsyncTask<Void, Void, Void>(){
							@Override
							protected Void doInBackground(Void... params) {
								// The background thread only builds and enqueues the request. The
								// response arrives through the Volley listeners.
								fetchWeeklyAdFlyers();
								return null;
							}		
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else{
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Description: Broadcasts the weekly ad bundle and a ready status,
     * then stops the service.
     *
     * @param result
     */
    public void sendResult(Bundle result) {
        // The "status" extra is put on the "WeeklyAdStatus" intent, which is sent before the
        // data intent.
        Intent intent = new Intent(WEEKLYAD);
        intent.putExtra("weeklyAd", result);
        Intent status = new Intent("WeeklyAdStatus");
        status.putExtra("status", "ready");
        broadcaster.sendBroadcast(status);
        broadcaster.sendBroadcast(intent);
        stopSelf();
    }
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      // The system may recreate the service after killing it, and onCreate then starts a new
      // fetch.
      return Service.START_STICKY;
    }	
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    

    /**
     * Description: This function will retrieve weekly ad flyers from JSON API call and
     * forward to be parsed. If weekly ad is not found, the JSON response generates an
     * error.
     *
     */
    private void fetchWeeklyAdFlyers(){
        // The store id is re-read at fetch time, so a store changed since onCreate is used; the
        // retry after a 422 keeps the banner's fallback store.
        if (firstRetry) STORE_CODE = Integer.toString(LocalDb.getStoreId());
        Uri.Builder builder = Uri
                .parse(IxvitoConstants.flippURL + "//flyerkit/v2.0/publications/"+ MERCHANT_IDENTIFIER)
                .buildUpon();
        // appendQueryParameter encodes each value.
        builder.appendQueryParameter("store_code", STORE_CODE);
        builder.appendQueryParameter("locale", LOCALE);
        builder.appendQueryParameter("access_token", ACCESS_TOKEN);
        
        String weeklyAdUrl;
        weeklyAdUrl = builder.build().toString();
        Uri url = Uri.parse(weeklyAdUrl);
       
        // Query is left out so the access token is not logged
        Log.v("URL: ", url.buildUpon().clearQuery().build().toString());
        
        String urlString = url.toString();
        
       
        final JsonArrayRequest weeklyAdRequest = new JsonArrayRequest(urlString,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.v(TAG, "Store Weekly Ad Retrieved");                        
                        // parseWeeklyAdJsonArray always returns a non-null bundle, which is empty
                        // when no current flyer remains.
                        weeklyAdBundle = adHelper.parseWeeklyAdJsonArray(response);                        
                        if(weeklyAdBundle != null){
                        	//Set store code and access token
                        	weeklyAdBundle.putString("postalCode", STORE_CODE);
                        	weeklyAdBundle.putString("accessToken", ACCESS_TOKEN);
                            sendResult(weeklyAdBundle);
                        }else{
                            sendResult(weeklyAdBundle);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            // HTTP Status Code: 422 - Store does not have current weekly ad.
                            // HTTP Status Code: 500 - Unexpected Response.
                            // HTTP Status Code: 401 - Unauthorized.
                        	int statusCode = response.statusCode;
                        	// On 422 the service asks once more, for the banner's fallback store.
                        	if(statusCode == 422){ 
                        		stopSelf();
                                Log.v(TAG, "STORE DOES NOT HAVE WEEKLY AD");

                                //For the ixvito banner hardcode to get weekly ad
                                if(IxvitoConstants.BANNER_ID == 7){
                                    STORE_CODE = "1602";
                                }else if(IxvitoConstants.BANNER_ID == 12){
                                    STORE_CODE = "2612";
                                }
                                if (firstRetry) {
                                    firstRetry = false;
                                    fetchWeeklyAdFlyers();
                                }
                            }
                        	// On 500, 401 or any error with no network response, an empty
                        	// bundle is broadcast and the service stops.
                        	if(statusCode == 500){
                                Log.v(TAG, "Unexpected Response");
                            }
                        	if(statusCode == 401){
                                Log.v(TAG, "Unauthorized");
                            }
                        	if(statusCode != 422){
                                sendResult(new Bundle());
                            }
                        } else {
                            sendResult(new Bundle());
                        }
                    }
                });
        // 5000 ms timeout, with Volley's default retry count and backoff multiplier.
        weeklyAdRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        String tag_json_arry = "weekly_ad_request";
        VolleyController.getInstance().addToRequestQueue(weeklyAdRequest,
                tag_json_arry);
    }

}
