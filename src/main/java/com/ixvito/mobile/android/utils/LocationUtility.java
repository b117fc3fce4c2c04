/*
 * Keeps one process-wide location state in static fields and feeds it from the Google Play
 * Services fused location provider. initLocations must run first: it stores the Context and builds
 * the GoogleApiClient and LocationRequest that every other method dereferences. requestUpdates
 * connects the client, and onConnected calls requestCurrentLocation. That method caches the last
 * known fix, then starts fused updates or stops them depending on whether any listeners are
 * registered. Each fused update goes through locationListener, which caches the fix, saves it
 * through LocalDb and passes it on to every registered android.location listener.
 */
package com.ixvito.mobile.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixvito.mobile.android.db.LocalDb;

import java.util.ArrayList;
import java.util.List;

public class LocationUtility {

    /**
     * Preferred update interval in milliseconds; createLocationRequest also sets a 5000 ms fastest
     * interval, so updates may arrive as often as every 5 seconds.
     */
    private static final int LOCATION_UPDATE_INTERVAL = 8*1000; // 8 seconds
    /**
     * Smallest displacement in meters, so a fix that moves less than 10 m from the last one does
     * not produce an update.
     */
    private static final int LOCATION_DISTANCE = 10; // 10 meters
    private static final int REQUEST_RESOLVE_ERROR = 1021;

    /**
     * Multiply kilometres by this factor to get miles, e.g. 10 km × 0.62137119 = 6.2137 miles.
     */
    public static final double KM_TO_MILES_CONVERSION_FACTOR = 0.62137119;

    private static LocationUtility instance = null;

    /**
     * Callers added through requestLocationUpdates; an ArrayList allows duplicates, so a listener
     * added twice is notified twice per fix.
     */
    private static List<android.location.LocationListener> listenerList = new ArrayList<>();

    private static GoogleApiClient googleApiClient;



    /**
     * Set on every initLocations call and used for the permission checks; the client keeps
     * whatever context it was first built with.
     */
    private static Context context;
    /**
     * Null until the first last-known fix or fused update arrives.
     */
    private static Location currentLocation;
    private static LocationRequest locationRequest;

    /**
     * A null location does not overwrite the cached fix, but it is still forwarded to every
     * listener.
     */
    private static LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(final Location location) {

            if(location != null) {
                currentLocation = location;
                LocalDb.updateLocation(location);
            }

            // Iterates over a copy so a listener that adds or removes itself during the callback
            // does not cause a ConcurrentModificationException.
            for(android.location.LocationListener listener : new ArrayList<>(listenerList)) {
                listener.onLocationChanged(location);
            }
        }
    };


    /**
     * Initializes LocationUtility with Context object and starts Location related operations
     * @param ctx the Context used for the Google API client and permission checks
     */
    public static void initLocations(Context ctx) {

        context = ctx;

        if (instance == null) {
            instance = new LocationUtility();
        }

        // Init Google Client and create Location Request
        setUpGoogleClient();
        createLocationRequest();
    }

    private static void setUpGoogleClient() {

        // GoogleApiClient object is needed to use Google Play Services APIs.
        if (googleApiClient == null) {
            // Built only once, so later initLocations calls reuse this client; building does not
            // connect it, requestUpdates does.
            googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(
                    new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {

                            //If everything went fine lets get latitude and longitude
                            requestCurrentLocation();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Reconnecting makes onConnected run again, which repeats
                            // requestCurrentLocation.
                            googleApiClient.connect();
                        }
                    }
                )

                .addOnConnectionFailedListener(
                    new GoogleApiClient.OnConnectionFailedListener() {

                        // Failures are ignored, so the client stays disconnected until
                        // requestUpdates calls connect again.
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                        }
                    }
                )

                .addApi(LocationServices.API)
                .build();
        }
    }


    private static void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(LOCATION_DISTANCE);
    }

    /**
     * Does nothing unless the client is connected and at least one of the fine or coarse location
     * permissions is granted.
     */
    public static void requestCurrentLocation() {

        if (googleApiClient != null && googleApiClient.isConnected()) {

            // Returns only when both permissions are denied, so either one is enough.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }

            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            // A last known fix makes continuous updates unnecessary unless listeners are registered.
            // Without one, updates start and the fix arrives later through locationListener.
            if(location != null) {
                // With no listeners registered, the last known fix alone is enough and fused
                // updates are removed.
                currentLocation = location;
                LocalDb.updateLocation(location);
                if(listenerList.isEmpty()) {
                    stopLocationUpdates();
                }
                else {
                    startLocationUpdates();
                }
            }
            else {
                startLocationUpdates();
            }
        }
    }

    /**
     * Returns the cached value at once; when no last fix exists the new fix arrives later through
     * locationListener, so this may return null or an older fix.
     */
    public static Location getCurrentLocation() {
        requestCurrentLocation();
        return currentLocation;
    }

    /**
     * Does nothing before initLocations; once connected, onConnected calls requestCurrentLocation.
     */
    public static void requestUpdates() {

        if(googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    public static void cancelUpdates() {

        if(googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }


    /**
     * Requires initLocations to have run, since googleApiClient is used here without a null check.
     */
    private static void startLocationUpdates() {

        if (googleApiClient.isConnected()
            && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
        }
    }

    private static void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
    }

    /**
     * Registers the listener first, so if the client is not yet connected the listener is still
     * served once onConnected starts updates.
     */
    public static void requestLocationUpdates(android.location.LocationListener location) {
        listenerList.add(location);
        startLocationUpdates();
    }

    public static void removeLocationUpdates(android.location.LocationListener location) {
        // Removes one occurrence only and does not stop fused updates even when the list becomes
        // empty; updates stop when requestCurrentLocation next finds a last fix with no listeners.
        listenerList.remove(location);
    }
}
