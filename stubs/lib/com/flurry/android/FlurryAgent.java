/*
 * Stand-in for Flurry's analytics agent com.flurry.android.FlurryAgent (no served version has both
 * the old onEvent / init(Context, String) and the newer Builder / logEvent calls the app makes).
 * An analytics service: it keeps the events the app reports in memory, with their parameters,
 * the user id and, for timed events, the duration, and writes each to the log when logging is on.
 * Nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    /** One reported event. durationMs is -1 until a timed event is ended (and for untimed ones). */
    static final class Event {
        final String name;
        final Map<String, String> params;
        final String userId;
        final boolean timed;
        final long startedAt;
        long durationMs = -1;

        Event(String name, Map<String, String> params, String userId, boolean timed) {
            this.name = name;
            this.params = params == null ? Collections.<String, String>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<String, String>(params));
            this.userId = userId;
            this.timed = timed;
            this.startedAt = SystemClock.elapsedRealtime();
        }

        @Override
        public String toString() {
            return name + " " + params + (timed ? " timed" : "") + (durationMs >= 0 ? " " + durationMs + " ms" : "")
                    + (userId != null ? " user=" + userId : "");
        }
    }

    private static final List<Event> events = new ArrayList<Event>();
    private static String userId;
    private static boolean logEnabled = true;

    private FlurryAgent() {
    }

    public static class Builder {
        private boolean logEnabled = true;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            setLogEnabled(logEnabled);
            init(context, apiKey);
        }
    }

    public static synchronized void init(Context context, String key) {
        log("session for key " + key);
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static void onEvent(String name) {
        logEvent(name, null, false);
    }

    public static void logEvent(String name) {
        logEvent(name, null, false);
    }

    public static void logEvent(String name, Map<String, String> params) {
        logEvent(name, params, false);
    }

    public static synchronized void logEvent(String name, Map<String, String> params, boolean timed) {
        Event event = new Event(name, params, userId, timed);
        events.add(event);
        log("event " + event);
    }

    /** Ends the latest still-running timed event of that name and records how long it ran. */
    public static synchronized void endTimedEvent(String name) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Event event = events.get(i);
            if (event.timed && event.durationMs < 0 && event.name.equals(name)) {
                event.durationMs = SystemClock.elapsedRealtime() - event.startedAt;
                log("ended " + event);
                return;
            }
        }
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }
}
