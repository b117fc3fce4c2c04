package com.elnotec.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;

/**
 * Hands iBeacon scan results to the app's listener on the listener's looper (the main looper when
 * the listener was set on a thread without one).
 */
public class BeaconScanHandler extends Handler {

    private static final int MSG_SCANNED = 1;

    private IBeaconScanListener listener;

    public BeaconScanHandler(IBeaconScanListener listener, Looper looper) {
        super(looper != null ? looper : Looper.getMainLooper());
        this.listener = listener;
    }

    public void deliver(JSONArray beacons) {
        obtainMessage(MSG_SCANNED, beacons).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_SCANNED && listener != null) {
            listener.onIBeaconsScanned((JSONArray) msg.obj);
        }
    }

    /**
     * Drops the listener and any results not yet delivered.
     */
    public void release() {
        listener = null;
        removeCallbacksAndMessages(null);
    }
}
