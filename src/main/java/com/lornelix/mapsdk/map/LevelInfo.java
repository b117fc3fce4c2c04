package com.lornelix.mapsdk.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one floor: number, name, image size in pixels and the zoom levels its tiles come in
 * ("1.0" full size, "2.0" half size, ...). getZoomLevels returns the live list, so a caller
 * building a bundle with MapBundleParser.parse(int, List, List) adds its levels there.
 */
public class LevelInfo {

    private int number;
    private String name;
    private float width;
    private float height;
    private final List<String> zoomLevels = new ArrayList<String>();

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public List<String> getZoomLevels() {
        return zoomLevels;
    }
}
