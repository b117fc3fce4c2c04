package com.elnotec.sdk.metadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One key/value item sent in the registration's metadata array.
 */
public class RegistrationMetadata {

    public final String key;
    public final Object value;

    public RegistrationMetadata(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("value", value == null ? JSONObject.NULL : JSONObject.wrap(value));
        } catch (JSONException e) {
            // a null key is left out
        }
        return json;
    }
}
