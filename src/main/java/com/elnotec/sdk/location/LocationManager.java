/*
 * Receives fixes from the GPS and network providers on the main looper, filters them against the
 * accuracy and actionable thresholds from the registration config, keeps the current fix and
 * passes it to NearbyManager. The nextReason field decides which fixes are posted through
 * LocationUpdater: the first one after creation (FOREGROUND) or after a stop (REACTIVATED), then
 * any that updated nearby. AppConfig.locationEnabled tracks whether updates are actually running.
 */
package com.elnotec.sdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.nearby.LocationUpdater;
import com.elnotec.sdk.nearby.NearbyManager;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.logging.Logger2;

/**
 * Location updates from the device's GPS and network providers. Each usable fix becomes the
 * current location and may update nearby signals; the first fix after (re)activation, and each
 * fix that updated nearby, is posted to the platform.
 */
public class LocationManager implements LocationListener {

    /**
     * These are the minimum time and distance between updates asked of each provider: 30 seconds
     * and 10 metres.
     */
    private static final long MIN_TIME_MS = 30000;
    private static final float MIN_DISTANCE_M = 10;

    private static LocationManager instance;

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /** The next getInstance builds a new manager: its first fix is posted as "opened". */
    public static void resetInstance() {
        instance = null;
    }

    private RoxLocation current;
    private boolean updating = false;
    /**
     * Any value other than DEFAULT forces the next fix to be posted, whether or not it updated
     * nearby.
     */
    private LocationUpdater.LocationReason nextReason = LocationUpdater.LocationReason.FOREGROUND;

    public void startUpdatingLocation() {
        Context context = ELNOTECService.context;
        // Without fine location permission, no provider is requested and locationEnabled stays
        // false; a later call can try again once permission is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger2.warn("No location permission, location stays off");
            AppConfig.locationEnabled = false;
            return;
        }
        AppConfig.locationEnabled = true;
        // Calling again while updates are running only refreshes the enabled flag, so providers
        // are never registered twice.
        if (updating) {
            return;
        }
        android.location.LocationManager system = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Each provider present on the device is requested, and the newer of their last known
        // fixes is kept. For example, a GPS fix at time 1000 and a network fix at 2000 keep the
        // network fix.
        for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            if (system.getAllProviders().contains(provider)) {
                system.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                Location known = system.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        }
        updating = true;
        if (last != null) {
            // The newest cached fix is fed through the normal path straight away, so a current
            // location and an initial post do not wait for the first live update.
            onLocationChanged(last);
        }
    }

    public void stopUpdatingLocation() {
        AppConfig.locationEnabled = false;
        if (updating) {
            ((android.location.LocationManager) ELNOTECService.context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            updating = false;
            // Once updates have been removed, the next fix after a restart is posted with the
            // REACTIVATED reason.
            nextReason = LocationUpdater.LocationReason.REACTIVATED;
        }
    }

    /**
     * The current location, or null when there is none or it is older than the platform's
     * max_age (seconds).
     */
    public RoxLocation getRoxLocation() {
        Double maxAge = config().maxAge;
        // maxAge is in seconds and is compared in milliseconds. For example, with a maxAge of 60 a
        // fix taken 61,000 ms ago gives null. Without a maxAge, the fix never goes stale.
        if (current != null && maxAge != null && System.currentTimeMillis() - current.getTime() > maxAge * 1000) {
            return null;
        }
        return current;
    }

    @Override
    public void onLocationChanged(Location location) {
        AppConfig config = config();
        // A fix without an accuracy value always passes. For example, with an accuracy limit of
        // 50, a fix of 80 m is dropped and the previous current location is kept.
        if (config.accuracy != null && location.hasAccuracy() && location.getAccuracy() > config.accuracy) {
            Logger2.debug("Location fix dropped, accuracy " + location.getAccuracy());
            return;
        }
        current = new RoxLocation(location);
        boolean nearbyUpdated = false;
        // Nearby is updated only from a fix at least as accurate as the actionable limit. A less
        // accurate fix still becomes the current location.
        if (config.actionable == null || !location.hasAccuracy() || location.getAccuracy() <= config.actionable) {
            nearbyUpdated = NearbyManager.getInstance().updateFromLocation(current);
        }
        // After one post the reason drops back to DEFAULT, so later fixes are posted only when
        // they changed the nearby signals. Posting is skipped while no LocationUpdater exists.
        if ((nextReason != LocationUpdater.LocationReason.DEFAULT || nearbyUpdated) && LocationUpdater.instance != null) {
            LocationUpdater.instance.sendLocationUpdate(current, nextReason, 3);
            nextReason = LocationUpdater.LocationReason.DEFAULT;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private static AppConfig config() {
        try {
            return AppConfig.getInstance();
        } catch (MissingApplicationIdException e) {
            // Without an application id, a fresh config with all thresholds null is used, so no
            // fix is filtered and none goes stale.
            return new AppConfig();
        }
    }
}
