/*
 * Builds a JSON result report for one action and posts it asynchronously to the platform's device
 * actions endpoint, resending on failure until the attempt count runs out. The single Reporter is
 * reached through the ActionReporter created on first use.
 */
package com.elnotec.sdk.reporting;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.actions.SignalActionInfo;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.nearby.ApiClient;
import com.elnotec.system.logging.Logger2;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Reports what became of an action (the app's result string) to the platform, with the visit
 * metadata the app added.
 */
public class ActionReporter {

    private static ActionReporter instance;

    public static ActionReporter getInstance() {
        if (instance == null) {
            instance = new ActionReporter();
        }
        return instance;
    }

    private final Reporter reporter = new Reporter();

    public Reporter getReporter() {
        return reporter;
    }

    public static class Reporter {

        /**
         * POSTs the result to &lt;api_root&gt;/devices/&lt;device_id&gt;/actions; with retry a
         * failed post is tried twice more.
         */
        public void report(String result, String actionId, String correlationId, SignalActionInfo signal, boolean retry) {
            try {
                JSONObject body = new JSONObject();
                body.put("result", result);
                body.put("action_id", actionId);
                // putOpt leaves out a key whose value is null, so a missing correlation id, signal
                // id, signal type or application id just isn't sent.
                body.putOpt("correlation_id", correlationId);
                body.putOpt("signal_id", signal.signalId);
                body.putOpt("signal_type", signal.signalType);
                body.putOpt("application_id", AppConfig.applicationId);
                // The visit metadata is copied while holding the map's own monitor, so code that
                // changes the map under that same lock can't alter it mid-copy.
                synchronized (ELNOTECService.visitMetadata) {
                    body.put("visit_metadata", new JSONObject(ELNOTECService.visitMetadata));
                }
                // Milliseconds since the epoch when the body is built, not when a later retry goes
                // out.
                body.put("reported_at", System.currentTimeMillis());
                // With retry the count is 3: a failed post leaves 2, a second failure leaves 1,
                // and the last failure stops there.
                send(body.toString(), retry ? 3 : 1);
            } catch (Exception e) {
                // Any failure while building the body, including a null signal, is only logged;
                // nothing is sent and the caller sees no exception.
                Logger2.error("Couldn't report action result", e);
            }
        }

        private void send(final String body, final int attempts) throws Exception {
            StringEntity entity = new StringEntity(body, "UTF-8");
            entity.setContentType("application/json");
            ApiClient.newInstance().httpClient.post(ELNOTECService.context, ApiClient.resolvePath("<api_root>/devices/<device_id>/actions"),
                    entity, "application/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Logger2.debug("Action result reported: " + response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            Logger2.warn("Action result not reported: " + statusCode);
                            // A resend reuses the same body string, so every attempt carries
                            // identical fields.
                            if (attempts > 1) {
                                try {
                                    send(body, attempts - 1);
                                } catch (Exception e) {
                                    Logger2.error("Couldn't report action result", e);
                                }
                            }
                        }
                    });
        }
    }
}
