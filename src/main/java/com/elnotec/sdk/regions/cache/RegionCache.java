package com.elnotec.sdk.regions.cache;

import android.preference.PreferenceManager;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.regions.BeaconRegionManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the watched beacon regions in the default preferences, so beacons can be ranged before
 * the registration is back.
 */
public class RegionCache {

    static final String REGIONS_KEY = "com.elnotec.beacon-regions";

    /** Fills the regions from the cache when none are known. */
    public static void load() {
        BeaconRegionManager manager = BeaconRegionManager.getInstance();
        String json = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.context).getString(REGIONS_KEY, null);
        synchronized (manager) {
            if (json == null || !manager.regions.isEmpty()) {
                return;
            }
            try {
                JSONArray uuids = new JSONArray(json);
                for (int i = 0; i < uuids.length(); i++) {
                    manager.regions.add(uuids.getString(i));
                }
            } catch (JSONException e) {
                // a broken cache is overwritten by the next save
            }
        }
    }

    public static void save() {
        BeaconRegionManager manager = BeaconRegionManager.getInstance();
        String json;
        synchronized (manager) {
            json = new JSONArray(manager.regions).toString();
        }
        PreferenceManager.getDefaultSharedPreferences(ELNOTECService.context).edit().putString(REGIONS_KEY, json).apply();
    }
}
