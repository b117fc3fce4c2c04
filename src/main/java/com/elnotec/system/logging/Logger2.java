/*
 * Static logging front over the platform log, all under one tag; its switches are public fields
 * read afresh at each call.
 */
package com.elnotec.system.logging;

import android.util.Log;

/**
 * The SDK's logger. Nothing is logged while muteLogging is set; debug and verbose lines are
 * logged only in debug mode (set from the registration's option bitmap).
 */
public class Logger2 {

    private static final String TAG = "ELNOTEC";

    /**
     * muteLogging wins over debugMode: when set, even errors are dropped.
     */
    public static boolean muteLogging = false;
    public static boolean debugMode = false;
    public static boolean networkReportingEnabled = false;

    public static void verbose(String message) {
        if (!muteLogging && debugMode) Log.v(TAG, message);
    }

    /**
     * Debug and verbose lines need muteLogging false and debugMode true together.
     */
    public static void debug(String message) {
        if (!muteLogging && debugMode) Log.d(TAG, message);
    }

    public static void info(String message) {
        if (!muteLogging) Log.i(TAG, message);
    }

    public static void warn(String message) {
        if (!muteLogging) Log.w(TAG, message);
    }

    public static void error(String message) {
        if (!muteLogging) Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        if (!muteLogging) Log.e(TAG, message, throwable);
    }

    /**
     * The log-prefixed names forward to the short ones, so they obey the same switches.
     */
    public static void logDebug(String message) { debug(message); }

    public static void logInfo(String message) { info(message); }

    public static void logWarn(String message) { warn(message); }

    public static void logError(String message) { error(message); }

    public static void logError(String message, Throwable throwable) { error(message, throwable); }
}
