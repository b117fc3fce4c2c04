package com.ixvito.mobile.android.aisle411;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.ixvito.mobile.android.caching.AsyncTask;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.model.StoreList;

/**
 * CheckStoreRadius Used to hold the Check Store Radius Functionality
 */
public class CheckStoreRadius extends Service {

    private LocalBroadcastManager broadcaster;
    Location curentLocation;
    StoreList store;
    Bundle radiusBundle;
    LocationManager locMgr;
    /**
     * Action of the local result broadcast. Receivers read the bundle extra "checkStoreRadius",
     * whose "storeValue" entry holds the StoreList.
     */
    public static String CHECKRADIUS = "checkRadius";
    StoreDetailsUpdate updateStoreDetails ;

    /**
     * Method called for Service creation.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Access LocalBroadcastManager through getInstance(). This returns a LocalBroadastManager to use
        updateStoreDetails = new StoreDetailsUpdate();
        radiusBundle = new Bundle();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }


    /**
     * Broadcasts the result and stops the service.
     */
    public void sendResult(Bundle checkRadius) {

        Intent storeRadiusBundle = new Intent(CHECKRADIUS);
        storeRadiusBundle.putExtra("checkStoreRadius", checkRadius);
        // This is where you actually use broadcaster. Use sendBoradcast to send the data for broadcast.
        broadcaster.sendBroadcast(storeRadiusBundle);
        // The service stops after the first result the callback delivers.
        stopSelf();

    }

    /**
     * Starts the store radius check for the location passed in the intent.
     */
    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {

        try {

            // START_NOT_STICKY keeps Android from restarting the service with a null intent.
            if (intent.hasExtra("currentLocation")) {
                curentLocation = intent.getExtras().getParcelable("currentLocation");
            }
            // With no connection, the service stops without broadcasting, so receivers get no
            // result.
            if (NetworkUtils.isConnectionAvailable(this)) {

                new com.ixvito.mobile.android.caching.AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Without a location, nothing is checked or broadcast, and the service is
                        // not stopped.
                        if (curentLocation != null) {
                            // Check the store radius for the current location.
                            updateStoreDetails.checkStoreRadius(null, curentLocation, new StoreDetailsUpdate
                                    .storesCallBack<StoreList>() {
                                @Override
                                public void storesNotify(StoreList Response) {
                                    store = Response;
                                    // radiusBundle is a single field reused across every start of
                                    // the service.
                                    radiusBundle.putSerializable("storeValue",
                                            store);
                                    sendResult(radiusBundle);
                                }
                            });
                        }
                        return null;
                    }
                }.execute();
            } else {
                stopSelf();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
