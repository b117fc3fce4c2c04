package com.lornelix.mapsdk.map;

import java.util.Set;

/**
 * Tells the router which points a tour must visit, and whether visiting a point is worth a stop.
 */
public interface RouterHelper {

    Set<MapPoint> getPointsCloud();

    boolean includePointToRoute(MapPoint point);
}
