/*
 * Stand-in for Google Maps' UiSettings (play-services-maps for support-library fragments is not
 * served). Zoom gestures (pinch) are honoured by the stand-in map view. The plain renderer draws
 * no compass (its map never rotates), no zoom buttons and no my-location button, so those
 * switches have nothing to turn on or off.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }
}
