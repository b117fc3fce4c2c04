package com.elnotec.sdk.config;

import android.content.Context;
import android.preference.PreferenceManager;

import com.elnotec.system.exceptions.MissingApplicationIdException;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The SDK's settings: engine options, the ids sent with every call, thresholds from the
 * platform's responses.
 */
public class AppConfig {

    static final String DEVICE_ID_KEY = "com.elnotec.device-id";

    private static AppConfig instance;

    // engine options and device state
    public static boolean locationActivated = false;
    public static boolean locationEnabled = false;
    public static boolean targetingLimited = false;
    public static boolean localNotificationsEnabled = true;
    public static boolean bluetoothOffAlertMuted = false;

    // ids
    public static String deviceId;
    public static String applicationId;

    // nearby thresholds, updated from the nearby response meta
    public static int radiusUpdateMeters = 250;
    public static int expiresInMinutes = 30;

    // from the registration response
    public JSONObject deviceSegment;
    /** a fix less accurate than this many metres is dropped */
    public Double accuracy;
    /** a fix older than this many seconds is no longer the current location */
    public Double maxAge;
    /** nearby is called only from a fix at least this accurate (metres) */
    public Double actionable;

    /**
     * The settings object; it needs the application id set first.
     */
    public static AppConfig getInstance() throws MissingApplicationIdException {
        if (applicationId == null) {
            throw new MissingApplicationIdException();
        }
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Sets the application id and the device id, which is made once and kept in the default
     * preferences.
     */
    public static void load(Context context, String appId) {
        applicationId = appId;
        deviceId = PreferenceManager.getDefaultSharedPreferences(context).getString(DEVICE_ID_KEY, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
    }
}
