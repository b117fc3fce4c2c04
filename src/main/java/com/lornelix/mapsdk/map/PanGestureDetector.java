/*
 * Tracks one active pointer and reports drags as onPan deltas and releases as onFling velocities.
 * Each event's pointer positions are first mapped through the projection's inverse matrix, so pan
 * deltas are in map space, while the velocity tracker sees raw screen coordinates. A drag starts
 * reporting only once the active pointer has moved at least the touch slop from where it went
 * down. If the active pointer lifts while others remain, tracking moves to another pointer without
 * a jump.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class PanGestureDetector {
    private static final int INVALID_POINTER_ID = -1;
    private float mX;
    private float mY;
    private float downX;
    private float downY;
    private int mActivePointerId = INVALID_POINTER_ID;
    private PanGestureListener listener;
    private VelocityTracker velocityTracker;
    private boolean isInProgress = false;

    /**
     * Both are read from the system ViewConfiguration for this context: the fling velocity cap in
     * pixels per second, and the drag threshold in pixels.
     */
    private final int scaledMaximumFlingVelocity;
    private final int scaledTouchSlop;

    public PanGestureDetector(Context context, PanGestureListener listener) {
        scaledMaximumFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.listener = listener;
    }

    boolean onTouchEvent(MotionEvent event, Projection projection) {
        TranslatedMotionEvent translatedEvent = TranslatedMotionEvent.from(event, projection);
        // A copy of the event is fed to the velocity tracker and recycled at the end of this
        // method.
        event = MotionEvent.obtain(event);

        float x, y;
        // The tracker is created lazily and released on ACTION_UP, so each gesture starts with
        // fresh samples.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                x = translatedEvent.xVals[0];
                y = translatedEvent.yVals[0];

                downX = x;
                downY = y;
                isInProgress = false;
                mX = x;
                mY = y;
                mActivePointerId = translatedEvent.pointerIds[0];
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = translatedEvent.originalEvent.findPointerIndex(mActivePointerId);
                if (pointerIndex >= 0) {
                    x = translatedEvent.xVals[pointerIndex];
                    y = translatedEvent.yVals[pointerIndex];

                    // No pan is sent before the slop is crossed, and the move that crosses it only
                    // sets isInProgress and updates mX and mY. Example: with slop 8 and a down at
                    // (0,0), a move to (6,6) gives dr of about 8.49 and starts the pan. A next
                    // move to (10,6) sends onPan(4, 0).
                    if (isInProgress) {
                        float x0 = mX;
                        float y0 = mY;
                        float dx = (x - x0);
                        float dy = (y - y0);

                        if (listener != null) {
                            listener.onPan(dx, dy);
                        }
                    } else {
                        float dx = downX - x;
                        float dy = downY - y;
                        float dr = (float)Math.sqrt(dx*dx + dy*dy);
                        if (dr >= scaledTouchSlop) {
                            isInProgress = true;
                        }
                    }

                    // The last position is kept on every move, so each onPan delta is relative to
                    // the previous move.
                    mX = x;
                    mY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                mActivePointerId = INVALID_POINTER_ID;
                if (isInProgress) {
                    // Velocity is computed per 1000 ms and capped at the system maximum. It is
                    // reported only for a drag that passed the slop.
                    velocityTracker.computeCurrentVelocity(1000, scaledMaximumFlingVelocity);
                    if (listener != null) {
                        listener.onFling(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                    }
                }

                velocityTracker.recycle();
                velocityTracker = null;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = translatedEvent.pointerIds[pointerIndex];
                if (pointerId == mActivePointerId) {
                    // Hands tracking to index 1 if index 0 lifted, and to index 0 otherwise. The
                    // last position is reset to that pointer so the next delta starts there.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mX = translatedEvent.xVals[newPointerIndex];
                    mY = translatedEvent.yVals[newPointerIndex];
                    mActivePointerId = translatedEvent.originalEvent.getPointerId(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }
        }
        event.recycle();
        return true;
    }

    /**
     * Holds an event's pointer positions in map space, indexed like the event's pointers. The
     * arrays fit at most 10 pointers.
     */
    static class TranslatedMotionEvent {
        private static final int MAX_TOUCH_POINTS = 10;
        MotionEvent originalEvent;
        Projection projection;
        float[] xVals = new float[MAX_TOUCH_POINTS];
        float[] yVals = new float[MAX_TOUCH_POINTS];
        int[] pointerIds = new int[MAX_TOUCH_POINTS];
        float[] pts = new float[2];

        static TranslatedMotionEvent from(MotionEvent event, Projection projection) {
            TranslatedMotionEvent e = new TranslatedMotionEvent();
            e.originalEvent = event;
            e.projection = projection;
            for (int i = 0; i < event.getPointerCount(); i++) {
                e.pts[0] = event.getX(i);
                e.pts[1] = event.getY(i);
                // pts is scratch space reused for each pointer and mapped in place.
                projection.getIMatrix().mapPoints(e.pts);
                e.xVals[i] = e.pts[0];
                e.yVals[i] = e.pts[1];
                e.pointerIds[i] = event.getPointerId(i);
            }

            return e;
        }
    }

    interface PanGestureListener {
        void onPan(float x, float y);

        void onFling(float velocityX, float velocityY);
    }
}
