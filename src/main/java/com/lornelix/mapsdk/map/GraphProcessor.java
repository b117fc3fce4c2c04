/*
 * Computes walking routes between map points as lists of MapPoint taken from the current
 * MapBundle. The graph is built from the bundle on the first calculate call and then cached, so
 * setMapBundle must come first, and a later bundle does not rebuild it. With a RouterHelper, the
 * route visits the helper's point cloud through a Hamiltonian path on a subgraph and ends at the
 * exit nearest the last visited point. Without one, it is a direct route from start to finish.
 * goToExit, wayPointForID and wayPointListForIDList read the cached graph directly, so they need
 * calculate to have run first.
 */
package com.lornelix.mapsdk.map;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class GraphProcessor
{

	private MapBundle bundle;

	private DepracatedGraphProcessor processor;



	void setMapBundle(final MapBundle bundle)
	{
		this.bundle = bundle;
	}

	List<MapPoint> calculate(final MapPoint start, final MapPoint finish, final RouterHelper helper)
	{
		final DepracatedGraphProcessor processor = getProcessor();
		processor.setRouterHelper(helper);
		final List<DepracatedGraphProcessor.CWayPoint> _currentShlRoute;
		if (helper != null)
		{
			_currentShlRoute = calculateRouterWithHelper(start, finish, helper, processor);
		} else
		{
			_currentShlRoute = calculateCustomRoute(start, finish, processor);
		}
		final List<MapPoint> route = new ArrayList<MapPoint>(_currentShlRoute.size());
		for (final DepracatedGraphProcessor.CWayPoint cWayPoint : _currentShlRoute)
		{
			// Each waypoint's id is mapped back to the bundle's MapPoint, so the result uses the
			// bundle's own objects.
			route.add(bundle.findById(cWayPoint._ident));
		}
		return route;
	}

	private List<DepracatedGraphProcessor.CWayPoint> calculateCustomRoute(final MapPoint start, final MapPoint finish, final DepracatedGraphProcessor processor)
	{
    	final DepracatedGraphProcessor.CWayPoint startPoint = wayPointForID(start.getId());
    	final DepracatedGraphProcessor.CWayPoint endPoint = wayPointForID(finish.getId());
		final LinkedList<Integer> idRoute = new LinkedList<Integer>();
    	processor.GetRoute(startPoint._ident, endPoint._ident, idRoute);
		// Ids with no vertex in the graph are skipped, so the route may hold fewer points than
		// idRoute.
		final List<DepracatedGraphProcessor.CWayPoint> _currentShlRoute = wayPointListForIDList(idRoute);
		return _currentShlRoute;
	}

	private List<DepracatedGraphProcessor.CWayPoint> calculateRouterWithHelper(final MapPoint start, final MapPoint finish, final RouterHelper helper, final DepracatedGraphProcessor processor)
	{
		final Set<MapPoint> pointsCloud = helper.getPointsCloud();
		// Start is added so that the subgraph contains it and the Hamiltonian path can begin
		// there.
		pointsCloud.add(start);
		final DepracatedGraphProcessor subProcessor = processor.GetSubGraph(pointsCloud);
		final List<Integer> hPath = subProcessor.GetHamiltonianPath(start.getId());			
		int endPoint = finish.getId();
		if (hPath.size() > 0)
		{
			// The requested finish is replaced by the exit nearest the last visited point. For
			// example, with exits A at distance 12 and B at 7, the route ends at B. Finish stays
			// the target only when there are no exits.
			endPoint = goToExit(hPath.get(hPath.size() - 1), endPoint);
		}
		// The endpoint is appended so that getFullPath also expands the final leg, from the last
		// visited point to the exit.
		hPath.add(endPoint);
		final List<DepracatedGraphProcessor.CWayPoint> _currentShlRoute = processor.getFullPath(hPath);
		return _currentShlRoute;
	}

	int goToExit(final int point, final int defaultValue)
	{
		int iRetVal = defaultValue;
		// Starting at infinity lets the first exit with a finite distance win; because the
		// comparison is strict, a tie keeps the earlier exit.
		float minVal = Float.POSITIVE_INFINITY;
		for (final MapPoint i : bundle.getAllExits())
		{			
			final DepracatedGraphProcessor.CVertex v1 = processor.vertexForID(point);
			final DepracatedGraphProcessor.CVertex v2 = processor.vertexForID(i.getId());
			final float distance = (float) processor.GetRouteDistance(v1, v2);				
			if (distance < minVal)
			{
				iRetVal = i.getId();
				minVal = distance;
			}
		}
		return iRetVal;
	}
	
    DepracatedGraphProcessor.CWayPoint wayPointForID(final int pointId)
    {       
    	DepracatedGraphProcessor.CWayPoint wp = null;
    	final DepracatedGraphProcessor.CVertex v = processor.vertexForID(pointId);
    	if(v != null)
    	{
    		wp = processor.new CWayPoint(v);
    	}    	
        return wp;
    }
    
    List<DepracatedGraphProcessor.CWayPoint> wayPointListForIDList(final List<Integer> pointList)
    {
    	final LinkedList<DepracatedGraphProcessor.CWayPoint> retList = new LinkedList<DepracatedGraphProcessor.CWayPoint>();
        for(final Integer pointId: pointList)
        {
        	final DepracatedGraphProcessor.CVertex vertex = processor.vertexForID(pointId);
        	if(vertex != null)
        	{
        		final DepracatedGraphProcessor.CWayPoint wp = processor.new CWayPoint(vertex);
	            retList.add(wp);
        	}
        }
        return retList;
    }

    private DepracatedGraphProcessor getProcessor()
    {
    	// The graph is built only once per instance, on first use.
    	if (processor == null)
    	{
            processor = new DepracatedGraphProcessor();
            processor.CreateGraph(bundle);
    	}
    	return processor; 
    }
	
}
