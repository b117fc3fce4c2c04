package com.ixvito.stubs.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzq;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the fused location provider (LocationServices.FusedLocationApi, Robolectric): a shadow
 * that gives the device's fix as the host's LocationManager holds it: the last known GPS location, and
 * its GPS updates passed on to the app's listener. Use with instrumentedPackages
 * "com.google.android.gms.internal.location" (robolectric.properties or @Config).
 */
@Implements(zzq.class)
public class ShadowFusedLocationApi {

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    @Implementation
    protected Location getLastLocation(GoogleApiClient client) {
        return locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(),
                request.getSmallestDisplacement(), forwarders.computeIfAbsent(listener, l -> l::onLocationChanged));
        return null;
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager().removeUpdates(forwarder);
        }
        return null;
    }

    /** The location service of the application the host runs now. */
    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
