package com.elnotec.sdk.regions.beacon;

import com.elnotec.sdk.BeaconScanHandler;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.regions.BeaconRegionManager;
import com.elnotec.sdk.regions.cache.RegionCache;
import com.elnotec.system.ble.BleHelper;

import org.json.JSONArray;

/**
 * Beacon ranging: passes the iBeacons of each scan to the app's scan listener and to the beacon
 * regions, and is reset after each nearby response.
 */
public class BleScanner {

    public static void beaconsScanned(JSONArray beacons) {
        ELNOTECService service = ELNOTECService.serviceInstance;
        BeaconScanHandler handler = service != null ? service.getBeaconScanHandler() : null;
        if (handler != null) {
            handler.deliver(beacons);
        }
        BeaconRegionManager.getInstance().beaconsRanged(beacons);
    }

    /** Beacons in range are reported to nearby again on their next sighting. */
    public static void reset() {
        BeaconRegionManager.getInstance().forgetReported();
    }

    /** Keeps the (possibly new) regions for the next start. */
    public static void refresh() {
        if (ELNOTECService.context != null) {
            RegionCache.save();
        }
    }

    /** Restarts a running scan. */
    public static void restart() {
        BleHelper helper = BleHelper.getInstance();
        if (helper.isScanning()) {
            helper.stopScanning();
            helper.startScanning();
        }
    }
}
