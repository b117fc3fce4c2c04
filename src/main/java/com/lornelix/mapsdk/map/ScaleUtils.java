/*
 * Animates a zoom by scaleFactor as 15 equal multiplicative steps around the point x/width,
 * y/height, showing the snapshot between startScale and stopScale.
 */
package com.lornelix.mapsdk.map;

import android.os.Handler;
import android.os.SystemClock;

import com.lornelix.mapsdk.Log;

/**
 * Utility class for implementing auto zooming behaviour.
 */
class ScaleUtils {

    static void smoothScale(final DynamicZoomControl zoomControl, final RotateZoomImageView zoomView, final Handler handler, final float scaleFactor, final float x, final int width, final float y, final int height) {
        // Ignores the request while another scale runs, and stops any fling first.
        if(zoomView.isScaleInProgress()) return;
        zoomControl.stopFling();
        Runnable zoomInRunnable = new Runnable() {
            private static final int STEPS = 15;
            private int step = 0;
            public void run() {
                Log.d("MapView", "Doubld tap: " + SystemClock.uptimeMillis()/100);
                // Example: scaleFactor 2 gives steps of 2^(1/15) ≈ 1.047, whose 15-fold product is
                // 2.
                zoomControl.zoom((float) Math.pow(scaleFactor, 1.0f / STEPS), x / width, y / height);
                ++step;
                if (step < STEPS)
                    handler.postDelayed(this, 0);
                else
                    zoomView.stopScale();
            }
        };
        zoomView.startScale();
        // The first step runs at once; the rest are posted with zero delay, and the last one calls
        // stopScale.
        zoomInRunnable.run();
    }

}
