/*
 * Fetches nearby actions and signals for the device and applies them, either by a PUT to the
 * nearby endpoint or by replaying a response stored in shared preferences. callNearby chooses
 * between replay, throttling and a network call. Both paths end in handleResponse, which updates
 * lastCallTime and lastLocation, stores fresh responses, and passes actions, signals, geofences
 * and meta thresholds to other managers. updateFromLocation and updateFromBeacons gate callNearby
 * with feature flags and, for location, a movement threshold. replayingCache must be set around a
 * replay so that handleResponse keeps the stored copy's time and location.
 */
package com.elnotec.sdk.nearby;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.actions.ActionManager;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.config.FeatureFlags;
import com.elnotec.sdk.geofence.RoxGeofenceManager;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.sdk.regions.BeaconRegionManager;
import com.elnotec.sdk.regions.beacon.BleScanner;
import com.elnotec.sdk.regions.geofence.GeofenceMonitor;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.log.Logger2;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NearbyManager {

    public static NearbyManager instance;

    /**
     * Creates the single instance lazily. The stored cache is read only in the constructor, so if
     * the service has not started by the first call, that instance never sees it.
     */
    @NonNull
    public static NearbyManager getInstance() {

        if (instance == null) {
            instance = new NearbyManager();
        }

        return instance;
    }

    public enum NearbyReason {

        UNKNOWN(-1),
        BEACONS(0),
        TIMER(1),
        LOCATION(2),
        FORCED(3);

        private int code;

        private NearbyReason(int code) {

            this.code = code;
        }

    }

    /*
    variables
    */

    // time of the last successful nearby call - units: ms
    private long lastCallTime = 0;

    // when this manager was created
    private long createdTime = System.currentTimeMillis();

    // default nearby radius, updated from the response meta
    private int radiusMeters = 5000; //5km

    // location of the last nearby success
    @Nullable
    private RoxLocation lastLocation;

    // nearby cache loaded from preferences, checked against distance and time thresholds
    private RoxLocation cachedLocation;

    /**
     * Epoch milliseconds when the stored response was saved; 0 means nothing is stored.
     */
    private long cachedTime;

    @Nullable
    private String cachedJson;

    // set while the stored cache is replayed, so the stored copy keeps its original time and location
    private boolean replayingCache;


    /**
     * Reads the cache written by handleResponse. Coordinates are stored as floats, so only about
     * seven significant digits survive. A 0.0 in either latitude or longitude counts as no stored
     * location, which leaves cachedLocation null and turns replay off.
     */
    protected NearbyManager() {

        // load the stored nearby cache
        if (ELNOTECService.started) {

            String json = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.context)
                    .getString("last_nearby_json", null);
            double latitude = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.context)
                    .getFloat("last_nearby_lat", 0.0F);
            double longitude = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.context)
                    .getFloat("last_nearby_lon", 0.0F);
            long time = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.context).getLong("last_nearby_time", 0L);

            if (latitude != 0.0 && longitude != 0.0) {

                RoxLocation storedLocation = new RoxLocation(new Location("stored"));
                storedLocation.setLatitude(latitude);
                storedLocation.setLongitude(longitude);
                cachedLocation = storedLocation;
            }

            if (time != 0L) {

                cachedTime = time;
            }

            if (json != null) {

                cachedJson = json;
            }
        }
    }

    /**
     * With retries 3, as the update methods pass, a failing request is sent up to four times.
     * Returns early when location is turned off in AppConfig.
     */
    public void callNearby (@Nullable final RoxLocation location, final JSONArray beacons, @NonNull final NearbyReason reason, final int retries) {

        Logger2.debug("Nearby - Calling nearby, reason: " + reason.name());

        // short circuit if location is deactivated
        if (!AppConfig.locationEnabled) {

            Logger2.info("Not going to call nearby, location deactivated");
            return;
        }

        // check if there is a current json store
        boolean shouldReuse = false;
        // Replay needs all three cached parts. A null location leaves shouldReuse false, so
        // without a current position the network path is taken.
        if (cachedJson != null
                && cachedLocation != null
                && cachedTime != 0) {

            Logger2.debug("Loaded nearby cache available");

            // check distance different
            if (location != null) {

                // For example, with radiusUpdateMeters at 500, a position 300 away from the stored
                // one passes this check and one 800 away does not.
                double distance = location.distanceTo(cachedLocation);
                if (distance > AppConfig.radiusUpdateMeters) {

                    Logger2.debug("Loaded nearby cache too distant from current location. Won't use. Distance: " + distance + " greater than " + AppConfig.radiusUpdateMeters + " threshold");
                    shouldReuse = false;
                } else {

                    Logger2.debug("Loaded nearby cache within threshold of " + AppConfig.radiusUpdateMeters + " at " + distance);

                    shouldReuse = true;
                }
            }

            // check the time doesn't exceed the max allowed
            if (shouldReuse) {

                // Integer division gives whole minutes, so a cache 119 s old counts as 1 minute.
                // With expiresInMinutes at 30, the cache is reused while timeDiff is at most 30,
                // that is, until 31 minutes have passed.
                long timeDiff = (System.currentTimeMillis() - cachedTime) / 60000;

                if (timeDiff > AppConfig.expiresInMinutes) {

                    Logger2.debug("Nearby cache has expired. " + timeDiff + " exceeds" + AppConfig.expiresInMinutes + " threshold");
                    shouldReuse = false;
                } else {

                    Logger2.debug("Nearby cache within time threshold of " + AppConfig.expiresInMinutes + " at " + timeDiff);
                    shouldReuse = true;
                }
            }
        } else {

            Logger2.debug("No nearby cache to load from");
        }

        // After one replay cachedJson is cleared, so each loaded cache is replayed at most once
        // and later calls use the network. The replay also sets lastCallTime, so a non-forced call
        // within the next minute is skipped.
        if (shouldReuse) {

            try {

                // Set before handleResponse and cleared in finally, so an exception during replay
                // cannot stop later network responses from being saved.
                replayingCache = true;
                handleResponse(new JSONObject(cachedJson), location);
            } catch (JSONException e) {

                Logger2.error("Couldn't handle persisted JSON nearby", e);
            } finally {

                replayingCache = false;
            }

            // clean up
            cachedJson = null;
        } else {

            // Only FORCED bypasses the one-minute limit. lastCallTime is set only by
            // handleResponse, replays included, so failed requests do not start the limit; 0 means
            // no success yet.
            if (reason != NearbyReason.FORCED) {

                if (lastCallTime != 0) {

                    // less than 1 min ago
                    if (System.currentTimeMillis() - lastCallTime < 60 * 1000) {

                        Logger2.debug("Nearby was called < 1 minute ago. Won't call again");
                        return;
                    }
                }
            }

            JSONObject body = new JSONObject();

            try {

                if (location != null) {

                    body.putOpt("loc", location.toJSON());
                }

                // putOpt skips a null value, so location-triggered calls, which pass null beacons,
                // send no ranged_beacons key.
                body.putOpt("ranged_beacons", beacons);

                body.putOpt("reason", reason);

                ApiClient client = ApiClient.newInstance();
                JsonHttpResponseHandler callback = new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, @NonNull JSONObject response) {

                        // The debug report uses getJSONArray and getJSONObject, which throw on
                        // missing keys. That error is caught here, so handleResponse below still
                        // runs.
                        if (Logger2.debugMode) {

                            JSONObject eventJson = new JSONObject();
                            try {

                                eventJson.putOpt("endpoint", "nearby");
                                eventJson.putOpt("status-code", statusCode);
                                JSONArray actions = response.getJSONArray("actions");
                                JSONArray signals = response.getJSONArray("signals");
                                int updateRadius = response.getJSONObject("meta").getInt("radius_update_meters");

                                eventJson.putOpt("actions", actions.length());
                                eventJson.putOpt("signals", signals.length());
                                eventJson.putOpt("update-radius", updateRadius);

                                ApiClient.broadcastEndpointCall(eventJson);
                            } catch (JSONException e) {

                                Logger2.debug("Error posting network report");
                            }
                        }

                        try {

                            // A JSON error inside handleResponse stops it at the failing step,
                            // while earlier steps, such as the saved cache and lastCallTime, stay
                            // applied.
                            NearbyManager.this.handleResponse(response, location);
                        } catch (JSONException e) {

                            Logger2.error("Couldn't parse nearby response, json exception", e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, @Nullable Throwable throwable, @Nullable JSONObject errorResponse) {

                        // Turns the JSON error body into a string so both failure forms share the
                        // logging and retry below.
                        onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : null, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, @Nullable String responseString, @Nullable Throwable throwable) {

                        if (Logger2.debugMode) {

                            JSONObject eventJson = new JSONObject();
                            try {

                                eventJson.putOpt("endpoint", "nearby");
                                eventJson.putOpt("status-code", statusCode);

                                ApiClient.broadcastEndpointCall(eventJson);
                            } catch (JSONException e) {

                                Logger2.debug("Error posting network report");
                            }
                        }

                        String responsePart = "";
                        if (responseString != null) {

                            responsePart = ": " + responseString;
                        }
                        String throwablePart = "";
                        if (throwable != null) {

                            throwablePart = ": " + throwable.getLocalizedMessage();
                        }
                        Logger2.warn("Nearby failure " + statusCode + " : " + responsePart + " :");
                        Logger2.debug("Retries remaining: " + retries);
                        Logger2.error("Throwable message: " + throwablePart);

                        // thisTry below 0 ends the chain. Starting from 3, the repeats are
                        // scheduled after 10, 20 and 30 ms on the looper of the thread running
                        // this callback.
                        final int thisTry = retries - 1;
                        if (thisTry >= 0) {

                            int delayMS = 10 * (3 - thisTry);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callNearby(location, beacons, reason, thisTry);
                                }
                            }, delayMS);
                        }
                    }
                };


                // add device id
                body.put("device_id", AppConfig.deviceId);

                // add application id
                body.put("application_id", AppConfig.applicationId);

                StringEntity entity = new StringEntity(body.toString());
                entity.setContentType("application/json");

                String path = ApiClient.resolvePath("<api_root>/beacons/nearby");

                Logger2.debug("Nearby path: " + path);
                Logger2.debug("Nearby PUT json: " + body.toString(4));

                // Sent as a PUT with a null context. The request is asynchronous, so callNearby
                // returns before handleResponse runs.
                client.httpClient.put(null, path, entity, "application/json", callback);

            } catch (JSONException e) {

                Logger2.error("Couldn't post requested nearby, json exception", e);
            } catch (UnsupportedEncodingException e) {

                Logger2.error("Coudn't post requested nearby, encoding exception", e);
            }
        }
    }

    /**
     * Applies a nearby response. It records the call, stores the response when a location is
     * known and the stored cache is not being replayed, passes actions and signals to their managers, resets monitoring and applies the meta
     * settings. getJSONArray and getJSONObject throw if a key is missing, which skips every later
     * step.
     */
    public void handleResponse (@NonNull JSONObject response, @Nullable RoxLocation location) throws JSONException {

        Logger2.debug("Nearby success: " + response.toString(4));

        // cache result
        lastLocation = location;
        // Starts the one-minute limit in callNearby. lastLocation, set just above even when null,
        // is the reference point for updateFromLocation: if it is null, the next location update
        // calls nearby.
        lastCallTime = System.currentTimeMillis();

        // attempt to save the json
        if (location != null && !replayingCache) {

            // The JSON is committed on its own first, and the coordinates and time follow in a
            // second commit. The stored time marks when this response arrived, and the expiry
            // check in callNearby measures from it.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.context).edit();
            editor.putString("last_nearby_json", response.toString()).commit();
            editor.putFloat("last_nearby_lat", (float) location.getLatitude());
            editor.putFloat("last_nearby_lon", (float) location.getLongitude());
            editor.putLong("last_nearby_time", System.currentTimeMillis());
            editor.commit();
        }

        // log each line of the response
        String[] responseLines = response.toString(4).split("\n");
        for (String line : responseLines) {

            Logger2.verbose(line);
        }

        // actions, signals and meta are required keys. A missing one throws JSONException and
        // skips every step after it.
        ActionManager.getInstance().updateActions(response.getJSONArray("actions"));

        // The same signals array goes to beacon regions, which are set and then updated, and to
        // the geofence manager.
        BeaconRegionManager.getInstance().setSignals(response.getJSONArray("signals"));
        BeaconRegionManager.getInstance().updateSignals(response.getJSONArray("signals"));

        // update geofences
        RoxGeofenceManager.getInstance().updateGeofences(response.getJSONArray("signals"));

        // set the device segment
        try {

            // optJSONObject gives null when the response has no device object, which clears any
            // earlier segment.
            AppConfig.getInstance().deviceSegment = response.optJSONObject("device");
        } catch (MissingApplicationIdException exc) {

            Logger2.debug("Couldn't set device segment, no application id");
        }

        // refresh geofence monitoring
        GeofenceMonitor.reset();
        GeofenceMonitor.refresh();

        // refresh beacon scanning
        BleScanner.reset();
        BleScanner.refresh();

        BleScanner.reset();
        BleScanner.restart();

        // parse out the meta
        JSONObject meta = response.getJSONObject("meta");
        if (meta != null) {

            // getInt throws on a missing key. A 0 value keeps the earlier setting; for example,
            // radius_update_meters 0 keeps the current movement threshold used by callNearby and
            // updateFromLocation.
            int radiusMeters = meta.getInt("radius_meters");
            int radiusUpdateMeters = meta.getInt("radius_update_meters");
            int expiry = meta.getInt("expires_in_minutes");

            if (radiusUpdateMeters != 0) {

                AppConfig.radiusUpdateMeters = radiusUpdateMeters;
            }

            if (radiusMeters != 0) {

                this.radiusMeters = radiusMeters;
            }

            if (expiry != 0) {

                AppConfig.expiresInMinutes = expiry;
            }
        }
    }

    // try and update - returns true if nearby was called
    public boolean updateFromLocation(RoxLocation location) {

        // Returns true when a call was requested, even if no request goes out: callNearby can
        // still return early because location is off or because of the one-minute limit, or it can
        // replay the cache.
        if (!FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.NEARBY_LOCATION)) {

            Logger2.debug("Nearby location feature is disabled, ignoring");
            return false;
        }

        if (lastLocation == null) {

            // not yet called nearby successfully, go ahead
            Logger2.debug("No previous successful nearby, updating automatically.");

            callNearby(location, null, NearbyReason.LOCATION, 3);

            return true;
        }

        // if the distance moved is greater than the radius, update nearby again
        double distanceDiff = lastLocation.distanceTo(location);
        // For example, with a 500 m threshold, a move of 620 m calls nearby and a move of 480 m
        // returns false. The threshold can change with each response's meta.
        if (distanceDiff > AppConfig.radiusUpdateMeters) {

            // meters is the correct unit on distanceTo function
            Logger2.debug("Distance delta threshold met. Delta is " + distanceDiff + " threshold is " + AppConfig.radiusUpdateMeters + ". Calling nearby");
            callNearby(location, null, NearbyReason.LOCATION, 3);

            // return true
            return true;
        }

        return false;
    }

    // returns true if nearby was called
    public boolean updateFromBeacons (RoxLocation location, JSONArray advertisedBeacons) {

        // Beacon updates skip the movement check, so only the feature flag and callNearby's own
        // limits decide. advertisedBeacons is sent as ranged_beacons in the body.
        if (!FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.NEARBY_BEACONS)) {

            Logger2.debug("Nearby beacons feature is disabled, ignoring");
            return false;
        }

        callNearby(location, advertisedBeacons, NearbyReason.BEACONS, 3);

        return true;
    }
}
