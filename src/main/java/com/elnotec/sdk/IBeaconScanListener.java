package com.elnotec.sdk;

import org.json.JSONArray;

/**
 * Gets the iBeacons of each BLE scan result, on the looper of the thread that set the listener.
 */
public interface IBeaconScanListener {

    /**
     * @param beacons the iBeacons seen, each {uuid, major, minor, rssi, tx_power}
     */
    void onIBeaconsScanned(JSONArray beacons);
}
