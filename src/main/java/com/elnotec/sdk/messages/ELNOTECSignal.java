package com.elnotec.sdk.messages;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A signal from the platform: a geofence (lat, lon, radius) or a beacon (uuid, major, minor).
 */
public class ELNOTECSignal implements Serializable {

    private final String id;
    private final String type;

    public ELNOTECSignal(JSONObject signal) {
        id = signal.optString("id", null);
        type = signal.optString("type", "unknown");
    }

    public String getId() {
        return id;
    }

    public String getTypeDescription() {
        return type;
    }
}
