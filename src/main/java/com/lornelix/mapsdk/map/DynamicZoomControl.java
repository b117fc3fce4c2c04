package com.lornelix.mapsdk.map;

import android.os.Handler;

/**
 * Applies zoom, pan, animated pan and fling to a {@link ZoomState}. Positions and distances are
 * fractions of the view size; zoom stays between the minimum and {@link #getCustomMaxZoom()}, and
 * the pan keeps the view centre on the map.
 */
class DynamicZoomControl {

    interface PanListener {
        void onPanFinished();
    }

    private static final int FRAME_MILLIS = 16;
    private static final int PAN_STEPS = 15;
    /** Fling speed kept from one frame to the next. */
    private static final float FLING_DECAY = 0.9f;
    /** In view fractions per second. */
    private static final float FLING_MIN_VELOCITY = 0.02f;

    private final ZoomState zoomState = new ZoomState();
    private final Handler handler = new Handler();
    private AspectQuotient aspectQuotient;
    private Runnable panAnimation;
    private Runnable fling;

    ZoomState getZoomState() {
        return zoomState;
    }

    void setAspectQuotient(AspectQuotient aspectQuotient) {
        this.aspectQuotient = aspectQuotient;
    }

    void setMinZoom(float minZoom) {
        zoomState.setMinZoom(minZoom);
    }

    void setMaxZoom(float maxZoom) {
        zoomState.setMaxZoom(maxZoom);
    }

    /**
     * The zoom limit: the level's maximum, or the minimum when a small map has to be zoomed past
     * its maximum to fill the view.
     */
    float getCustomMaxZoom() {
        return Math.max(zoomState.getMaxZoom(), zoomState.getMinZoom());
    }

    /**
     * Multiplies the zoom by factor, keeping the map point under the focus (x, y) in place.
     */
    void zoom(float factor, float x, float y) {
        float oldZoom = zoomState.getZoom();
        float newZoom = Math.min(getCustomMaxZoom(), Math.max(zoomState.getMinZoom(), oldZoom * factor));
        float zoomX = zoomState.getZoomX(aspectQuotient);
        float zoomY = zoomState.getZoomY(aspectQuotient);
        zoomState.setZoom(newZoom);
        float ratio = oldZoom / newZoom;
        zoomState.setPanX(limitPan(zoomState.getPanX() + (x - 0.5f) * (1f - ratio) / zoomX));
        zoomState.setPanY(limitPan(zoomState.getPanY() + (y - 0.5f) * (1f - ratio) / zoomY));
        zoomState.notifyObservers();
    }

    /**
     * Moves the view over the map by dx, dy view widths and heights.
     */
    void pan(float dx, float dy) {
        zoomState.setPanX(limitPan(zoomState.getPanX() + dx / zoomState.getZoomX(aspectQuotient)));
        zoomState.setPanY(limitPan(zoomState.getPanY() + dy / zoomState.getZoomY(aspectQuotient)));
        zoomState.notifyObservers();
    }

    void animatePan(float dx, float dy) {
        animatePan(dx, dy, null);
    }

    /**
     * Pans like {@link #pan(float, float)} over a few frames, then tells the listener.
     */
    void animatePan(float dx, float dy, final PanListener listener) {
        stopFling();
        final float startX = zoomState.getPanX();
        final float startY = zoomState.getPanY();
        final float endX = limitPan(startX + dx / zoomState.getZoomX(aspectQuotient));
        final float endY = limitPan(startY + dy / zoomState.getZoomY(aspectQuotient));
        panAnimation = new Runnable() {
            private int step = 0;

            public void run() {
                ++step;
                float t = (float) step / PAN_STEPS;
                float eased = 1f - (1f - t) * (1f - t);
                zoomState.setPanX(startX + (endX - startX) * eased);
                zoomState.setPanY(startY + (endY - startY) * eased);
                zoomState.notifyObservers();
                if (step < PAN_STEPS) {
                    handler.postDelayed(this, FRAME_MILLIS);
                } else {
                    panAnimation = null;
                    if (listener != null) {
                        listener.onPanFinished();
                    }
                }
            }
        };
        handler.post(panAnimation);
    }

    /**
     * Keeps panning with the given speed (view fractions per second), slowing down each frame.
     */
    void startFling(final float velocityX, final float velocityY) {
        stopFling();
        fling = new Runnable() {
            private float vx = velocityX;
            private float vy = velocityY;

            public void run() {
                pan(vx * FRAME_MILLIS / 1000f, vy * FRAME_MILLIS / 1000f);
                vx *= FLING_DECAY;
                vy *= FLING_DECAY;
                if (Math.hypot(vx, vy) > FLING_MIN_VELOCITY) {
                    handler.postDelayed(this, FRAME_MILLIS);
                } else {
                    fling = null;
                }
            }
        };
        handler.post(fling);
    }

    /**
     * Also ends a pan animation, without telling its listener.
     */
    void stopFling() {
        if (fling != null) {
            handler.removeCallbacks(fling);
            fling = null;
        }
        if (panAnimation != null) {
            handler.removeCallbacks(panAnimation);
            panAnimation = null;
        }
    }

    private static float limitPan(float pan) {
        return Math.min(1f, Math.max(0f, pan));
    }
}
