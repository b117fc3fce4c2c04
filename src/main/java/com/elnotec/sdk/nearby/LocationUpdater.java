/*
 * Sends the device location to the device update endpoint by POST, tagged with a lowercased reason
 * label and the application id. sendLocationUpdate builds the body, gets a fresh ApiClient for the
 * host, headers and certificate checks, and fills the device id into the path. On failure the
 * callback reschedules the same call on a Handler with one fewer retry. A first call with retries
 * 3 can therefore post up to four times.
 */
package com.elnotec.sdk.nearby;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.system.log.Logger2;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the device location, with the reason for the update, to the device update endpoint.
 * Failed posts are retried after a short delay until no retries remain.
 */
public final class LocationUpdater {

    public static LocationUpdater instance;

    public enum LocationReason {

        FOREGROUND("opened"),
        REACTIVATED("reactivated"),
        DEFAULT("default"),
        REMOTEREQUEST("remote_requested"),
        INVOKED("invoked");

        /**
         * Sent as loc_reason after lowercasing. Every label here is already lowercase, so it goes
         * out unchanged; for example, REMOTEREQUEST sends remote_requested.
         */
        String label;

        private LocationReason(String label) {
            this.label = label;
        }

    }

    /**
     * Returns without a request when location is turned off in AppConfig or no location is given,
     * so a retry chain also ends here if either changes between attempts. JSON and encoding errors
     * are only logged, and the caller gets no result.
     */
    public void sendLocationUpdate(@Nullable final RoxLocation location, @NonNull final LocationReason reason, final int retries) {

        // short circuit if location is deactivated
        if (!AppConfig.locationEnabled) {

            Logger2.info("Not going to call nearby, location deactivated");
            return;
        }

        if (location == null) {

            Logger2.info("Not going to call nearby, location null");
            return;
        }

        JSONObject body = new JSONObject();

        try {

            JSONObject locJSON = location.toJSON();

            // add the requested location update reason
            locJSON.putOpt("loc_reason", reason.label.toLowerCase());

            body.putOpt("location", locJSON);

            // add application id
            body.putOpt("application_id", AppConfig.applicationId);

            // Each call builds a new client, which loads the bundled key store again and sets the
            // Accept and SDK version headers.
            ApiClient client = ApiClient.newInstance();
            JsonHttpResponseHandler callback = new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, @NonNull JSONObject response) {

                    Logger2.debug("Response: " + response.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, @Nullable Throwable throwable, @Nullable JSONObject errorResponse) {

                    // Passes the JSON error body as a string to the string overload, so both
                    // failure forms share one logging and retry path.
                    onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : null, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, @Nullable String responseString, @Nullable Throwable throwable) {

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

                    // retries counts the repeats still allowed. A call made with retries 0 fails
                    // without rescheduling, because thisTry becomes -1.
                    final int thisTry = retries - 1;
                    if (thisTry >= 0) {

                        // The wait grows as retries run out: starting from 3, the repeats wait 10,
                        // 20 and 30 ms.
                        int delayMS = 10 * (3 - thisTry);
                        // new Handler() binds to the looper of the thread running this callback
                        // and throws if that thread has none.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendLocationUpdate(location, reason, thisTry);
                            }
                        }, delayMS);
                    }
                }
            };
            StringEntity entity = new StringEntity(body.toString());
            entity.setContentType("application/json");

            String path = ApiClient.resolvePath("<api_root>/devices/<device_id>/update");

            Logger2.debug("Location update path: " + path);
            Logger2.debug("Location update POST json: " + body.toString());
            // The request runs asynchronously, so this method returns before either callback
            // fires.
            client.httpClient.post(ELNOTECService.context, path, entity, "application/json", callback);

        } catch (JSONException e) {

            Logger2.error("Couldn't post requested nearby, json exception", e);
        } catch (UnsupportedEncodingException e) {

            Logger2.error("Coudn't post requested nearby, encoding exception", e);
        }
    }

}
