/*
 * Recognises a two-finger tap from raw touch events. It stamps wall-clock times on the first and
 * second pointer's down and up and records where each pointer lifted. The decision is made only
 * when the first pointer lifts, and a passing tap hands the midpoint of the two lift positions to
 * the listener.
 */
package com.lornelix.mapsdk.map;

import android.view.MotionEvent;

class TwoFingerSingleTapGestureDetector {

    public interface TwoFingerListener {
        void onTwoFingerSingleTap(float x, float y);
    }

    private long ptr1TimeDown;
    private long ptr2TimeDown;
    private long ptr1TimeUp;
    private long ptr2TimeUp;
    private float ptr1X;
    private float ptr1Y;
    private float ptr2X;
    private float ptr2Y;
    private TwoFingerListener listener;

    public TwoFingerSingleTapGestureDetector(TwoFingerListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                ptr1TimeDown = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                ptr2TimeDown = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                ptr1TimeUp = System.currentTimeMillis();
                ptr1X = event.getX();
                ptr1Y = event.getY();
                // Fires when the two downs are under 500 ms apart, the two ups are under 500 ms
                // apart, and the second pointer was held under 350 ms; e.g. downs at 0 and 40,
                // pointer-up at 200 and up at 260 give 40, 60 and 160, so it fires.
                if (Math.abs(ptr1TimeDown - ptr2TimeDown) < 500 &&
                        Math.abs(ptr2TimeUp - ptr1TimeUp) < 500 &&
                        Math.abs(ptr2TimeUp - ptr2TimeDown) < 350) {

                    if (listener != null) {
                        float maxX = Math.max(ptr1X, ptr2X);
                        float maxY = Math.max(ptr1Y, ptr2Y);
                        float minX = Math.min(ptr1X, ptr2X);
                        float minY = Math.min(ptr1Y, ptr2Y);

                        // Centre of the box spanned by the two lift points, e.g. (100,50) and
                        // (300,150) give (200,100).
                        listener.onTwoFingerSingleTap(minX + (maxX - minX) / 2, minY + (maxY - minY) / 2);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                ptr2TimeUp = System.currentTimeMillis();
                // getActionIndex selects the pointer that actually lifted rather than pointer 0.
                ptr2X = event.getX(event.getActionIndex());
                ptr2Y = event.getY(event.getActionIndex());
                break;
        }
        return true;
    }

}
