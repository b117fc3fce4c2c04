/*
 * Stand-in for Google Maps' Marker (play-services-maps for support-library fragments is not
 * served): a pin the map keeps and draws, with an info window (its title) the map shows when the
 * pin is tapped.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final String title;
    private final float hue;
    private final Runnable redraw;
    private boolean infoWindowShown;

    /** Made by the map when a marker is added; redraw runs when the info window changes. */
    public Marker(String id, MarkerOptions options, Runnable redraw) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in the marker options");
        }
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.hue = options.getIcon() != null ? options.getIcon().getHue() : BitmapDescriptorFactory.HUE_RED;
        this.redraw = redraw;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** The pin's hue, read by the map renderer. */
    public float getHue() {
        return hue;
    }

    /** Shows the title above the pin; a marker without a title has no info window. */
    public void showInfoWindow() {
        if (title != null) {
            infoWindowShown = true;
            redraw();
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        redraw();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    private void redraw() {
        if (redraw != null) {
            redraw.run();
        }
    }
}
