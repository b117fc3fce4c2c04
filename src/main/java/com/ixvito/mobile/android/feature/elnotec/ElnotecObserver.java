/*
 * Starts the ELNOTEC engine with options built from one location flag, and records what happens as
 * Flurry "Elnotec" events. The constructor runs three steps in order: start the engine with this
 * object as its listener, log the chosen options, then register a receiver for SDK broadcasts. The
 * engine's start and stop callbacks and each received broadcast end in one of the private log
 * helpers. Every event carries the same "Module" value and differs only in its "engineOptions" or
 * "Action" entry.
 */
package com.ixvito.mobile.android.feature.elnotec;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.sdk.ELNOTECEngineListener;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.system.exceptions.GooglePlayServicesMissingException;
import com.elnotec.system.exceptions.IncorrectContextException;
import com.elnotec.system.exceptions.MissingApplicationIdException;

import java.util.HashMap;

/**
 * All setup runs in the constructor. Engine start and stop callbacks and received SDK broadcasts
 * are each logged to Flurry as a "Elnotec" event.
 */
public class ElnotecObserver extends Service implements ELNOTECEngineListener {
    private static final String TAG = "ElnotecObserver";

    public ElnotecObserver(Context context, String clientId, boolean IsLocationEnd) throws
            GooglePlayServicesMissingException,
            MissingApplicationIdException,
            IncorrectContextException {
        // The engine is started first, so if it throws one of the three declared exceptions the
        // constructor stops: no options event is logged and no receiver is registered.
        startElnotecEngine(context, clientId, IsLocationEnd);
        logElnotecEngineOptions(IsLocationEnd);
        registerDeviceHookEvent(context);
    }

    private void startElnotecEngine(Context context, String clientId, boolean IsLocationEnd) throws
            GooglePlayServicesMissingException,
            IncorrectContextException,
            MissingApplicationIdException {

        // The map holds the three start options passed to the SDK: location, ad-targeting limit
        // and the Bluetooth-off alert mute.
        HashMap<String, Object> engineOptions = new HashMap<String, Object>();
        // The SDK option means "location deactivated", so the flag is inverted: IsLocationEnd true
        // puts false here, and IsLocationEnd false puts true.
        engineOptions.put(ROXConsts.ENGINE_OPTIONS_START_LOCATION_DEACTIVATED, !IsLocationEnd);
        engineOptions.put(ROXConsts.ENGINE_OPTIONS_START_LIMIT_AD_TARGETING, false);
        engineOptions.put(ROXConsts.ENGINE_OPTIONS_MUTE_BLUETOOTH_OFF_ALERT, true);

        // Passing this as the listener is what routes onELNOTECEngineStarted and
        // onELNOTECEngineStopped back to this object.
        ELNOTECEngine.startEngineWithOptions(context, clientId, engineOptions, this);
    }

    @Override
    public void onELNOTECEngineStarted() {
        Log.v(TAG, "Elnotec Engine started");
        logElnotecEngineStatus(true);
    }

    @Override
    public void onELNOTECEngineStopped() {
        Log.v(TAG, "Elnotec Engine stopped");
        logElnotecEngineStatus(false);
    }

    private void registerDeviceHookEvent(Context context) {
        // Only broadcasts whose action is exactly this string reach the receiver.
        IntentFilter intentFilter = new IntentFilter("com.elnotec.sdk.elnotec_event");
        // Each construction registers a new receiver instance with the given context, and the
        // instance is not kept in a field.
        context.registerReceiver(new SDKEventCollector(), intentFilter);
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not offered; a bind request gets no IBinder.
        return null;
    }

    private void logElnotecEngineOptions(boolean IsLocationEnd) {
        HashMap<String, String> value = new HashMap<>();
        value.put("Module", "Elnotec Observer");
        // The logged text follows the same flag as the engine option: true logs "Location
        // Enabled", false logs "Location disabled".
        if (IsLocationEnd) {
            value.put("engineOptions", "Location Enabled");
        } else {
            value.put("engineOptions", "Location disabled");
        }
        FlurryAgent.logEvent("Elnotec", value);
    }

    private void logElnotecEngineStatus(boolean isEngineStarted) {
        HashMap<String, String> value = new HashMap<>();
        value.put("Module", "Elnotec Observer");
        if (isEngineStarted) {
            value.put("Action", "Engine started");
        } else {
            value.put("Action", "Engine stopped");
        }

        FlurryAgent.logEvent("Elnotec", value);
    }

    private void logElnotecBroadCastReceived() {
        HashMap<String, String> value = new HashMap<>();
        value.put("Module", "Elnotec Observer");
        value.put("Action", "BroadCast Received");

        FlurryAgent.logEvent("Elnotec", value);
    }

    /**
     * A non-static inner class, so each receiver holds its observer and can call the observer's
     * private logging method.
     */
    public class SDKEventCollector extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.v(TAG, "on receive");
            receivedDeviceHook(intent);
        }

        /**
         * The intent's contents are ignored, so every matching broadcast is logged as the same
         * "BroadCast Received" action.
         */
        public void receivedDeviceHook(final Intent intent) {
            logElnotecBroadCastReceived();
        }
    }
}
