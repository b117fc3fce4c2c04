package com.lornelix.mapsdk.map;

import java.util.Observable;

/**
 * Zoom and pan of the map view. The pan is the point of the map, as a fraction of its width and
 * height, shown at the centre of the view. Zoom is in the map drawable's scale: at the drawable's
 * maximum zoom one map pixel takes one screen pixel. Setters mark the state changed; observers hear
 * of it when notifyObservers() is called.
 */
class ZoomState extends Observable {

    private float zoom = 1f;
    private float panX = 0.5f;
    private float panY = 0.5f;
    private float minZoom;
    private float maxZoom = 1f;

    float getZoom() {
        return zoom;
    }

    void setZoom(float zoom) {
        if (this.zoom != zoom) {
            this.zoom = zoom;
            setChanged();
        }
    }

    float getPanX() {
        return panX;
    }

    void setPanX(float panX) {
        if (this.panX != panX) {
            this.panX = panX;
            setChanged();
        }
    }

    float getPanY() {
        return panY;
    }

    void setPanY(float panY) {
        if (this.panY != panY) {
            this.panY = panY;
            setChanged();
        }
    }

    float getMinZoom() {
        return minZoom;
    }

    void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    float getMaxZoom() {
        return maxZoom;
    }

    void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * Width of the shown map as a multiple of the view width. Example: zoom 1 of max 4, a 2048 px
     * wide map and a 512 px wide view give 1.
     */
    float getZoomX(AspectQuotient aspectQuotient) {
        return zoom * aspectQuotient.getBitmapWidth() / (maxZoom * aspectQuotient.getViewWidth());
    }

    float getZoomY(AspectQuotient aspectQuotient) {
        return zoom * aspectQuotient.getBitmapHeight() / (maxZoom * aspectQuotient.getViewHeight());
    }
}
