/*
 * Robolectric tests of the engine's location handling, run against the beacon platform server that
 * ElnotecTestSupport starts. Each test grants fine location and starts the engine, which waits
 * until its registration is handled. It then feeds GPS fixes through moveTo and checks what the
 * server recorded for this device through platformDevice. waitFor polls each condition while
 * running the main looper, where server replies are handled.
 */
package com.elnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.location.Location;

import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.geofence.RoxGeofenceManager;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.sdk.nearby.NearbyManager;
import com.elnotec.system.ble.BleHelper;
import com.ixvito.stubs.beacon.ShadowGoogleApiAvailability;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Google API availability shadow applies to the instrumented com.google.android.gms.common
 * package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class ElnotecLocationTest extends ElnotecTestSupport {

    /** A location fix fetches nearby signals; calls are throttled and the answer is cached. */
    @Test
    public void nearbySignalsFromLocationAreThrottledAndCached() throws Exception {
        grantLocation();
        // Geofences are cleared first, so the single geofence checked below can only come from the
        // nearby answer.
        RoxGeofenceManager.getInstance().updateGeofences(new JSONArray());
        startEngine(APP_ID, null);
        moveTo(STORE_LAT, STORE_LON);
        // nearby_calls is the server's count of nearby requests from this device; the test waits
        // for exactly one.
        waitFor("nearby", () -> platformDevice().getInt("nearby_calls") == 1);
        waitFor("nearby handled", () -> RoxGeofenceManager.getInstance().getGeofences().size() == 1);
        assertEquals("s-store-1-geofence", RoxGeofenceManager.getInstance().getGeofences().get(0).getRequestId());
        assertEquals("new", AppConfig.getInstance().deviceSegment.getString("segment"));
        assertEquals(250, AppConfig.radiusUpdateMeters);

        // 1 km on, within the minute: nearby is due but not called again
        assertTrue(NearbyManager.getInstance().updateFromLocation(at(STORE_LAT + 0.009, STORE_LON)));

        // a restarted engine replays the stored answer for the same place
        ELNOTECEngine.stop();
        // Cleared again so that the one geofence after the restart comes from the stored answer,
        // not from the first run.
        RoxGeofenceManager.getInstance().updateGeofences(new JSONArray());
        startEngine(APP_ID, null);
        // 0.001 degrees of longitude at this latitude is about 84 m, so this counts as the same
        // place.
        NearbyManager.getInstance().updateFromLocation(at(STORE_LAT, STORE_LON + 0.001));
        assertEquals(1, RoxGeofenceManager.getInstance().getGeofences().size());
        // Gives any second nearby request time to reach the server before the count is checked.
        Thread.sleep(300);
        assertEquals(1, platformDevice().getInt("nearby_calls"));
    }

    /** The first fix after the engine starts is posted to the device's location history. */
    @Test
    public void deviceLocationIsPosted() throws Exception {
        grantLocation();
        startEngine(APP_ID, null);
        moveTo(STORE_LAT, STORE_LON);
        // The list has one entry only after the fix from moveTo has been posted and handled.
        waitFor("location update", () -> platformDevice().getJSONArray("locations").length() == 1);
        JSONObject posted = platformDevice().getJSONArray("locations").getJSONObject(0);
        assertEquals("opened", posted.getString("loc_reason"));
        assertEquals(STORE_LAT, posted.getDouble("lat"), 1e-9);
        // The accuracy of 10 m is the value moveTo sets on every fix.
        assertEquals(10.0, posted.getDouble("accuracy"), 1e-9);
    }

    /** Deactivating stops location and BLE scanning; activating resumes both. */
    @Test
    public void locationAndBleDeactivateAndReactivate() throws Exception {
        grantLocation();
        // Turns on the BLE feature and the adapter, so the engine starts scanning when it starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        startEngine(APP_ID, null);
        assertTrue(BleHelper.getInstance().isScanning());
        assertTrue(AppConfig.locationEnabled);

        ELNOTECEngine.deactivateLocation();
        assertFalse(ELNOTECEngine.isLocationActivated());
        assertFalse(AppConfig.locationEnabled);
        assertFalse(BleHelper.getInstance().isScanning());
        // No scan callbacks left on the shadow scanner shows that scanning was stopped, not just
        // flagged off.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        ELNOTECEngine.activateLocation();
        assertTrue(ELNOTECEngine.isLocationActivated());
        assertTrue(BleHelper.getInstance().isScanning());
        moveTo(STORE_LAT, STORE_LON);
        waitFor("location update", () -> platformDevice().getJSONArray("locations").length() == 1);
        // There was no fix earlier in this test, so the only entry is the first fix after
        // reactivation.
        assertEquals("reactivated", platformDevice().getJSONArray("locations").getJSONObject(0).getString("loc_reason"));
    }

    /**
     * Builds a RoxLocation without the location manager, so updateFromLocation can be called
     * directly; it sets no accuracy or time.
     */
    private static RoxLocation at(double lat, double lon) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return new RoxLocation(location);
    }
}
