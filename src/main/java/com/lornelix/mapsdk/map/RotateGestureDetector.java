/*
 * Measures how the line between two tracked pointers turns from one move to the next and reports
 * the turn to a listener. ACTION_DOWN and ACTION_POINTER_DOWN record the two pointers and a pivot
 * at their midpoint. Each ACTION_MOVE with both pointers present computes the signed angle change
 * in degrees from raw event coordinates. A rotation begins once a slop built from those changes
 * exceeds 5, and after that every move calls onRotate. A pointer lift resets that state, and the
 * final ACTION_UP calls onRotateEnd.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.view.MotionEvent;

class RotateGestureDetector {
    private static final String TAG = "RotateGestureDetector";

    private static final int INVALID_POINTER_ID = -1;

    /**
     * Last positions of the first (f) and second (s) pointer. They are updated after each move, so
     * every angle is a per-move delta.
     */
    private float fX, fY, sX, sY;
    private float prevAngle;
    private int ptrID1, ptrID2;
    private float angle;
    private float focalX;
    private float focalY;

    private OnRotateGestureListener listener;
    private boolean inProgress = false;
    /**
     * NaN until a second move arrives. From then on it sums the absolute change between
     * consecutive per-move angles.
     */
    private float angleSlop;

    RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
        angleSlop = Float.NaN;
        prevAngle = Float.NaN;
        ptrID1 = INVALID_POINTER_ID;
        ptrID2 = INVALID_POINTER_ID;
    }

    public interface OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector);
        public boolean onRotateBegin();
        public boolean onRotateEnd();
    }

    boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                fX = event.getX();
                fY = event.getY();
                ptrID1 = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_UP: {
                ptrID1 = INVALID_POINTER_ID;
                // Called on every final lift, whether or not onRotateBegin was ever called.
                listener.onRotateEnd();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerId = event.getPointerId((action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);

                // Lifting the first pointer clears it, and lifting any other pointer clears the
                // second. The gesture and its slop reset either way, and onRotateEnd is not called
                // here.
                if (ptrID1 == pointerId) {
                    ptrID1 = INVALID_POINTER_ID;
                } else {
                    ptrID2 = INVALID_POINTER_ID;
                }

                inProgress = false;
                angleSlop = Float.NaN;
                prevAngle = Float.NaN;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                sX         = event.getX(pointerIndex);
                sY         = event.getY(pointerIndex);
                // The pivot is the midpoint of the new pointer and the first pointer's latest
                // recorded position.
                focalX     = getMidpoint(fX, sX);
                focalY     = getMidpoint(fY, sY);
                ptrID2     = event.getPointerId(pointerIndex);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {

                    int fId = event.findPointerIndex(ptrID1);
                    int sId = event.findPointerIndex(ptrID2);

                    if (fId != INVALID_POINTER_ID && sId != INVALID_POINTER_ID) {
                        float nfX, nfY, nsX, nsY;

                        nfX         = event.getX(fId);
                        nfY         = event.getY(fId);
                        nsX         = event.getX(sId);
                        nsY         = event.getY(sId);

                        // Computed from the previous and new positions before the assignments
                        // below overwrite them.
                        angle = angleBtwLines(fX, fY, sX, sY, nfX, nfY, nsX, nsY);

                        fX = nfX;
                        fY = nfY;
                        sX = nsX;
                        sY = nsY;

                        // The first move only stores prevAngle, and from the second move on,
                        // |angle - prevAngle| adds to the slop. inProgress is set whatever
                        // onRotateBegin returns, and the move that crosses the slop does not call
                        // onRotate.
                        if (!inProgress) {
                            if (!Float.isNaN(prevAngle)) {
                                if (Float.isNaN(angleSlop)) {
                                    angleSlop = 0;
                                }

                                angleSlop += Math.abs(angle - prevAngle);

                                if (angleSlop != Float.NaN && Math.abs(angleSlop) > 5.0f) {
                                    listener.onRotateBegin();
                                    inProgress = true;
                                }
                            }
                        } else {
                            listener.onRotate(this);
                        }

                        prevAngle = angle;
                    }
                }
                break;
            }
        }
        return false;
    }

    private float getMidpoint(float a, float b) {
        return (a + b) / 2;
    }

    private float getX(MotionEvent e, int id) {
        int maxIdx = e.getPointerCount()-1;
        if (id > maxIdx)
            id = maxIdx;
        else if (id < 0)
            id = 0;
        return e.getX(id);
    }

    private float getY(MotionEvent e, int id) {
        int maxIdx = e.getPointerCount()-1;
        if (id > maxIdx)
            id = maxIdx;
        else if (id < 0)
            id = 0;
        return e.getY(id);
    }

    float getAngle() {
        return angle;
    }

    /**
     * Takes the angle of the line from the second pointer to the first, before and after, in
     * degrees, and passes them as (old, new) to findAngleDelta.
     */
    private float angleBtwLines (float fx1, float fy1, float fx2, float fy2, float nfx1, float nfy1, float nfx2, float nfy2)
    {
        float angle1 = (float) Math.atan2( (fy1 - fy2), (fx1 - fx2) );
        float angle2 = (float) Math.atan2( (nfy1 - nfy2), (nfx1- nfx2) );

        return findAngleDelta(
                ((float)Math.toDegrees(angle1)),
                ((float)Math.toDegrees(angle2)));
    }

    /**
     * Returns the old angle minus the new, wrapped into [-180, 180]. Example: old 170 and new -170
     * give 340, which wraps to -20.
     */
    private float findAngleDelta(float a1, float a2) {
        float angleOrigin = a2%360;
        float angleTarget = a1%360;
        // pick first possibility
        float da = angleTarget - angleOrigin;

        if (da < -180) {
            // we passed 0
            da += 360;
        } else if (da > 180) {
            // we passed 0 ...
            da -= 360;
        }

        return da;
    }

    /**
     * Pivot set at the last ACTION_POINTER_DOWN. It is not updated as the fingers move.
     */
    float getPivotX() {
        return focalX;
    }

    float getPivotY() {
        return focalY;
    }
}
