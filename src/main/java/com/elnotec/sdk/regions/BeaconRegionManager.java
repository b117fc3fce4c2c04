package com.elnotec.sdk.regions;

import com.elnotec.sdk.actions.ActionManager;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.messages.ELNOTECSignal;
import com.elnotec.sdk.nearby.NearbyManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * The beacon regions (proximity UUIDs) the platform watches and its beacon signals. Ranged
 * beacons of those regions update nearby; a beacon signal coming into range fires its actions.
 */
public class BeaconRegionManager {

    private static BeaconRegionManager instance;

    public static BeaconRegionManager getInstance() {
        if (instance == null) {
            instance = new BeaconRegionManager();
        }
        return instance;
    }

    /** proximity UUIDs (lower case) */
    public final LinkedHashSet<String> regions = new LinkedHashSet<>();
    private final HashMap<String, JSONObject> signals = new HashMap<>();
    private final HashSet<String> inRange = new HashSet<>();
    private final HashSet<String> reported = new HashSet<>();

    static String key(JSONObject beacon) {
        return beacon.optString("uuid").toLowerCase(Locale.US) + ":" + beacon.optInt("major") + ":" + beacon.optInt("minor");
    }

    /** The registration's beacons: {"uuids": [...]}. */
    public synchronized void handleBeacons(JSONObject beacons) {
        JSONArray uuids = beacons.optJSONArray("uuids");
        if (uuids != null) {
            regions.clear();
            for (int i = 0; i < uuids.length(); i++) {
                regions.add(uuids.optString(i).toLowerCase(Locale.US));
            }
        }
    }

    /** Keeps the beacon signals of a nearby response. */
    public synchronized void setSignals(JSONArray signalsJson) {
        signals.clear();
        for (int i = 0; i < signalsJson.length(); i++) {
            JSONObject signal = signalsJson.optJSONObject(i);
            if (signal != null && "beacon".equals(signal.optString("type"))) {
                signals.put(key(signal), signal);
            }
        }
    }

    /** Watches the signals' regions too, and forgets the range state of signals gone. */
    public synchronized void updateSignals(JSONArray signalsJson) {
        for (JSONObject signal : signals.values()) {
            regions.add(signal.optString("uuid").toLowerCase(Locale.US));
        }
        inRange.retainAll(signals.keySet());
    }

    /**
     * Beacons of one scan: a signal's beacon coming into range fires its actions; a beacon of a
     * watched region not yet reported updates nearby.
     */
    public void beaconsRanged(JSONArray beacons) {
        JSONArray ofRegions = new JSONArray();
        boolean unreported = false;
        JSONObject[] reached;
        synchronized (this) {
            HashSet<JSONObject> entered = new HashSet<>();
            for (int i = 0; i < beacons.length(); i++) {
                JSONObject beacon = beacons.optJSONObject(i);
                String key = key(beacon);
                if (signals.containsKey(key) && inRange.add(key)) {
                    entered.add(signals.get(key));
                }
                if (regions.contains(beacon.optString("uuid").toLowerCase(Locale.US))) {
                    ofRegions.put(beacon);
                    unreported |= reported.add(key);
                }
            }
            reached = entered.toArray(new JSONObject[0]);
        }
        for (JSONObject signal : reached) {
            ActionManager.getInstance().signalReached(new ELNOTECSignal(signal));
        }
        if (unreported) {
            NearbyManager.getInstance().updateFromBeacons(LocationManager.getInstance().getRoxLocation(), ofRegions);
        }
    }

    /** Beacons ranged from now on are reported to nearby again. */
    public synchronized void forgetReported() {
        reported.clear();
    }
}
