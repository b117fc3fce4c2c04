/*
 * Decides between reusing a stored registration reply and sending a new registration request.
 * doInBackground reads the stored reply off the main thread and passes it on only while its
 * received_ts is under 24 hours old. onPostExecute then takes one of two paths. On the cached path
 * it replays the reply's feature flags, beacons and geo settings and schedules the manager's
 * refreshRunnable for when the reply turns 24 hours old. On the network path it builds the device
 * payload and posts it, leaving the answer to RegistrationResponseHandler, which stores a fresh
 * reply for later runs.
 */
package com.elnotec.sdk.nearby;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.services.FeatureFlagProcessor;
import com.elnotec.sdk.services.PushTokenProvider;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.config.DeviceInfo;
import com.elnotec.sdk.config.DeviceState;
import com.elnotec.sdk.config.FeatureFlags;
import com.elnotec.sdk.regions.BeaconRegionManager;
import com.elnotec.sdk.regions.cache.RegionCache;
import com.elnotec.system.logging.Logger2;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.util.ObjectStorage;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by RegistrationManager.loadCachedRegistration on the thread pool executor, so runs can
 * overlap; the background result is either a JSONObject or null.
 */
final class CachedRegistrationTask extends AsyncTask<Void, Void, Object> {
    final RegistrationManager manager;
    CachedRegistrationTask(RegistrationManager registrationManager) {
        manager = registrationManager;
    }

    //////////////////////////////////////////////////////////////////////////
    // Load
    //////////////////////////////////////////////////////////////////////////

    @Override
    protected final Object doInBackground(Void... params) {
        return readCachedRegistration();
    }

    @Nullable
    private Object readCachedRegistration() {
        try {
            // The stored object is expected to be the String that RegistrationCacheWriter
            // serialises; any other type falls through to null, and read errors are logged and
            // also give null.
            final Object data = new ObjectStorage().read(ELNOTECService.context, manager.registrationStore);
            if (data instanceof String) {
                try {
                    final JSONObject jsonData = new JSONObject((String)data);
                    // A reply without received_ts counts as stored at time 0, so it is always
                    // older than 24 hours and forces a new registration.
                    final long registeredAt = jsonData.optLong("received_ts", 0L);

                    // Should we do a new registration?
                    if (System.currentTimeMillis() - registeredAt > 86400000L) return null;

                    return jsonData;
                } catch (JSONException ex) {
                    Logger2.logError("Error fetching registration from internal storage", ex);
                }
            }
        } catch (IOException | ClassNotFoundException ex) {
            Logger2.logError("Error fetching registration from internal storage", ex);
        }
        return null;
    }

    //////////////////////////////////////////////////////////////////////////
    // Process result
    //////////////////////////////////////////////////////////////////////////

