package com.elnotec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.sdk.ELNOTECEngineListener;
import com.elnotec.sdk.config.AppConfig;
import com.ixvito.stubs.beacon.BeaconPlatformServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs each test against the beacon platform stand-in (started once, on a free port), with
 * Robolectric creating the real ELNOTECService when the engine binds it; stops the engine after.
 */
public abstract class ElnotecTestSupport {

    public static final String APP_ID = "ixvito-elnotec-test";
    /** store 1 of the stand-in's signals.json: a geofence and an entrance beacon */
    public static final double STORE_LAT = 40.7128, STORE_LON = -74.0060;

    private static int port;

    protected Application app;
    protected final List<String> engineEvents = new ArrayList<>();

    @Before
    public void startPlatform() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        if (port == 0) {
            port = BeaconPlatformServer.start(0);
        }
        System.setProperty("elnotec.url", "https://localhost:" + port);
        app = RuntimeEnvironment.getApplication();
        // An engine an earlier test left running (the app's launch starts one and never stops it)
        // shares this sandbox's statics; stopped here, or this test's start would be ignored.
        if (ELNOTECEngine.isELNOTECEngineRunning()) {
            ELNOTECEngine.stop();
        }
    }

    /** Lets the calls still under way be answered and handled within this test, then stops. */
    @After
    public void stopEngine() throws Exception {
        waitFor("platform calls answered", () -> BeaconPlatformServer.quietFor(300));
        if (ELNOTECEngine.isELNOTECEngineRunning()) {
            ELNOTECEngine.stop();
        }
    }

    /** Starts the engine and waits until it runs and its registration is handled (and cached). */
    protected void startEngine(String applicationId, HashMap<String, Object> options) throws Exception {
        ELNOTECEngine.startEngineWithOptions(app, applicationId, options, new ELNOTECEngineListener() {
            @Override
            public void onELNOTECEngineStarted() {
                engineEvents.add("started");
            }

            @Override
            public void onELNOTECEngineStopped() {
                engineEvents.add("stopped");
            }
        });
        waitFor("engine running", () -> ELNOTECEngine.isELNOTECEngineRunning());
        waitFor("registration handled", () -> app.getFileStreamPath("registration").exists());
    }

    protected void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected void moveTo(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (where HTTP replies and AsyncTask results land) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000; // shared machines vary in speed
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The stand-in's record of this device (null until it registered). */
    public static JSONObject platformDevice() throws JSONException {
        String device = AppConfig.deviceId == null ? null : BeaconPlatformServer.device(AppConfig.deviceId);
        return device == null ? null : new JSONObject(device);
    }
}
