/*
 * Stand-in for MaterialBarcodeScanner's builder (com.edwardvanraak.materialbarcodescanner, served
 * by no registry). It gathers the scanner's settings; see MaterialBarcodeScanner for the camera
 * stand-in they build. Focus, beep, camera facing and the centre tracker belong to a live camera
 * preview, which a still picture does not have, so those calls only keep the chain going.
 */
package com.edwardvanraak.materialbarcodescanner;

import android.app.Activity;

public class MaterialBarcodeScannerBuilder {

    Activity activity;
    String text;
    MaterialBarcodeScanner.OnResultListener resultListener;

    public MaterialBarcodeScannerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialBarcodeScannerBuilder withEnableAutoFocus(boolean enabled) {
        return this;
    }

    public MaterialBarcodeScannerBuilder withBleepEnabled(boolean enabled) {
        return this;
    }

    public MaterialBarcodeScannerBuilder withBackfacingCamera() {
        return this;
    }

    public MaterialBarcodeScannerBuilder withCenterTracker() {
        return this;
    }

    /** The words shown while scanning; the stand-in writes them to the log. */
    public MaterialBarcodeScannerBuilder withText(String text) {
        this.text = text;
        return this;
    }

    public MaterialBarcodeScannerBuilder withResultListener(MaterialBarcodeScanner.OnResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    public MaterialBarcodeScanner build() {
        if (activity == null) {
            throw new IllegalStateException("withActivity must be called before build");
        }
        return new MaterialBarcodeScanner(this);
    }
}