    @Override
    protected final void onPostExecute(Object result) {
        // Cached!
        if (result != null && result instanceof JSONObject) {
            final JSONObject json = (JSONObject)result;
            Logger2.logInfo("Using cached registration result");

            // Handle refresh timer
            final long received = json.optLong("received_ts", 0L);

            // Refresh registration in 24 hours
            long refreshInterval = 86400000L - (System.currentTimeMillis() - received);
            if (refreshInterval > 0) {
                // Removing first keeps at most one pending refresh on the handler when the task
                // runs several times.
                manager.handler.removeCallbacks(manager.refreshRunnable);
                // When it fires, refreshRunnable starts this task again; by then the reply is
                // stale, so that run registers over the network.
                manager.handler.postDelayed(manager.refreshRunnable, refreshInterval);
            }

            try {
                // getJSONObject throws when config_payload is absent, which jumps to the outer
                // catch and also skips the beacons and geo steps below.
                JSONObject configPayload = json.getJSONObject("config_payload");
                if (configPayload != null) {
                    // optInt returns 0 for a missing key, so both o and f default to 0.
                    FeatureFlagProcessor.process(configPayload.optInt("o"));
                    int flags = configPayload.optInt("f");
                    // A zero bitmap leaves the current FeatureFlags untouched rather than clearing
                    // them.
                    if (flags == 0) {
                        Logger2.logInfo("No feature flags to process");
                    }
                    else {
                        final FeatureFlags featureFlags = FeatureFlags.getInstance();
                        Logger2.logInfo("Updating feature flags with bitmap: " + flags);
                        featureFlags.bitmap = flags;
                        featureFlags.apply();
                    }
                }
                else {
                    Logger2.logInfo("No payload found to process, bailing");
                }

                final JSONObject beaconsJson = json.optJSONObject("beacons");
                if (beaconsJson != null) {
                    // The beacons object goes to the region manager before RegionCache is loaded
                    // and saved.
                    BeaconRegionManager.getInstance().handleBeacons(beaconsJson);
                    RegionCache.load();
                    RegionCache.save();
                }

                try {
                    AppConfig config = AppConfig.getInstance();
                    // A missing geo key throws JSONException into the outer catch; each field
                    // below is read in its own try, so one missing value keeps its old setting
                    // without stopping the others.
                    JSONObject geo = (JSONObject)json.get("geo");
                    try { config.accuracy = geo.getDouble("accuracy"); }
                    catch (JSONException ex) { ex.printStackTrace(); }
                    try { config.maxAge = geo.getDouble("max_age"); }
                    catch (JSONException ex) { ex.printStackTrace(); }
                    try { config.actionable = geo.getDouble("actionable"); }
                    catch (JSONException ex) { ex.printStackTrace(); }
                } catch (MissingApplicationIdException ex) {
                    ex.printStackTrace();
                }
            } catch (JSONException ex) {
                Logger2.logError("Couldn't handle registration response, json exception", ex);
            }
        }
        // Not Cached!
        else {
            Logger2.logInfo("Fetching fresh registration result");

            // putOpt leaves out any key whose value is null, so an unset application id or device
            // id is simply absent from the request body.
            JSONObject params = new JSONObject();
            try {
                params.putOpt("device_type", "Android");
                params.putOpt("application_id", AppConfig.applicationId);
                params.putOpt("device_id", AppConfig.deviceId);
                params.putOpt("device_info", DeviceInfo.getInfo());
                params.putOpt("device_state", DeviceState.getDeviceState());
                params.putOpt("application_state", DeviceState.getApplicationState());
                params.putOpt("sdk_build", 45);
                params.putOpt("sdk_version", "2.0.45");
                params.putOpt("sdk_location_activated", AppConfig.locationActivated);
                params.putOpt("sdk_targeting_limited", AppConfig.targetingLimited);
                params.putOpt("sdk_local_notifications_enabled", AppConfig.localNotificationsEnabled);
                params.putOpt("metadata", manager.buildMetadata());

                try {
                    // Token lookup failures are only logged and registration continues;
                    // device_token is also left out for a null or empty token.
                    String token = PushTokenProvider.getToken(ELNOTECService.context);
                    if (!TextUtils.isEmpty(token)) {
                        params.put("device_token", token);
                    }
                } catch (Exception ex) {
                    Logger2.logWarn("Registration: Cannot get GCM registration id!");
                }

                ApiClient client = ApiClient.newInstance();
                // The handler gets the manager so a successful reply can update its state and be
                // cached.
                RegistrationResponseHandler handler = new RegistrationResponseHandler(manager);

                // Send HTTP request
               StringEntity entity = new StringEntity(params.toString(), "UTF-8");
               entity.setContentType("application/json");
               // The placeholders in the template are filled in by ApiClient.resolvePath.
               String path = ApiClient.resolvePath("<api_root>/devices/<device_id>/register");
               Logger2.logInfo("Registration path: " + path);
               Logger2.logInfo("Registration POST json: " + params.toString());
               // The post is asynchronous: this method returns at once and the outcome arrives in
               // RegistrationResponseHandler.
               client.httpClient.post(ELNOTECService.context, path, entity, "application/json", handler);

                // Let the response handler handle the rest
            } catch (JSONException ex) {
                // A JSONException while building params means no request is sent, and nothing here
                // retries.
                Logger2.logError("Couldn't create registration params, json exception", ex);
            }
        }
    }
}
