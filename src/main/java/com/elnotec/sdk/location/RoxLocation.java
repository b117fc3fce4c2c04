/*
 * Copies a platform Location and turns it into the JSON object the SDK sends, with latitude,
 * longitude, provider and fix time always present.
 */
package com.elnotec.sdk.location;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device location as the platform takes it.
 */
public class RoxLocation extends Location {

    public RoxLocation(Location location) {
        super(location);
    }

    /**
     * Accuracy, altitude and speed are written only when the fix carries them, so a missing key
     * means no value rather than zero.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("lat", getLatitude());
        json.put("lon", getLongitude());
        if (hasAccuracy()) json.put("accuracy", getAccuracy());
        if (hasAltitude()) json.put("altitude", getAltitude());
        if (hasSpeed()) json.put("speed", getSpeed());
        json.put("provider", getProvider());
        json.put("timestamp", getTime());
        return json;
    }
}
