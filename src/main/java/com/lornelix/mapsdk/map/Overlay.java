package com.lornelix.mapsdk.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Represent a layer of visual data on the map after the tiles has drawn
 */
public abstract class Overlay {
    protected Overlay () {}

    /**
     * Subclasses override only the hooks they need; these defaults draw nothing and return false.
     */
    boolean onTap (GeoPoint p, int level, MapView mapView) {
        return false;
    }

    boolean onTouchEvent(MotionEvent e, int level, MapView mapView) {
        return false;
    }

    void onDraw(Canvas c, int level, MapView mapView) {

    }
}
