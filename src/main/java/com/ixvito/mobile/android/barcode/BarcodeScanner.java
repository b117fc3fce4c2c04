/*
 * Wraps a camera barcode scanner for a host activity. startScan builds a fresh scanner each time,
 * with autofocus, beep, back camera and centre tracking, and passes each decoded barcode straight
 * to the ScannerListener given at construction. The scan starts only if camera permission is
 * already granted; otherwise the method requests it and returns, so startScan has to be called
 * again once permission is given.
 */
package com.ixvito.mobile.android.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeScanner {

    private static final String TAG = "BarcodeResult";
    Activity mContext;
    ScannerListener mScannerListener;

    public interface ScannerListener{
        void onScanned(Barcode barcode);
    }

    public BarcodeScanner(Activity context, ScannerListener listener) {
        mContext = context;
        mScannerListener = listener;
    }

    public void startScan() {
        MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                .withActivity(mContext)
                .withEnableAutoFocus(true)
                .withBleepEnabled(true)
                .withBackfacingCamera()
                .withCenterTracker()
                .withText("Scanning...")
                .withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                    @Override
                    public void onResult(Barcode barcode) {
                        mScannerListener.onScanned(barcode);
                    }
                })
                .build();

        // Both branches make the same request with code 0, so whether a rationale should be shown
        // changes nothing here.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            materialBarcodeScanner.startScan();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(mContext, new String[] {Manifest.permission.CAMERA}, 0);
            } else {
                ActivityCompat.requestPermissions(mContext, new String[] {Manifest.permission.CAMERA}, 0);
            }
        }
    }
}
