package com.ixvito.stubs.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's camera behind play-services-vision's CameraSource (Robolectric shadows,
 * set in robolectric.properties with instrumentedPackages "com.google.android.gms.vision"). There is
 * no camera here, so the picture the camera would see is the picture file named by the system
 * property barcode.image, as for the MaterialBarcodeScanner stand-in. When the source starts, that
 * picture goes as a frame to the source's detector on a thread of its own, as the camera's frames do;
 * the detector (ShadowBarcodeDetector) reads it and hands the codes to its processor. No picture, no
 * frame. Nested: the source's builder, which gives the source its detector, and the preview's
 * SurfaceView, whose surface is created once the view is attached to its window, as on a device.
 */
@Implements(CameraSource.class)
public class ShadowCameraSource {

    @RealObject
    private CameraSource source;

    private Detector<?> detector;

    @Implementation
    protected CameraSource start(SurfaceHolder holder) {
        final String path = System.getProperty("barcode.image");
        if (path != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap picture = BitmapFactory.decodeFile(path);
                    if (picture != null) {
                        detector.receiveFrame(new Frame.Builder().setBitmap(picture).build());
                    }
                }
            }, "CameraSource frame").start();
        }
        return source;
    }

    @Implements(CameraSource.Builder.class)
    public static class ShadowBuilder {

        @RealObject
        private CameraSource.Builder builder;

        private Detector<?> detector;

        @Implementation
        protected void __constructor__(Context context, Detector<?> detector) {
            this.detector = detector;
            Shadow.invokeConstructor(CameraSource.Builder.class, builder,
                    ClassParameter.from(Context.class, context), ClassParameter.from(Detector.class, detector));
        }

        @Implementation
        protected CameraSource build() {
            CameraSource source = Shadow.directlyOn(builder, CameraSource.Builder.class, "build");
            ((ShadowCameraSource) Shadow.extract(source)).detector = detector;
            return source;
        }
    }

    @Implements(SurfaceView.class)
    public static class ShadowPreview extends org.robolectric.shadows.ShadowSurfaceView {

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(getFakeSurfaceHolder());
            }
        }
    }
}
