/*
 * Holds a layer's id and its minimum zoom level, stored as a string, behind plain getters and
 * setters.
 */
package com.lornelix.mapsdk.map;

class Layer {

    private int id;
    private String minZoomLevel;

    Layer(int id, String minZoomLevel) {
        this.id = id;
        this.minZoomLevel = minZoomLevel;
    }

    int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    String getMinZoomLevel() {
        return minZoomLevel;
    }

    void setMinZoomLevel(String minZoomLevel) {
        this.minZoomLevel = minZoomLevel;
    }
}
