/*
 * Handles the reply to the registration POST sent by CachedRegistrationTask. On success it marks
 * the manager registered, takes the alias from the reply, and applies feature flags, beacons and
 * geo settings the same way the cached path does. It then stamps the reply with received_ts, hands
 * it to RegistrationCacheWriter on a new thread, and pushes the current location to NearbyManager.
 * On failure it only clears registered and logs the details.
 */
package com.elnotec.sdk.nearby;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.config.FeatureFlags;
import com.elnotec.sdk.services.FeatureFlagProcessor;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.sdk.regions.BeaconRegionManager;
import com.elnotec.sdk.regions.cache.RegionCache;
import com.elnotec.system.logging.Logger2;
import com.elnotec.system.exceptions.MissingApplicationIdException;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

// AsyncHttpResponseHandler for handling server response from HTTP request (register)
final class RegistrationResponseHandler extends JsonHttpResponseHandler {
    final RegistrationManager manager;
    RegistrationResponseHandler(RegistrationManager regManager) {
        manager = regManager;
    }

    ////////////////////////////////////////////////////////////
    // On Success: Register has succeeded.
    ////////////////////////////////////////////////////////////
    @Override
    public final void onSuccess(int statusCode, Header[] headers, @NonNull JSONObject response) {
        // The endpoint and status code are broadcast only when network reporting is switched on; a
        // failure to build the report is logged and registration handling continues.
        if (Logger2.networkReportingEnabled) {
            JSONObject params = new JSONObject();
            try {
                params.putOpt("endpoint", "registration");
                params.putOpt("status-code", statusCode);
                ApiClient.broadcastEndpointCall(params);
            } catch (JSONException ex) {
                Logger2.logInfo("Error posting network report");
            }
        }

        // registeredAt uses the device clock at callback time.
        manager.registered = true;
        manager.registeredAt = System.currentTimeMillis();
        Logger2.logInfo("Registration success!");
        Logger2.logInfo("Registration response: " + response.toString());
        // A reply without alias sets the field to null, and getAlias then reports "UNKNOWN".
        manager.alias = response.optString("alias", null);

        try {
            // getJSONObject throws when config_payload is absent, so the catch below skips flags,
            // beacons and geo, but the reply is still cached and the location update still runs.
            JSONObject configPayload = response.getJSONObject("config_payload");
            if (configPayload != null) {
                FeatureFlagProcessor.process(configPayload.optInt("o"));
                int flags = configPayload.optInt("f");
                // A zero or missing f keeps the existing FeatureFlags bitmap.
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

            final JSONObject beaconsJson = response.optJSONObject("beacons");
            if (beaconsJson != null) {
                // Beacon regions are handed over before RegionCache is loaded and saved, in the
                // same order as the cached path.
                BeaconRegionManager.getInstance().handleBeacons(beaconsJson);
                RegionCache.load();
                RegionCache.save();
            }
            try {
                AppConfig config = AppConfig.getInstance();
                // Each geo field is set in its own try, so a missing accuracy, max_age or
                // actionable keeps its earlier value; a missing geo object throws into the outer
                // catch.
                JSONObject geo = (JSONObject) response.get("geo");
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

        // Set cache expiry time
        String cacheString = null;
        try {
            // received_ts is added after processing so the stored copy carries it;
            // CachedRegistrationTask reuses that copy while it is under 24 hours old and times the
            // next refresh from it.
            response.put("received_ts", System.currentTimeMillis());
            cacheString = response.toString();
        } catch (JSONException ex) {
            Logger2.logError("Couldn't set registration timestamp", ex);
        }

        if (cacheString != null) {
            // The file write runs on its own thread so this callback does not wait on storage; the
            // lock in RegistrationCacheWriter orders it against other writes.
            Thread actionWriter = new Thread(new RegistrationCacheWriter(manager,cacheString));
            actionWriter.start();
        }

        // Well, register is done, let's fire a location update and wait on calls
        RoxLocation location =  LocationManager.getInstance().getRoxLocation();
        // Without a known location nothing is pushed to NearbyManager.
        if (location != null) {
            NearbyManager.getInstance().updateFromLocation(location);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // On Failure: Oops!
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public final void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String errorResponse, @Nullable Throwable throwable) {
        if (Logger2.networkReportingEnabled) {
            JSONObject params = new JSONObject();
            try {
                params.putOpt("endpoint", "registration");
                params.putOpt("status-code", statusCode);
                ApiClient.broadcastEndpointCall(params);
            } catch (JSONException ex) {
                Logger2.logInfo("Error posting network report");
            }
        }

        // Only this flag changes; alias, registeredAt and the stored reply keep their previous
        // values.
        manager.registered = false;

        // Headers can be null here, so they are logged only when present.
        if (headers != null) {
            Logger2.logError("Headers:");
            for (int x=0; x<headers.length; x++)  {
                Logger2.logError(headers[x].getName() + ", " + headers[x].getValue());
            }
        }
        // A missing body or throwable gives an empty suffix rather than the word null.
        String response = errorResponse != null ? (": " + errorResponse) : "";
        String throwableMessage = throwable != null ? (": " + throwable.getLocalizedMessage()) : "";

        Logger2.logWarn("Registration failure " + statusCode + response);
        Logger2.logInfo("Registration failure throwable " + throwableMessage);
    }
}
