package com.lornelix.mapsdk.map;

import android.graphics.Matrix;
import android.graphics.Point;

/**
 * Convert from the matrix space to original pixel values and vice versa.
 */
interface Projection {
    /**
     * Transform from source measure to target.
     */
    Matrix getMatrix ();

    /**
     * Setup the matrix.
     *
     * @param matrix
     */
    void setMatrix (Matrix matrix);

    /**
     * Transform from target area to source
     * @return
     */
    Matrix getIMatrix();

    /**
     * Pixel and map conversions. Touch handlers use the inverse matrix to bring screen points into
     * map space.
     */
    GeoPoint fromPixels(int x, int y);

    Point toPixels(GeoPoint point, Point reuse);
} // interface Projection
