/*
 * Callbacks that report a drag by its offset, a fling by its start and velocity, and a scale
 * factor with the point fx, fy.
 */
package com.ixvito.mobile.android.touchimage;

public interface OnGestureListener {

    void onDrag(final float dx, final float dy);

    void onFling(final float startX, final float startY, final float velocityX, final float velocityY);

    void onScale(final float scaleFactor, final float fx, final float fy);

}
