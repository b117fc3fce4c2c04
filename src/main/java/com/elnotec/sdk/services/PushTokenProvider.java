package com.elnotec.sdk.services;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The push token sent with the registration: the one the app's push set-up stored under
 * TOKEN_KEY in the default preferences, or null when there is none.
 */
public class PushTokenProvider {

    public static final String TOKEN_KEY = "com.elnotec.push-token";

    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(TOKEN_KEY, null);
    }
}
