package com.lornelix.mapsdk.map;

/**
 * A point on a floor in normalised image coordinates: x and y run from 0 to 1 across the width and
 * the height of the floor image.
 */
public class GeoPoint {

    private final double x;
    private final double y;

    public GeoPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
