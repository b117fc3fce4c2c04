/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps for support-library fragments is
 * not served): the look of a marker. The stand-in renderer draws a plain pin in the hue it holds.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** The pin's hue in degrees (0..360), read by the map renderer. */
    public float getHue() {
        return hue;
    }
}
