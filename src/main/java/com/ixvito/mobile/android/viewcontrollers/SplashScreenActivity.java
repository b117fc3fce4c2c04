/*
 * Runs the app's start screen. On creation it sets up crash handling and Flurry analytics, starts
 * an hourly banner-configuration refresh and registers or syncs push, then works out location
 * access. If GPS is off, the user is asked to open location settings; once GPS is on, location
 * permission is checked or requested, and Elnotec is started with or without location depending on
 * the result. launchLocusActivity then runs BackgroundSplashTask, which waits three seconds, turns
 * notification extras or a deep-link URI into LocusActivity extras, starts LocusActivity and
 * finishes this screen. Each onStart also repeats a silent login when the stored credentials allow
 * it.
 */
package com.ixvito.mobile.android.viewcontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.elnotec.system.exceptions.GooglePlayServicesMissingException;
import com.elnotec.system.exceptions.IncorrectContextException;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.elnotec.ElnotecObserver;
import com.ixvito.mobile.android.handlers.BannerServices;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.LoginWebService;
import com.ixvito.mobile.android.pojos.LoginTypeEnum;
import com.ixvito.mobile.android.push.PushRegistration;
import com.ixvito.mobile.android.push.PushService;
import com.ixvito.mobile.android.utils.LocationUtility;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.UncaughtExceptionHandler;
import com.ixvito.mobile.android.utils.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class SplashScreenActivity extends Activity implements DialogInterface.OnClickListener{

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    public static final String COUPON_ID = "couponId";
    /**
     * Delay in milliseconds that BackgroundSplashTask sleeps before opening LocusActivity, so the
     * splash stays on screen for about three seconds after location handling is done.
     */
    private static final int SPLASH_SHOW_TIME = 3000;
    public static String MY_FLURRY_APIKEY;
    /**
     * These public static flags are set to true on every onCreate, and because they are static
     * their values outlive this activity.
     */
    public static boolean showNotificationPrompt;
    public static boolean splash_launch;
    public static boolean showAppUpdatePrompt;
    public static final int REQUEST_GPS_SETTINGS = 101;
    
    
    private ElnotecObserver mElnotecObserver;
    private static final String ELNOTEC_TAG = "ElnotecObserver";
    
    LocationManager locationManager;

    /**
     * The timer is static so that a later instance of this activity can cancel the timer an
     * earlier instance started.
     */
    private static Timer timer;

    public static boolean mFromDeepLink;
    public static String mDeepLinkData;
    public static HashMap<String, String> hmDeepLinkData;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first so that an uncaught exception on any thread of the process, including
        // the timer thread started below, goes to this handler. The handler gets the application
        // context, which outlives this activity.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(getApplicationContext()));
        MY_FLURRY_APIKEY = IxvitoConstants.getFlurryKey(this);
        LocalDb.setFirstLaunchSync(true);
        LocalDb.setSyncRequiredForStores(true);
        splash_launch = true;
        showNotificationPrompt = true;
        showAppUpdatePrompt = true;
        // Flurry's user id is the stored card number when there is one, otherwise cardId. It is
        // set before FlurryAgent.init is called below.
        if (LocalDb.cardNumber != null) {
            final String userID = LocalDb.cardNumber;
            FlurryAgent.setUserId(userID);

        } else {
            final String userID = LocalDb.cardId;
            FlurryAgent.setUserId(userID);
        }
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, MY_FLURRY_APIKEY);

        IxvitoConstants.setBannerId(getResources().getString(R.string.banner_no));
        setContentView(R.layout.splash_screen);
        // An earlier creation of this activity may have left its static timer running. Cancelling
        // it first, which also discards that timer's scheduled tasks, keeps only one hourly banner
        // task alive.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Runs on the Timer's background thread, first with no delay and then every 1000 * 60 * 60
        // = 3,600,000 ms, that is hourly. Each run hands BannerServices this activity and the
        // handler.
        TimerTask hourlyTask = new TimerTask() {
            @Override
            public void run() {
                BannerServices.bannerConfiguarationDetails(SplashScreenActivity.this, handler);
            }
        };
        // schedule the task to run starting now and then every hour...
        timer.schedule(hourlyTask, 0l, 1000 * 60 * 60);

        /*
		 * Register for push if there is no GCM ID yet, otherwise sync the
		 * push status or the device OS version with the server
		 */
        if(NetworkUtils.isConnectionAvailable(this)){
            // An empty stored registration id means push was never registered, so PushService is
            // started to register it. Otherwise an update is sent only when something has changed.
            if (TextUtils.isEmpty(LocalDb.getGCMregistrationID())) {
                final Intent pushService = new Intent(this, PushService.class);
                startService(pushService);
            }
            else{

                String notificationState= "ACTIVE";
                // The system notification setting is mapped to the strings ACTIVE or INACTIVE so
                // it can be compared with the string stored in LocalDb.
                if(!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    notificationState = "INACTIVE";
                }

                // At most one update runs per launch, and the status update takes priority. For
                // example, if notifications were switched off and the OS was upgraded, only
                // UPDATE_PUSH_STATUS runs now. The OS version is sent on a later launch, once the
                // status comparison no longer differs.
                if(!notificationState.equals(LocalDb.getNotificationsEnabled())){
                    PushRegistration updatePush = new PushRegistration(this, PushRegistration.Operation.UPDATE_PUSH_STATUS);
                    updatePush.execute();
                }else if(!Build.VERSION.RELEASE.equals(LocalDb.getDeviceOSVersion())){
                    PushRegistration updatePush = new PushRegistration(this, PushRegistration.Operation.UPDATE_DEVICE_OS_VERSION);
                    updatePush.execute();
                }

            }
        }
        
        // Kept in a field because onActivityResult checks the GPS provider again after the
        // settings screen returns.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        
        /*Device is connected to location service(GPS) */
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){

			checkLocationPermissions();

        }else{
                showGPSPermissionDialog();
        }

    }

    /**
     * With permission, start Elnotec with location and leave. Without it, request it;
     * onRequestPermissionsResult then continues the flow.
     */
    private void checkLocationPermissions(){
    	if(PermissionHandler.checkLocationPermissions(SplashScreenActivity.this)){
    		startElnotecEngine(true);
    		getLocationFromLocationServices();
    		launchLocusActivity();

    	}else{
    		PermissionHandler.requestLocationPermission(this);
    	}
    }
    
    /**
     * The dialog cannot be cancelled, so neither back nor an outside tap closes it; the user must
     * choose a button, and both buttons report to this activity's onClick.
     */
    private void showGPSPermissionDialog(){
    	final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this);
        
        // Setting Dialog Title
        alertDialog.setTitle("Location Services Required");
        
        // Setting Dialog Message
        alertDialog.setMessage(getResources().getString(R.string.dialogEnableGPS));
        alertDialog.setCancelable(false);
        
        // On pressing Settings button
        alertDialog.setPositiveButton(getResources().getString(R.string.yes), this);
        
        // on pressing cancel button
        alertDialog.setNegativeButton(getResources().getString(R.string.no), this);
        
        // Showing Alert Message
        alertDialog.show();
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than positive, which here means the negative one, gives up on GPS:
		// Elnotec starts without location and the app moves on. The positive button opens the
		// system location settings and waits for onActivityResult.
		if (DialogInterface.BUTTON_POSITIVE != which) {
			startElnotecEngine(false);
			
    		launchLocusActivity();
			
		}else{
			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_SETTINGS);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_GPS_SETTINGS:
			// The user may return from settings without turning GPS on, in which case the dialog
			// is shown again. This loop lasts until GPS is on or the user chooses no.
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				checkLocationPermissions();
			}else{
				showGPSPermissionDialog();
			}

			break;
		default:
			break;
		}
	}

    /**
     * Called once location handling is settled; the delay and the navigation run in
     * BackgroundSplashTask.
     */
    private void launchLocusActivity(){
        new BackgroundSplashTask().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(NetworkUtils.isConnectionAvailable(this)){
            Log.v(TAG, "StoreId: "+LocalDb.getStoreId());
            // Silent re-login runs on every onStart. It needs a stored username and password that
            // are non-null, non-empty and not the literal text "null" (any case), except that a
            // Facebook login's password is that literal.
            if(LocalDb.isLoggedIn() && LocalDb.getPassword() != null && LocalDb.getUserName() != null &&
                    (LocalDb.isFacebookUser() || !LocalDb.getPassword().equalsIgnoreCase("null")) && !LocalDb.getPassword().equalsIgnoreCase("") &&
                    !LocalDb.getUserName().equalsIgnoreCase("null") && !LocalDb.getUserName().equalsIgnoreCase("")){
                checkUserProfile();
            }
        }
        else{
            // Without a connection, only an alert is shown and the splash flow started in onCreate
            // carries on regardless.
            Utils.showAlert(SplashScreenActivity.this, getString(R.string.no_internet));
        }
        FlurryAgent.setCaptureUncaughtExceptions(true);
    }

    protected void checkUserProfile() {
        // The stored credentials are sent again with the login type chosen by isFacebookUser,
        // either NATIVE or FACEBOOK, and with null as the first argument.
        if(!LocalDb.isFacebookUser()){
            LoginWebService.requestLogin(null,this, LocalDb.getUserName(), LocalDb.getPassword(), LoginTypeEnum.NATIVE);
        }else{
            LoginWebService.requestLogin(null,this, LocalDb.getUserName(), LocalDb.getPassword(), LoginTypeEnum.FACEBOOK);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so that classes in secondary
        // dex files can be loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Waits off the main thread so the splash stays visible, then navigates from onPostExecute,
     * which runs on the main thread where startActivity and finish belong.
     */
    private class BackgroundSplashTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // If the sleep is interrupted, the stack trace is printed and the navigation still
                // happens, only sooner.
                Thread.sleep(SPLASH_SHOW_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            /**
             * check if data is present in the intent
             * if it is present, user selected the coupon id from the notification
             * */
            Uri uri = getIntent().getData();
            // Extras take priority over the intent's data: a non-empty couponId extra, as sent
            // when a notification is tapped, replaces any data URI with a coupon deep link.
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                if (!TextUtils.isEmpty(bundle.getString(COUPON_ID))) {
                    String couponId = bundle.getString(COUPON_ID);
                    uri = Uri.parse("com.ixvito.b2c.cub://Coupon/?couponid=" + couponId);

                    HashMap<String, String> arguments = new HashMap<>();
                    arguments.put("Action", "Coupons");
                    FlurryAgent.logEvent("Push Notification - Open app", arguments, true);
                }
            }
            Intent mIntent = new Intent(SplashScreenActivity.this, LocusActivity.class);

            //check if intent contains uri's from deeplinks
            mIntent = filterDeeplinkData(uri, mIntent);

            // Starts LocusActivity with whatever extras filterDeeplinkData added, which may be
            // none.
            startActivity(mIntent);

            // Finishing removes the splash from the back stack, so pressing back in LocusActivity
            // does not return here.
            finish();
        }
    }

    /**
     * Maps a URI onto LocusActivity extras, or, when there is no URI, a uri string extra. It
     * returns the same intent it was given.
     */
    private Intent filterDeeplinkData(Uri uri, Intent intent) {
        if(uri!=null){
            // Parse the Content Uri

            Uri url_mainData = Uri.parse(uri.toString().toLowerCase());

            // The host is matched in lowercase, so Coupon and COUPON both select the coupon
            // branch. Query values are read from url_mainData, the fully lowercased copy, so
            // parameter names match in any case but their values arrive lowercased. An unknown
            // host adds nothing, and LocusActivity then opens with no loadFragment extra.
            switch (uri.getHost().toLowerCase()){
                case "couponlist": case "coupon":
                    intent.putExtra("loadFragment", 2);
                    intent.putExtra("couponId", url_mainData.getQueryParameter("couponid"));
                    break;
                case "storelocator":
                    intent.putExtra("loadFragment", 10);
                    break;
                case "mystore":
                    intent.putExtra("loadFragment", 11);
                    break;
                case "weeklyaddetailsdeeplink":
                case "weeklyadcarouseldeeplink":
                case "weeklyad":
                    intent.putExtra("loadFragment", 1);
                    try {

                        // A missing weeklyad parameter stores 0, and a number is stored as parsed;
                        // for example, ?weeklyad=42 gives 42.
                        if(url_mainData.getQueryParameter("weeklyad")==null){
                            intent.putExtra("Deeplink_Key_WeeklyAd",0);

                        }else {
                            intent.putExtra("Deeplink_Key_WeeklyAd",Integer.parseInt(url_mainData.getQueryParameter("weeklyad")));
                        }
                    }catch (NumberFormatException ex){
                        // For a non-numeric value such as abc, no Deeplink_Key_WeeklyAd extra is
                        // added, but the loadFragment value 1 set above stays.
                        Log.e(TAG, "Unable to convert Weekly Ad ID to int : " + uri.getQueryParameter("weeklyad"));  }
                    break;
                case "myrewards":
                    intent.putExtra("loadFragment", 3);
                    break;
                case "myaccount":
                    intent.putExtra("loadFragment", 13);
                    break;
            }
        }else if( getIntent().getExtras() != null){
            // Reached only when there is no data URI and the extras are non-null. A uri extra
            // containing view-ads selects loadFragment 1, the same value the weekly ad hosts use.
            Log.e(TAG, "Intent Url = " + getIntent().getStringExtra("uri"));
            String uriPath = getIntent().getStringExtra("uri");
            if (uriPath != null && uriPath.contains( "view-ads")) {
                intent.putExtra("loadFragment", 1);
            }
        }
        return intent;
    }

    //Location services runtime permission

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is handled; any other code returns without anything done here.
        if (requestCode == 2) {
            // Received permission result for location permission.

            // Check if the only required permission has been granted
            if (PermissionHandler.verifyPermissions(grantResults)) {
                startElnotecEngine(true);
                getLocationFromLocationServices();
            } else {
            	startElnotecEngine(false);
            }
    		// Runs whether or not permission was granted, so a refusal still leads to
    		// LocusActivity, only with Elnotec started without location.
    		launchLocusActivity();

        }
    }

    private void getLocationFromLocationServices(){

    	// Reached only after location permission has been granted, whether from
    	// checkLocationPermissions or from onRequestPermissionsResult.
    	LocationUtility.getCurrentLocation();

    }

    private void startElnotecEngine(boolean isLocationEnabled){
        // Elnotec is skipped entirely when the elnotec_id resource is empty.
        if(getResources().getString(R.string.elnotec_id).length() !=0){

            try {
            	Log.e(ELNOTEC_TAG,"Initialise elnotec observer---"+isLocationEnabled);
                // isLocationEnabled is passed through unchanged, and the application context is
                // used rather than this activity.
                mElnotecObserver = new ElnotecObserver(getApplicationContext(), getResources().getString(R.string.elnotec_id), isLocationEnabled);
            } catch (GooglePlayServicesMissingException    |	
            		MissingApplicationIdException           |       IncorrectContextException e) {
                // If the constructor throws any of the three caught exceptions, the trace is
                // printed and startup continues. mElnotecObserver then keeps its previous value,
                // which is null if no earlier call succeeded.
                e.printStackTrace();
            }
        }
    }
}
