/*
 * Wraps Android's pinch detector so that listeners receive this subclass instead of the platform
 * type. A Forwarder is built first and handed to the super constructor. It is then given a
 * reference to this detector, and each platform callback passes that stored reference on to the
 * listener.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;

/**
 * Android's pinch detector, with a listener that receives this class.
 */
class ScaleGestureDetector extends android.view.ScaleGestureDetector {

    interface OnScaleGestureListener {
        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        this(context, new Forwarder(listener));
    }

    /**
     * The Forwarder arrives as a parameter so it can go to super and still be reachable
     * afterwards. Callbacks that fire before its detector is set would pass null.
     */
    private ScaleGestureDetector(Context context, Forwarder forwarder) {
        super(context, forwarder);
        forwarder.detector = this;
    }

    private static class Forwarder implements android.view.ScaleGestureDetector.OnScaleGestureListener {
        private final OnScaleGestureListener listener;
        private ScaleGestureDetector detector;

        Forwarder(OnScaleGestureListener listener) {
            this.listener = listener;
        }

        public boolean onScale(android.view.ScaleGestureDetector d) {
            return listener.onScale(detector);
        }

        public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
            return listener.onScaleBegin(detector);
        }

        public void onScaleEnd(android.view.ScaleGestureDetector d) {
            listener.onScaleEnd(detector);
        }
    }
}
