/*
 * Turns the geofence-type signals of each nearby response into circular Play services geofences,
 * triggered on entry and never expiring, and keeps the signals by id. When Play services reports
 * an entry, the request id of each triggering geofence is looked up in that map and the signal
 * goes to ActionManager. The map and the list are replaced together under the manager's monitor.
 */
package com.elnotec.sdk.geofence;

import android.content.Intent;

import com.elnotec.sdk.actions.ActionManager;
import com.elnotec.sdk.messages.ELNOTECSignal;
import com.elnotec.system.logging.Logger2;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the geofence signals of the latest nearby response as Play services geofences, and turns
 * a geofence entry into the actions of its signal.
 */
public class RoxGeofenceManager {

    private static RoxGeofenceManager instance;

    public static RoxGeofenceManager getInstance() {
        if (instance == null) {
            instance = new RoxGeofenceManager();
        }
        return instance;
    }

    private final HashMap<String, ELNOTECSignal> signals = new HashMap<>();
    private final ArrayList<Geofence> geofences = new ArrayList<>();

    /**
     * Both collections are cleared first, so only signals from the latest response can fire; a
     * geofence registered earlier whose id is gone is ignored in handleEvent.
     */
    public synchronized void updateGeofences(JSONArray signalsJson) {
        signals.clear();
        geofences.clear();
        for (int i = 0; i < signalsJson.length(); i++) {
            JSONObject signal = signalsJson.optJSONObject(i);
            // Signals of other types, and array entries that are not objects, are skipped.
            if (signal == null || !"geofence".equals(signal.optString("type"))) {
                continue;
            }
            ELNOTECSignal elnotecSignal = new ELNOTECSignal(signal);
            signals.put(elnotecSignal.getId(), elnotecSignal);
            geofences.add(new Geofence.Builder()
                    .setRequestId(elnotecSignal.getId())
                    .setCircularRegion(signal.optDouble("lat"), signal.optDouble("lon"), (float) signal.optDouble("radius", 100))
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build());
        }
    }

    public synchronized List<Geofence> getGeofences() {
        // Returns a copy, so the caller can register the geofences without holding the lock while
        // the list is replaced.
        return new ArrayList<>(geofences);
    }

    /**
     * Handles the geofencing event Play services sent to the service: each geofence entered
     * fires its signal's actions.
     */
    public void handleEvent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Exit and dwell transitions, error events and intents that are not geofencing events are
        // all dropped.
        if (event == null || event.hasError() || event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER) {
            Logger2.debug("Geofence event ignored");
            return;
        }
        for (Geofence geofence : event.getTriggeringGeofences()) {
            ELNOTECSignal signal;
            synchronized (this) {
                // Only the lookup is locked; the actions fire outside the monitor, as in
                // ActionManager.
                signal = signals.get(geofence.getRequestId());
            }
            if (signal != null) {
                ActionManager.getInstance().signalReached(signal);
            }
        }
    }
}
