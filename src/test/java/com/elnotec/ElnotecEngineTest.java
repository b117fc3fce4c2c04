/*
 * Robolectric tests of the engine's lifecycle, registration caching and flags, alias handling, and
 * re-registration after metadata or option updates. Each test starts the engine, either through
 * ElnotecObserver or startEngine. It then checks the effects through the engine's static API, the
 * ElnotecObserver log tag and the platform device record, waiting with waitFor wherever the effect
 * is asynchronous.
 */
package com.elnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.config.FeatureFlags;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.system.classes.ELNOTECStatusCallback;
import com.elnotec.system.exceptions.ELNOTECEngineNotRunningException;
import com.ixvito.mobile.android.feature.elnotec.ElnotecObserver;
import com.ixvito.stubs.beacon.BeaconPlatformServer;
import com.ixvito.stubs.beacon.ShadowGoogleApiAvailability;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class ElnotecEngineTest extends ElnotecTestSupport {

    /** The app's start (ElnotecObserver) binds the service, which registers; stop ends it. */
    @Test
    public void appStartsEngineWhichRegistersAndStops() throws Exception {
        // Constructing the observer is the only step that starts the engine here. The
        // "registration" file in app storage marks a completed registration.
        new ElnotecObserver(app, APP_ID, false);

        waitFor("engine running", () -> ELNOTECEngine.isELNOTECEngineRunning());
        assertTrue(observerLogged("Elnotec Engine started"));
        waitFor("registration", () -> app.getFileStreamPath("registration").exists());
        JSONObject registration = platformDevice().getJSONObject("registration");
        assertEquals(APP_ID, registration.getString("application_id"));
        // Default start options are expected to leave location and ad targeting flags off.
        assertFalse(registration.getBoolean("sdk_location_activated"));
        assertFalse(registration.getBoolean("sdk_targeting_limited"));

        ELNOTECEngine.stop();
        assertFalse(ELNOTECEngine.isELNOTECEngineRunning());
        assertTrue(observerLogged("Elnotec Engine stopped"));
    }

    /** A fresh registration is cached; within 24 h a restart reuses it and its flags. */
    @Test
    public void registrationIsCachedAndItsFlagsApplied() throws Exception {
        String appId = APP_ID + "-flags";
        // Uses its own app id, configured on the platform server before the engine starts.
        BeaconPlatformServer.configure(appId, 0, 1);
        startEngine(appId, null);
        // After the first start, NEARBY_BEACONS must be off, with accuracy 50 and max age 300.
        assertFalse(FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.NEARBY_BEACONS));
        assertEquals(50.0, AppConfig.getInstance().accuracy, 0);
        assertEquals(300.0, AppConfig.getInstance().maxAge, 0);
        ELNOTECEngine.stop();

        // Flags are overwritten locally between runs. The wait below shows that the restart
        // restores the cached registration's flags. The platform still counts one registration,
        // and engineEvents records start, stop, start.
        FeatureFlags.getInstance().bitmap = 3;
        FeatureFlags.getInstance().apply();
        startEngine(appId, null);
        waitFor("cached flags", () -> !FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.NEARBY_BEACONS));
        assertTrue(FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.NEARBY_LOCATION));
        assertEquals(1, platformDevice().getInt("registrations"));
        assertEquals("[started, stopped, started]", engineEvents.toString());
    }

    /** Set, get and remove the alias, kept by the platform too. */
    @Test
    public void aliasIsSetAndRemoved() throws Exception {
        // getAlias must throw ELNOTECEngineNotRunningException before any engine start.
        try {
            ELNOTECEngine.getAlias();
            fail("alias read while the engine is not running");
        } catch (ELNOTECEngineNotRunningException expected) {
        }
        startEngine(APP_ID, null);
        final List<String> results = new ArrayList<>();
        ELNOTECStatusCallback callback = new ELNOTECStatusCallback() {
            @Override
            public void onSuccess(String message) {
                results.add("ok " + message);
            }

            @Override
            public void onFailure(String message) {
                results.add("failed " + message);
            }
        };

        ELNOTECEngine.setAlias("shopper-42", callback);
        waitFor("alias set", () -> results.size() == 1);
        assertEquals("ok shopper-42", results.get(0));
        assertEquals("shopper-42", ELNOTECEngine.getAlias());
        assertEquals("shopper-42", platformDevice().getString("alias"));

        // Removing the alias falls back to AppConfig.deviceId. The callback's success message
        // reports it, and the platform device drops its alias field.
        ELNOTECEngine.removeAlias(callback);
        waitFor("alias removed", () -> results.size() == 2);
        assertEquals("ok Alias set to: " + AppConfig.deviceId, results.get(1));
        assertEquals(AppConfig.deviceId, ELNOTECEngine.getAlias());
        assertFalse(platformDevice().has("alias"));
    }

    /** Registration metadata and option updates reach the platform at once. */
    @Test
    public void metadataAndOptionUpdatesRegisterAgain() throws Exception {
        startEngine(APP_ID, null);
        ELNOTECEngine.addRegistrationMetadata("loyalty_tier", "gold");
        // Each update registers again, and the platform counter rises 1 → 2 → 3.
        waitFor("second registration", () -> platformDevice().getInt("registrations") == 2);
        JSONArray metadata = platformDevice().getJSONObject("registration").getJSONArray("metadata");
        assertEquals("loyalty_tier", metadata.getJSONObject(0).getString("key"));
        assertEquals("gold", metadata.getJSONObject(0).getString("value"));

        HashMap<String, Object> options = new HashMap<>();
        options.put(ROXConsts.ENGINE_OPTIONS_START_LIMIT_AD_TARGETING, true);
        ELNOTECEngine.updateEngineOptions(options);
        waitFor("third registration", () -> platformDevice().getInt("registrations") == 3);
        JSONObject registration = platformDevice().getJSONObject("registration");
        assertTrue(registration.getBoolean("sdk_targeting_limited"));
        // Metadata added earlier is still sent with the options-driven registration.
        assertEquals(1, registration.getJSONArray("metadata").length());
    }

    /**
     * Looks through Robolectric's captured log entries for the ElnotecObserver tag, matching the
     * message exactly.
     */
    private static boolean observerLogged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ElnotecObserver")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
