/*
 * A store section described by location, sublocation and map ids, a title, aisle text and the set
 * of map points that act as its entrances. It is a mutable bean with value equality over every
 * field except the aisle.
 */
package com.lornelix.mapsdk.shopping;

import com.lornelix.mapsdk.map.MapPoint;

import java.util.Set;

public class Section {

    private int location;

    private int sublocation;

    private String title;

    /**
     * Entrance points; SectionMerge groups sections into pins by these points.
     */
    private Set<MapPoint> points;

    private int mapId;

    private String aisle;

    public Section() {

    }

    public void setSublocation(int sublocation) {
        this.sublocation = sublocation;
    }

    public int getSublocation() {
        return sublocation;
    }

    public void setLocation(int locationId) {
        this.location = locationId;
    }

    public int getLocation() {
        return location;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Keeps the given set itself, so later changes to that set also change this section's equality
     * and hash.
     */
    public void setPoints(Set<MapPoint> sublocationEntrances) {
        this.points = sublocationEntrances;
    }

    public Set<MapPoint> getPoints() {
        return points;
    }

    /**
     * Aisle is left out, so sections differing only in aisle are equal; since all hashed fields
     * are mutable, changing one while the section sits in a hash-based set leaves it unfindable
     * there.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + location;
        result = prime * result + mapId;
        result = prime * result + ((points == null) ? 0 : points.hashCode());
        result = prime * result + sublocation;
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares the same fields that hashCode uses.
        if (!(obj instanceof Section)) {
            return false;
        }
        Section other = (Section) obj;
        return location == other.location && mapId == other.mapId && sublocation == other.sublocation
                && (points == null ? other.points == null : points.equals(other.points))
                && (title == null ? other.title == null : title.equals(other.title));
    }

    @Override
    public String toString() {
        // E.g. title "Dairy" with sublocation 4 gives "Dairy (subloc=4)".
        return String.format("%s (subloc=%s)", title, sublocation);
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public String getAisle() {
        return aisle;
    }

    public void setAisle(String aisle) {
        this.aisle = aisle;
    }
}
