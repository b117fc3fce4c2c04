/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps for support-library fragments
 * is not served): told on the main thread once the map of a map fragment can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
