/*
 * Stand-in for MaterialBarcodeScanner (com.edwardvanraak.materialbarcodescanner, served by no
 * registry): the camera that scans a barcode. There is no camera here, so the picture the camera
 * would see is a picture file named by the setting barcode.image (a Java system property). The
 * picture is decoded with BitmapFactory and its barcode read with zxing; the listener then gets, on
 * the main thread, a Barcode whose rawValue and displayValue hold the code, as after a real scan.
 * When there is no picture or no barcode in it, no result comes, as with a camera that sees none.
 */
package com.edwardvanraak.materialbarcodescanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class MaterialBarcodeScanner {

    private static final String PICTURE_SETTING = "barcode.image";

    private static final String TAG = "MaterialBarcodeScanner";

    public interface OnResultListener {
        void onResult(Barcode barcode);
    }

    private final MaterialBarcodeScannerBuilder builder;

    MaterialBarcodeScanner(MaterialBarcodeScannerBuilder builder) {
        this.builder = builder;
    }

    public void startScan() {
        if (builder.text != null) {
            Log.i(TAG, builder.text);
        }
        String path = System.getProperty(PICTURE_SETTING);
        if (path == null) {
            Log.w(TAG, "no picture: set " + PICTURE_SETTING + " to an image file");
            return;
        }
        Bitmap picture;
        try (InputStream in = new FileInputStream(path)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null) {
            Log.w(TAG, "cannot read the picture " + path);
            return;
        }
        final Barcode barcode = read(picture);
        if (barcode == null) {
            Log.i(TAG, "no barcode in " + path);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (builder.resultListener != null) {
                    builder.resultListener.onResult(barcode);
                }
            }
        });
    }

    private static Barcode read(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = new MultiFormatReader().decode(image, hints);
        } catch (NotFoundException e) {
            return null;
        }
        Barcode barcode = new Barcode();
        barcode.rawValue = result.getText();
        barcode.displayValue = result.getText();
        barcode.format = format(result);
        barcode.valueFormat = isProductCode(barcode.format) ? Barcode.PRODUCT : Barcode.TEXT;
        return barcode;
    }

    private static int format(Result result) {
        switch (result.getBarcodeFormat()) {
            case UPC_A:
                return Barcode.UPC_A;
            case UPC_E:
                return Barcode.UPC_E;
            case EAN_13:
                return Barcode.EAN_13;
            case EAN_8:
                return Barcode.EAN_8;
            case CODE_128:
                return Barcode.CODE_128;
            case CODE_39:
                return Barcode.CODE_39;
            case CODE_93:
                return Barcode.CODE_93;
            case CODABAR:
                return Barcode.CODABAR;
            case ITF:
                return Barcode.ITF;
            case QR_CODE:
                return Barcode.QR_CODE;
            case DATA_MATRIX:
                return Barcode.DATA_MATRIX;
            case PDF_417:
                return Barcode.PDF417;
            case AZTEC:
                return Barcode.AZTEC;
            default:
                return 0; // a format the vision Barcode has no constant for
        }
    }

    private static boolean isProductCode(int format) {
        return format == Barcode.UPC_A || format == Barcode.UPC_E
                || format == Barcode.EAN_13 || format == Barcode.EAN_8;
    }
}
