package com.lornelix.mapsdk.map;

import java.util.List;

public class Router {
    private GraphProcessor processor;
    private SublocationEntranceToMidPointMapper mapper;

    Router(MapBundle mapBundle) {
        processor = new GraphProcessor();
        processor.setMapBundle(mapBundle);
        mapper = new SublocationEntranceToMidPointMapper();
        mapper.setBundle(mapBundle);
    }

    /**
     * Calculates a route between two points. When a helper is given,
     * the sublocation entrance mapper is used.
     *
     * @param startPoint route start
     * @param endPoint route end
     * @param helper optional router helper, may be null
     * @return list of route points
     */
    public List<MapPoint> calculate(MapPoint startPoint, MapPoint endPoint, RouterHelper helper) {
        // The mapper is one shared instance and keeps the last helper set. With a null helper, no
        // mapper is passed to the processor.
        if (helper != null) {
            mapper.setRouterHelper(helper);
            return processor.calculate(startPoint, endPoint, mapper);
        }

        return processor.calculate(startPoint, endPoint, null);
    }
}
