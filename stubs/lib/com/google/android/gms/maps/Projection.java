/*
 * Stand-in for Google Maps' Projection (play-services-maps for support-library fragments is not
 * served): turns points on the earth into pixels of the map view and back, for the camera the map
 * has now (Web Mercator, 256 dp wide world at zoom 0, camera target at the view's centre).
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private static final double MAX_SIN = 0.9999;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public Point toScreenLocation(LatLng location) {
        PointF p = toScreen(location);
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    PointF toScreen(LatLng location) {
        double size = worldSize();
        return new PointF((float) (worldX(location.longitude, size) - worldX(camera.target.longitude, size) + width / 2.0),
                (float) (worldY(location.latitude, size) - worldY(camera.target.latitude, size) + height / 2.0));
    }

    LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double wx = worldX(camera.target.longitude, size) + x - width / 2.0;
        double wy = worldY(camera.target.latitude, size) + y - height / 2.0;
        return fromWorld(wx, wy, size);
    }

    /** The point the camera centre moves to when the map is dragged by (dx, dy) pixels. */
    LatLng targetAfterDrag(float dx, float dy) {
        double size = worldSize();
        return fromWorld(worldX(camera.target.longitude, size) + dx,
                worldY(camera.target.latitude, size) + dy, size);
    }

    double worldSize() {
        return 256.0 * density * Math.pow(2.0, camera.zoom);
    }

    static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    static double worldY(double latitude, double size) {
        double sin = Math.max(-MAX_SIN, Math.min(MAX_SIN, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    private static LatLng fromWorld(double wx, double wy, double size) {
        double longitude = wx / size * 360.0 - 180.0;
        // wrap the longitude into [-180, 180)
        longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double clampedY = Math.max(0, Math.min(size, wy));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY / size))));
        return new LatLng(latitude, longitude);
    }
}
