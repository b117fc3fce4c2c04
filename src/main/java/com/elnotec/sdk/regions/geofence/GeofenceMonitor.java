package com.elnotec.sdk.regions.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.geofence.RoxGeofenceManager;
import com.elnotec.system.logging.Logger2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.List;

/**
 * Registers the geofences of RoxGeofenceManager with Play services; their events go to
 * ELNOTECService (action ELNOTECService.GEOFENCE_EVENT).
 */
public class GeofenceMonitor {

    private static boolean monitoring = false;

    private static PendingIntent pendingIntent(Context context) {
        Intent intent = new Intent(context, ELNOTECService.class).setAction(ELNOTECService.GEOFENCE_EVENT);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Removes the geofences registered so far. */
    public static void reset() {
        if (monitoring) {
            monitoring = false;
            LocationServices.getGeofencingClient(ELNOTECService.context).removeGeofences(pendingIntent(ELNOTECService.context));
        }
    }

    /** Registers the current geofences while location is enabled. */
    @SuppressWarnings("MissingPermission")
    public static void refresh() {
        List<Geofence> geofences = RoxGeofenceManager.getInstance().getGeofences();
        if (!AppConfig.locationEnabled || geofences.isEmpty()) {
            return;
        }
        // Geofencing is Play services' location service, at the version this SDK is built with;
        // where that can't be had (a host that answers only the plain availability check, as
        // Robolectric does), no geofences are registered.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ELNOTECService.context,
                GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) != ConnectionResult.SUCCESS) {
            Logger2.warn("Play services location unavailable, geofences not registered");
            return;
        }
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
        monitoring = true;
        LocationServices.getGeofencingClient(ELNOTECService.context)
                .addGeofences(request, pendingIntent(ELNOTECService.context))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger2.warn("Geofences not registered: " + e.getMessage());
                    }
                });
    }
}
