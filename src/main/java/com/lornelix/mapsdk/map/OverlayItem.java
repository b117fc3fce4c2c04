package com.lornelix.mapsdk.map;

import android.graphics.drawable.Drawable;

/**
 * An item of an ItemizedOverlay: a pin at a map point. A null drawable means the overlay's default.
 */
public interface OverlayItem {

    MapPoint getPoint();

    CharSequence getTitle();

    Drawable getDrawable();
}
