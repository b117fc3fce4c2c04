/*
 * Wraps another RouterHelper. For each point in the wrapped helper's cloud, it substitutes the
 * bundle points that list that point among their siblings, called midpoints here. getPointsCloud
 * rebuilds a midpoint-to-entrances map that includePointToRoute later reads. So setBundle and
 * setRouterHelper must be called first, and getPointsCloud must run before any includePointToRoute
 * call.
 */
package com.lornelix.mapsdk.map;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class SublocationEntranceToMidPointMapper implements RouterHelper {

    private MapBundle bundle;
    private RouterHelper helper;

    private Map<MapPoint, Set<MapPoint>> midPointsToSublocations = new HashMap<MapPoint, Set<MapPoint>>();

    public SublocationEntranceToMidPointMapper() {

    }

    public void setBundle(MapBundle bundle) {
        this.bundle = bundle;
    }

    public void setRouterHelper(RouterHelper helper) {
        this.helper = helper;
    }

    /**
     * Creates a storage of sublocation's entrances points which uses midpoints
     * as a key
     *
     * @return cloudOfMidPoints set of the midpoints which mapped to sublocation
     * entrances
     */
    @Override
    public Set<MapPoint> getPointsCloud() {

        // Cleared so that the map reflects only the latest cloud from the wrapped helper.
        midPointsToSublocations.clear();

        Set<MapPoint> cloudOfMidPoints = new HashSet<MapPoint>();
        for (MapPoint sublocation : helper.getPointsCloud()) {


            Set<MapPoint> midPoints = sublocationEntranceToMidPoints(sublocation);

            Set<MapPoint> sublocationEntrances;
            // A midpoint shared by entrances A and B ends up mapped to {A, B} and appears once in
            // the cloud; an entrance with no connected point adds nothing.
            for (MapPoint midPoint : midPoints) {
                if (midPointsToSublocations.containsKey(midPoint)) {
                    sublocationEntrances = midPointsToSublocations.get(midPoint);
                } else {
                    sublocationEntrances = new HashSet<MapPoint>();
                    midPointsToSublocations.put(midPoint, sublocationEntrances);
                }
                sublocationEntrances.add(sublocation);
            }

            cloudOfMidPoints.addAll(midPoints);
        }
        return cloudOfMidPoints;
    }

    /**
     * Find all midpoints that connected to a sublocation entrance point
     * (sibling) and return it
     *
     * @param sublocationEntrance sublocation entrance point
     * @return set of midpoints
     */
    private Set<MapPoint> sublocationEntranceToMidPoints(MapPoint sublocationEntrance) {
        Set<MapPoint> midPoints = new HashSet<MapPoint>();
        // Scans every bundle point for each entrance, so the cost grows with the number of
        // entrances times the number of points.
        for (MapPoint point : bundle.getAllPoints()) {
            if (point.getSiblings().contains(sublocationEntrance)) {
                midPoints.add(point);
            }
        }
        return midPoints;
    }


    @Override
    public boolean includePointToRoute(MapPoint midPoint) {
        // True when the wrapped helper accepts at least one entrance mapped to this midpoint. The
        // midpoint must be a key from the latest getPointsCloud, since the lookup returns null
        // otherwise.
        boolean result = false;
        for (MapPoint sublocation : midPointToSublocationEntrances(midPoint)) {
            result |= helper.includePointToRoute(sublocation);
        }
        return result;
    }

    private Set<MapPoint> midPointToSublocationEntrances(MapPoint midPoint) {
        return midPointsToSublocations.get(midPoint);
    }


}
