package com.elnotec.sdk.messages;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An action the platform attached to a signal: a notification (title, message) or a webhook
 * (url), fired when its signal is reached.
 */
public class ELNOTECAction implements Serializable {

    private final String id;
    private final String correlationId;
    public final String signalId;
    public final String type;
    public final String title;
    public final String message;
    public final String url;

    public ELNOTECAction(JSONObject action) {
        id = action.optString("id", null);
        correlationId = action.optString("correlation_id", null);
        signalId = action.optString("signal_id", null);
        type = action.optString("type", "notification");
        title = action.optString("title", null);
        message = action.optString("message", null);
        url = action.optString("url", null);
    }

    public String getId() {
        return id;
    }

    public String getCorrelationId() {
        return correlationId;
    }
}
