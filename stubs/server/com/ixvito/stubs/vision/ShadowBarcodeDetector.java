package com.ixvito.stubs.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's play-services-vision barcode detector (a Robolectric shadow, set in
 * robolectric.properties): its model is native code that does not run here, so this reads the
 * frame's picture with zxing instead, giving the Barcode (raw value and format) the detector would,
 * and reports itself operational. Frames come from the camera stand-in, ShadowCameraSource.
 */
@Implements(BarcodeDetector.class)
public class ShadowBarcodeDetector {

    @Implementation
    protected boolean isOperational() {
        return true;
    }

    @Implementation
    protected SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        Bitmap p = frame.getBitmap();
        int[] pixels = new int[p.getWidth() * p.getHeight()];
        p.getPixels(pixels, 0, p.getWidth(), 0, 0, p.getWidth(), p.getHeight());
        try {
            Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(p.getWidth(), p.getHeight(), pixels))));
            Barcode b = new Barcode();
            b.rawValue = b.displayValue = r.getText();
            b.format = r.getBarcodeFormat() == BarcodeFormat.UPC_A ? Barcode.UPC_A
                    : r.getBarcodeFormat() == BarcodeFormat.UPC_E ? Barcode.UPC_E
                    : r.getBarcodeFormat() == BarcodeFormat.EAN_13 ? Barcode.EAN_13 : Barcode.CODE_128;
            found.append(0, b);
        } catch (NotFoundException none) {
            // nothing in sight: no detection
        }
        return found;
    }
}
