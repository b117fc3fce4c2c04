/*
 * Holds one floor's map points, plus separate lists of its stairs, entrances and exits that are
 * filled as points are added. Number, name, width and height live in a LevelInfo created with the
 * level; the map drawable, background file name and north orientation are stored here. The getters
 * hand out the live lists.
 */
package com.lornelix.mapsdk.map;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class Level implements Iterable<MapPoint>{

    private List<MapPoint> pointList;
    private List<MapPoint> stairs;
    private List<MapPoint> entrances;
    private List<MapPoint> exits;
    private MapDrawable drawable;
    private String bgFileName;
    private LevelInfo info;
    private float northOrientation;

    public Level() {
        pointList = new LinkedList<MapPoint>();
        stairs = new LinkedList<MapPoint>();
        entrances = new LinkedList<MapPoint>();
        exits = new LinkedList<MapPoint>();
        this.info = new LevelInfo();
    }

    int getNumber() {
        return info.getNumber();
    }

    void setNumber(int number) {
        info.setNumber(number);
    }

    MapDrawable getMapDrawable() {
        return drawable;
    }

    /**
     * Copies the current level number into the drawable, so setNumber must be called first, and a
     * later number change isn't passed on; the drawable must be non-null.
     */
    void setMapDrawable(MapDrawable drawable) {
        this.drawable = drawable;
        this.drawable.setFloorNumber(getNumber());
    }

    void setBackgroundFileName(String bgFileName) {
        this.bgFileName = bgFileName;
    }

    void setMapSize(float width, float height) {
    	info.setWidth(width);
    	info.setHeight(height);
    }

    /**
     * Every point goes into pointList; a MALL_ENTRANCE point may also be added to entrances, exits
     * or both, according to its flags.
     */
    void addPoint(MapPoint point) {
        pointList.add(point);
        if (point.getPointType() == MapPoint.PointType.STAIR)
            stairs.add(point);
        if (point.getPointType() == MapPoint.PointType.MALL_ENTRANCE) {
            if (point.isEntrance())
                entrances.add(point);
            if (point.isExit())
                exits.add(point);
        }
    }

    @Override
    public Iterator<MapPoint> iterator() {
        return pointList.iterator();
    }

    List<MapPoint> getPoints() {
        return pointList;
    }

    float getWidth() {
        return info.getWidth();
    }

    float getHeight() {
        return info.getHeight();
    }

    List<MapPoint> getStairs() {
        return stairs;
    }

    List<MapPoint> getEntrances() {
        return entrances;
    }

    List<MapPoint> getExits() {
        return exits;
    }

    float getNorthOrientation() {
        return northOrientation;
    }

    void setNorthOrientation(float northOrientation) {
        this.northOrientation = northOrientation;
    }

    String getName() {
        return info.getName();
    }

    void setName(String name) {
        info.setName(name);
    }

    LevelInfo getLevelInfo() {
    	return info;
    }
}
