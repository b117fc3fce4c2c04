package com.elnotec.sdk.nearby;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.R;
import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.system.log.Logger2;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance builds its own AsyncHttpClient. Every request carries the Accept and SDK version
 * headers and uses the bundled key store for TLS.
 */
public final class ApiClient {

    final private String productionUrl = "https://app.beaconplatform.example";
    final private String stagingUrl = "https://staging.beaconplatform.example";
    final private String apiPath = "/api/v5";
    final private String fallbackUrl = productionUrl;

    // shared http client, default headers are added in the constructor
    public AsyncHttpClient httpClient;


    // static utility functions

    public static ApiClient newInstance() {

        return new ApiClient();
    }


    // set up the http client - add headers that will be sent on every call

    protected ApiClient() {

        // ELNOTECService.context must be set, since the socket factory reads the key store from
        // app resources.
        httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json,application/elnotec.mm-v5+json");
        String sdkVersion = "Android-" + ELNOTECEngine.getSDKVersion();
        httpClient.addHeader("X-SDK-Version", sdkVersion);

        // have the http client use the SSL socket factory
        SSLSocketFactory sslFactory = createSocketFactory();
        // createSocketFactory throws AssertionError if the key store can't be loaded, so
        // construction fails instead of using default TLS.
        httpClient.setSSLSocketFactory(sslFactory);
    }

    public static void broadcastEndpointCall(JSONObject event) {

        // Broadcasts only in debug mode, with the event JSON sent as a string extra.
        if (Logger2.debugMode) {

            Intent mmIntent = new Intent("com.elnotec.sdk.endpoint_called");
            mmIntent.putExtra("endpoint-name", event.toString());
            ELNOTECService.context.sendBroadcast(mmIntent);
        }
    }

    /**
     * jsonObj is filled in place, so the caller's object gains the id and alias fields. Retries
     * counts total attempts: with 3 the webhook is posted at most three times, and the caller's
     * onFailure runs once, after the last attempt.
     */
    public void postWebhook(@NonNull final URL path, @NonNull final JSONObject jsonObj, final int retries, @NonNull final JsonHttpResponseHandler callback) throws JSONException, UnsupportedEncodingException {

        // put the device and app id into the object
        jsonObj.put("device_id", AppConfig.deviceId);
        jsonObj.put("application_id", AppConfig.applicationId);

        // also put in the current identifier if not null
        jsonObj.putOpt("alias", RegistrationManager.getInstance().getAlias());

        StringEntity entity = new StringEntity(jsonObj.toString(), "UTF-8");

        entity.setContentType("application/json");

        Logger2.debug("Webhook path: " + path.toString());
        Logger2.debug("Webhook POST json: " + jsonObj.toString(4));

        httpClient.post(null, path.toString(), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, @Nullable JSONObject errorResponse) {

                int newRetries = retries - 1;
                String responsePart = "errorResponse is null";
                if (errorResponse != null) {
                    responsePart = errorResponse.toString();
                }
                Logger2.warn("Webhook post failure" + statusCode + " : " + responsePart);

                if (newRetries == 0) {
                    callback.onFailure(statusCode, headers, throwable, errorResponse);
                } else {
                    try {
                        // The retry is immediate, with no delay. It reuses the already-filled
                        // jsonObj, so the id fields are rewritten with the same values.
                        postWebhook(path, jsonObj, newRetries, callback);
                    } catch (Exception e) {
                        Logger2.error("Failed to retry posting webhook", e);
                        callback.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                }
            }
        });
    }

    /**
     * Replaces the tokens, URL-encoding the ids, where a null id becomes an empty string. The
     * result is prefixed with the platform host (setting elnotec.url, by default the production
     * host), and null is returned if UTF-8 encoding fails.
     */
    public static String resolvePath(@NonNull String path) {

        // encode tokens in the path
        String encodedDeviceId = (AppConfig.deviceId != null) ? AppConfig.deviceId : "";
        String encodedApplicationId = (AppConfig.applicationId != null) ? AppConfig.applicationId : "";

        try {
            path = path.replace("<device_id>", URLEncoder.encode(encodedDeviceId, "UTF-8"))
                    .replace("<application_id>", URLEncoder.encode(encodedApplicationId, "UTF-8"));

            path = path.replace("<api_root>", "/api/v5");
        } catch (UnsupportedEncodingException exc) {

            Logger2.error("Can't use UTF-8!", exc);
            return null;
        }

        return System.getProperty("elnotec.url", "https://app.beaconplatform.example") + path;
    }


    // socket factory trusting only the certificates in the bundled key store

    @NonNull
    private static SSLSocketFactory createSocketFactory() {

        try {

            // The stream is closed in the finally block even when load throws.
            KeyStore trustStore = KeyStore.getInstance("BKS");
            InputStream in = ELNOTECService.context.getResources().openRawResource(R.raw.roxstore);
            try {
                trustStore.load(in, "muffins".toCharArray());
            } finally {
                in.close();
            }

            SSLSocketFactory sslSocketFactory = new SSLSocketFactory(trustStore);

            // The strict verifier rejects a certificate whose name doesn't match the requested
            // host.
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            return sslSocketFactory;

        } catch (Exception e) {

            throw new AssertionError(e);
        }
    }
}
