/*
 * Stand-in for Google Maps' MarkerOptions (play-services-maps for support-library fragments is not
 * served): what a marker added to the map looks like and where it stands.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** The pin's look; null means the default red pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
