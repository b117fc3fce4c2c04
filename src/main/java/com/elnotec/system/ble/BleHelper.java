/*
 * Runs one platform BLE scan with a single callback, turns each advertisement that carries iBeacon
 * manufacturer data into a small JSON object and hands each non-empty batch to BleScanner. The
 * scanning flag is the only state: startScanning sets it when a scan begins, stopScanning and a
 * scan failure clear it, and a caller checks it before starting again.
 */
package com.elnotec.system.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.regions.beacon.BleScanner;
import com.elnotec.system.logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * BLE scanning through Android's Bluetooth API; iBeacon advertisements go to BleScanner.
 */
public class BleHelper {

    /** Apple's company id, under which iBeacons advertise */
    private static final int IBEACON_COMPANY_ID = 0x004C;

    private static BleHelper instance;

    /**
     * Needs both the system feature and a default adapter; either one missing gives false.
     */
    public static boolean isBleAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static BleHelper getInstance() {
        if (instance == null) {
            instance = new BleHelper();
        }
        return instance;
    }

    private boolean scanning = false;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Single results go through the batch path so parsing and forwarding live in one
            // place.
            onBatchScanResults(Collections.singletonList(result));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            JSONArray beacons = new JSONArray();
            for (ScanResult result : results) {
                // Results without a scan record, or with one that isn't an iBeacon, are skipped.
                JSONObject beacon = result.getScanRecord() == null ? null : parseIBeacon(result.getScanRecord(), result.getRssi());
                if (beacon != null) {
                    beacons.put(beacon);
                }
            }
            if (beacons.length() > 0) {
                BleScanner.beaconsScanned(beacons);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger2.warn("BLE scan failed: " + errorCode);
            // Clearing the flag lets the next startScanning try again instead of returning early.
            scanning = false;
        }
    };

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Starts scanning; with Bluetooth off it tells the user so (unless that alert is muted).
     */
    public void startScanning() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (scanning || adapter == null) {
            return;
        }
        // With Bluetooth off nothing starts and the flag stays false, so a later call tries again.
        if (!adapter.isEnabled()) {
            if (!AppConfig.bluetoothOffAlertMuted) {
                Toast.makeText(ELNOTECService.context, "Turn Bluetooth on to find offers near you", Toast.LENGTH_LONG).show();
            }
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            // No filters, so every advertisement reaches the callback and parseIBeacon picks out
            // the iBeacons.
            scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(), scanCallback);
            scanning = true;
        }
    }

    public void stopScanning() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (scanning && adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        // Cleared even when no scanner could be reached, so the helper never stays marked as
        // scanning.
        scanning = false;
    }

    /**
     * An iBeacon advertisement (0x02 0x15, 16-byte UUID, major, minor, measured power) as
     * {uuid, major, minor, rssi, tx_power}; null for any other advertisement.
     */
    static JSONObject parseIBeacon(ScanRecord record, int rssi) {
        byte[] data = record.getManufacturerSpecificData(IBEACON_COMPANY_ID);
        // At least 23 bytes are required because indexes 0 to 22 are read below.
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        StringBuilder uuid = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            uuid.append(String.format(Locale.US, "%02x", data[i] & 0xff));
            // Dashes after bytes 5, 7, 9 and 11 split the 32 hex digits into 8-4-4-4-12 groups.
            if (i == 5 || i == 7 || i == 9 || i == 11) {
                uuid.append('-');
            }
        }
        try {
            JSONObject beacon = new JSONObject();
            beacon.put("uuid", uuid.toString());
            // Big-endian: bytes 0x01 and 0x02 give major 258.
            beacon.put("major", ((data[18] & 0xff) << 8) | (data[19] & 0xff));
            beacon.put("minor", ((data[20] & 0xff) << 8) | (data[21] & 0xff));
            beacon.put("rssi", rssi);
            // The cast from a signed byte keeps the sign, so 0xC5 gives -59.
            beacon.put("tx_power", (int) data[22]);
            return beacon;
        } catch (JSONException e) {
            return null;
        }
    }
}
