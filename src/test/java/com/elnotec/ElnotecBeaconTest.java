/*
 * Robolectric tests of the engine's BLE path. Before each test, location is granted and LE support
 * is switched on. The scan helper then pushes synthetic iBeacon advertisements straight into every
 * callback registered on the shadow LE scanner. Each test polls with waitFor until the effects
 * appear: the app's beacon listener, ELNOTEC_EVENT broadcasts, shown notifications and the
 * platform device record.
 */
package com.elnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.messages.ROXEventInfo;
import com.ixvito.stubs.beacon.ShadowGoogleApiAvailability;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class ElnotecBeaconTest extends ElnotecTestSupport {

    /** the entrance beacon of store 1 in the stand-in's signals.json */
    private static final String ENTRANCE = "0b1e7c0e-5e1a-4c7b-9d3f-6a2e8c4b1d20";

    @Before
    public void bluetoothOn() {
        // Runs before every test, ahead of any engine start. scan can only reach callbacks that
        // the shadow scanner has registered.
        grantLocation();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** iBeacons of a BLE scan reach the app's listener, and the platform's beacons update nearby. */
    @Test
    public void iBeaconScanResultsReachListenerAndNearby() throws Exception {
        final List<JSONArray> scanned = new ArrayList<>();
        startEngine(APP_ID, null);
        // The listener is added after start and collects each JSONArray of beacons. The first
        // entry of the first array must echo the scanned uuid, major 1, minor 2 and rssi -60.
        ELNOTECEngine.setIBeaconScanListener(beacons -> scanned.add(beacons));

        scan(ENTRANCE, 1, 2, -60);
        waitFor("scan result", () -> scanned.size() == 1);
        JSONObject beacon = scanned.get(0).getJSONObject(0);
        assertEquals(ENTRANCE, beacon.getString("uuid"));
        assertEquals(1, beacon.getInt("major"));
        assertEquals(2, beacon.getInt("minor"));
        assertEquals(-60, beacon.getInt("rssi"));

        // The same single scan must also produce exactly one nearby call with reason BEACONS. Its
        // first ranged beacon carries minor 2.
        waitFor("nearby from beacons", () -> platformDevice().getInt("nearby_calls") == 1);
        JSONObject nearby = platformDevice().getJSONObject("last_nearby");
        assertEquals("BEACONS", nearby.getString("reason"));
        assertEquals(2, nearby.getJSONArray("ranged_beacons").getJSONObject(0).getInt("minor"));
    }

    /** A signal's beacon in range fires its actions (event, webhook, notification); the app reports one. */
    @Test
    public void reachedSignalFiresActionsAndReportsResult() throws Exception {
        // The shown notification's content intent is later expected to name this activity's class.
        ELNOTECEngine.registerNotificationActivity(Robolectric.buildActivity(FragmentActivity.class).get());
        final List<ROXEventInfo> events = new ArrayList<>();
        // Collects the ROXEventInfo from each ELNOTEC_EVENT broadcast. The test expects two of
        // them for one beacon.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add((ROXEventInfo) intent.getSerializableExtra(ROXEventInfo.EXTRA_EVENT_INFO));
            }
        }, new IntentFilter(ELNOTECService.ELNOTEC_EVENT));
        startEngine(APP_ID, null);
        // This pair is expected back in the action report's visit_metadata.
        ELNOTECEngine.addVisitMetadata("aisle", "produce");

        // The beacon is scanned again on every poll, so it keeps being fed until the second event
        // arrives.
        waitFor("actions fired", () -> {
            scan(ENTRANCE, 1, 1, -55);
            return events.size() == 2;
        });
        waitFor("webhook", () -> platformDevice().getJSONArray("webhooks").length() == 1);
        JSONObject hook = platformDevice().getJSONArray("webhooks").getJSONObject(0);
        assertEquals("a-store-1-visit", hook.getString("hook"));
        assertEquals("s-store-1-entrance", hook.getString("signal_id"));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(FragmentActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // The second event is the deals action. Reporting "opened" for it must succeed and create
        // one report with signal_type "beacon".
        ROXEventInfo deals = events.get(1);
        assertEquals("a-store-1-deals", deals.getELNOTECAction().getId());
        assertTrue(ELNOTECEngine.registerActionResultWithEventInfo("opened", deals));
        waitFor("report", () -> platformDevice().getJSONArray("action_reports").length() == 1);
        JSONObject report = platformDevice().getJSONArray("action_reports").getJSONObject(0);
        assertEquals("opened", report.getString("result"));
        assertEquals("a-store-1-deals", report.getString("action_id"));
        assertEquals("beacon", report.getString("signal_type"));
        assertEquals("produce", report.getJSONObject("visit_metadata").getString("aisle"));
    }

    /**
     * Builds a 30-byte advertisement: a fixed 9-byte prefix, 16 bytes of UUID, 2 each for major
     * and minor, and 1 final byte (9+16+4+1 = 30). The advertisement is then delivered to every
     * registered scan callback.
     */
    private static void scan(String uuid, int major, int minor, int rssi) {
        UUID id = UUID.fromString(uuid);
        ByteBuffer ad = ByteBuffer.allocate(30);
        ad.put(new byte[] {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        ad.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        // Major and minor are cast to 16 bits, so a value of 65536 would be sent as 0.
        ad.putShort((short) major).putShort((short) minor).put((byte) -59);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The rssi argument goes into the ScanResult, not the advertisement. The listener test
        // reads -60 from here.
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:AA:BB"), ScanRecord.parseFromBytes(ad.array()), rssi, 0);
        // Callbacks run synchronously on the calling thread. If none are registered, the scan is
        // silently dropped.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
