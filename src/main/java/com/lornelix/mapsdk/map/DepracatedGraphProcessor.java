/*
 * Builds a weighted directed graph of map points from a MapBundle and answers routing queries over
 * it. CreateGraph must run first. It adds a vertex for each non-entrance point on every level,
 * joins sibling points with edges weighted by scaled distance, then links stair points to their
 * counterparts on other floors with a fixed weight. GetSubGraph derives a smaller graph whose
 * edges carry shortest-route distances, and GetHamiltonianPath orders its points greedily.
 * getFullPath and GetRoute expand consecutive ids back into point lists with Dijkstra, and
 * vertices are always found by scanning the vertex set for an identifier.
 */
package com.lornelix.mapsdk.map;

import android.util.Pair;

import com.lornelix.mapsdk.graphs.AisleDefaultWeightedEdge;
import com.lornelix.mapsdk.graphs.AisleWeightedMultigraphDirected;
import com.lornelix.mapsdk.graphs.DijkstraArogorythmShortestPath;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

@Deprecated
final class DepracatedGraphProcessor {
	/**
	 * Roles a way point takes in a route; AppendRoute sets control point and stair, and every new
	 * way point starts as a generic point.
	 */
	public enum CWayPointType {
		kWayPointTypeGenericPoint,
		kWayPointTypeControlPoint,
		kWayPointTypeEntrance,
		kWayPointTypeExit,
		kWayPointTypeStair,
		kWayPointTypeUnknown
	}

	/**
	 * Weight of every stair edge, whatever the number of floors crossed, so each floor change adds
	 * 100 to route totals.
	 */
	private static final float kStairWeight = 100.0f;
	
	/**
	 * GetHamiltonianPath asks this helper whether each chosen point joins the result, so
	 * setRouterHelper must be called before it.
	 */
	private RouterHelper _basketManager;

	/**
	 * Holds all vertices and edges of this processor; CEdge.class tells the graph which edge type
	 * it stores.
	 */
	private AisleWeightedMultigraphDirected<CVertex, CEdge> _graph =
		  new AisleWeightedMultigraphDirected<CVertex, CEdge>(CEdge.class);
	
	/**
	 * Kept so GetHamiltonianPath can resolve ids back to map points.
	 */
	private MapBundle metaData;
	
	public DepracatedGraphProcessor() {
		
	}    
	
	//// Logic for creating the graph ////////////////////////////////
	
	public void CreateGraph(MapBundle metaData) {
		
		// Stored even when null, in which case nothing is added and the graph stays empty.
		this.metaData = metaData;
		
    	if (metaData != null) {
            int i;

            // add vertices and assign them ids
            for (i = 0; i < metaData.getLevelCount(); i++) {
                Level level = metaData.getLevel(i);
    			for (MapPoint cPoint : level.getPoints()) {
    				// Sub-location entrances get no vertex, so sibling links and stair links that
    				// touch them are later skipped because vertexForID returns null.
    				if (cPoint.getPointType() != MapPoint.PointType.SUBLOC_ENTRANCE) {
    					AddVertex((float) cPoint.getX(), (float) cPoint.getY(), cPoint.getId(), cPoint.getLevel());
    				}
    			}
            }
            
            // add edges
            for (i = 0; i < metaData.getLevelCount(); i++) {
                Level level = metaData.getLevel(i);
    			// The shorter side normalizes coordinates: width 200 and height 100 give
    			// widthScale 2 and heightScale 1, so horizontal distance counts double.
    			float minMapLevelSide;
    			if (level.getWidth() < level.getHeight()) {
    				minMapLevelSide = level.getWidth();
    			} else {
    				minMapLevelSide = level.getHeight();
    			}

    			for (MapPoint c1 : level.getPoints()) {
    				for (MapPoint sib : c1.getSiblings()) {
    					// Each sibling link adds one directed edge from c1 to sib; the reverse
    					// edge exists only if sib also lists c1.
    					CVertex v1 = vertexForID(c1.getId());
    					CVertex v2 = vertexForID(sib.getId());
    					
    					float widthScale = level.getWidth() / minMapLevelSide;
    					float heightScale = level.getHeight() / minMapLevelSide;

    					if (v1 != null && v2 != null) {
    						float weigth = getDistance(v1._x*widthScale, v1._y*heightScale,
    										  v2._x*widthScale, v2._y*heightScale);
    						AddEdge(v1, v2, weigth);
    					}
    				}
    			}
    		}
            
            // add stair edges
    		AddExtraMultifloorEdges(metaData);
        }
	}
	
	/**
	 * Scans the whole vertex set and matches on identifier only, so the template's coordinates and
	 * floor do not matter; returns null when no vertex has the id, and its cost grows with the
	 * vertex count on every call.
	 */
	public CVertex vertexForID(int vertexID) {
		
		CVertex retVec = null;
		
		// 1. Find CVertex with correct identifier value
		CVertex templVertex = new CVertex(0, 0, vertexID, 0);
		Set<CVertex> vertexSet = _graph.vertexSet();
		Iterator<CVertex> vIter = vertexSet.iterator();
		while (vIter.hasNext()) {
			CVertex v = vIter.next();
			if (v.equals(templVertex)) {
				retVec = v;
				break;
			}
		}
		
		return retVec;
	}
	
	/**
	 * Plain Euclidean distance, e.g. (0,0) to (3,4) gives 5.
	 */
	public static float getDistance(float x1, float y1, float x2, float y2) {
		float distance = (float)Math.sqrt((float)Math.pow((x1-x2),2) + Math.pow((y1-y2),2) );
		return distance;
	}

	public void AddVertex(float x, float y, int ident, int floor) {
		// Identifier 0 never becomes a vertex.
		if (ident != 0) {
			CVertex aVertex = new CVertex(x, y, ident, floor);
			if (!_graph.containsVertex(aVertex)) {
				_graph.addVertex(aVertex);
			}
		}
	}

	/**
	 * The edge keeps its endpoint ids and weight itself, and setEdgeWeight also records the weight
	 * in the graph; a null endpoint adds nothing.
	 */
	public void AddEdge(CVertex v1, CVertex v2, float weight) {
		if (v1 != null && v2 != null) {
			CEdge edge = new CEdge(v1._ident, v2._ident, weight);
			_graph.addEdge(v1, v2, edge);
			_graph.setEdgeWeight(edge, weight);
		}
	}
	
	/**
	 * For each stair, follows counterparts upward floor by floor, then downward, and links the
	 * starting stair cStair directly to every stair reached. With chained stairs on floors 1, 2
	 * and 3, the floor-1 stair gets edges to both the floor-2 and floor-3 stairs.
	 */
	void AddExtraMultifloorEdges(MapBundle mapMetaData) {
		for (int i = 0; i < mapMetaData.getLevelCount(); i++) {
            Level level = mapMetaData.getLevel(i);
			for (MapPoint cStair : level.getStairs()) {
				Integer cFloorLevel = level.getNumber();
				MapPoint stair = cStair;
				// Ends once no counterpart lies strictly above the current floor; raising
				// cFloorLevel each step keeps the walk moving up.
				while (stair != null) {
					Pair<MapPoint, Integer> pPair = getUpstairCounterpart(stair, mapMetaData, cFloorLevel);
					stair = pPair.first;
					cFloorLevel = pPair.second;
					if (stair != null) {
						AddEdge(vertexForID(cStair.getId()), vertexForID(stair.getId()), kStairWeight);
					}
				}
				
				// Restart from the original stair for the downward walk.
				stair = cStair;
				cFloorLevel = level.getNumber();
				
				while (stair != null) {
					Pair<MapPoint, Integer> pPair = getDownstairCounterpart(stair, mapMetaData, cFloorLevel);
					stair = pPair.first;
					cFloorLevel = pPair.second;
					if (stair != null) {
						AddEdge(vertexForID(cStair.getId()), vertexForID(stair.getId()), kStairWeight);
					}
				}
			}
		}
	}

	/**
	 * Returns the first counterpart stair found on a level numbered above floor, with that level's
	 * number, or null with floor unchanged. Counterpart order decides which higher floor is
	 * picked, not nearness.
	 */
	private Pair<MapPoint, Integer> getUpstairCounterpart(MapPoint stair, MapBundle mapMetaData, Integer floor) {        
        for (Integer cpID : stair.getCounterparts()) {
        	for (int i = 0; i < mapMetaData.getLevelCount(); i++) {
                Level level = mapMetaData.getLevel(i);
            	for (MapPoint cStair : level.getStairs()) {
            		if (cStair.getId() == cpID && level.getNumber() > floor) {
            			Integer floorNumber = level.getNumber();
            			return new Pair< MapPoint, Integer >(cStair, floorNumber);
            		}
            	}
        	}			
        }
        
        return new Pair< MapPoint, Integer >(null , floor);
	}
	
	/**
	 * Mirror of getUpstairCounterpart, accepting only levels numbered strictly below floor.
	 */
	private Pair<MapPoint, Integer> getDownstairCounterpart(MapPoint stair, MapBundle mapMetaData, Integer floor) {
        for (Integer cpID : stair.getCounterparts()) {
        	for (int i = 0; i < mapMetaData.getLevelCount(); i++) {
                Level level = mapMetaData.getLevel(i);
            	for (MapPoint cStair : level.getStairs()) {
            		if (cStair.getId() == cpID && level.getNumber() < floor) {
            			Integer floorNumber = level.getNumber();
            			return new Pair< MapPoint, Integer >(cStair, floorNumber);
            		}
            	}
        	}			
        }
        return new Pair< MapPoint, Integer >(null , floor);
	}
	
	///// End of logic for creating the graph ////////////////////////////////
	
	
	/////// Shortest Path Algorithms & Logic ///////////////////////////////////
	
	public DepracatedGraphProcessor GetSubGraph(Set<MapPoint> pointsList) {

		// The helper and metadata are shared so the subgraph can run GetHamiltonianPath; every
		// point passed in needs a vertex here, since its fields are read directly.
		DepracatedGraphProcessor retGraph = new DepracatedGraphProcessor();
		retGraph._basketManager = _basketManager;
		retGraph.metaData = metaData;
		
		for (MapPoint mapPoint : pointsList) {
			Integer pointID = mapPoint.getId();
			CVertex vertex = vertexForID(pointID);
			retGraph.AddVertex(vertex._x, vertex._y, vertex._ident, vertex._floor);
		}

		// add edges
		Set<CVertex> vSet = retGraph._graph.vertexSet();

		// Each ordered pair of distinct vertices gets an edge weighted by the shortest route in
		// this full graph. GetRouteDistance gives 0 when no path is found, so such pairs get no
		// edge; this runs one Dijkstra search per pair.
		for (CVertex v1 : vSet) {
			for (CVertex v2 : vSet) {
				if (v1 != v2) {
					double weight = GetRouteDistance(vertexForID(v1._ident),
							vertexForID(v2._ident));
					if (weight != 0.0 && weight != Double.POSITIVE_INFINITY) {
						retGraph.AddEdge(v1, v2, (float) weight);
					}
				}
			}
		}

		return retGraph;
	}
	
	/**
	 * Sums each CEdge _weight along the Dijkstra path; a null edge list or a path with no edges
	 * gives 0.
	 */
	public double GetRouteDistance(CVertex v1, CVertex v2) {
		DijkstraArogorythmShortestPath<CVertex, CEdge> gPath =
				new DijkstraArogorythmShortestPath<CVertex, CEdge>(_graph, v1, v2);
		double fRetVal = 0;

		if (gPath != null) {
			if (gPath.getPathEdgeList() != null) {
				for (CEdge anEdge : gPath.getPathEdgeList()) {
					fRetVal += anEdge._weight;
				}
			}
		}

		return fRetVal;
	}

	/**
	 * Greedy nearest neighbour. From startPoint, it picks the remaining vertex with the lowest
	 * direct edge weight from the current point. It reads edgeForVIDs for each candidate, so it
	 * expects an edge between every pair it checks, as GetSubGraph builds. startPoint is always
	 * the first entry.
	 */
	public List<Integer> GetHamiltonianPath(int startPoint) {
		List<Integer> retVec = new LinkedList<Integer>();

		// 1. Find CVertex with correct identifier value
		Set<CVertex> vertexSet = _graph.vertexSet();
		List<Integer> points_left = new LinkedList<Integer>();

		points_left.add(startPoint);
		Iterator<CVertex> vertIter = vertexSet.iterator();
		while (vertIter.hasNext()) {
			CVertex vertex = (CVertex) vertIter.next();
			if (vertex._ident != startPoint) {
				points_left.add(vertex._ident);
			}
		}

		int currentPoint = points_left.get(0);
		retVec.add(currentPoint);

		// Each pass removes the current point, so the loop runs once per entry of points_left.
		while (points_left.size() > 0) {
			int nextPoint = -1;
			float min_weight = Float.POSITIVE_INFINITY;
			for (CVertex vertex : vertexSet) {
				if (vertex._ident != currentPoint
						&& (points_left.indexOf(vertex._ident) != -1)) {
					CEdge edge = edgeForVIDs(currentPoint, vertex._ident);
					float weight = edge._weight;
					if (weight < min_weight) {
						min_weight = weight;
						nextPoint = vertex._ident;
					}
				}
			}

			// A point the helper rejects is left out of the result but still becomes the current
			// point, so the walk continues from it.
			if (nextPoint != -1) {
				if(_basketManager.includePointToRoute(metaData.findById(nextPoint)))
					retVec.add(nextPoint);  
			}

			points_left.remove(new Integer(currentPoint));
			
			int cPointIndex = points_left.indexOf(new Integer(nextPoint));
			// nextPoint stays -1 when no other remaining vertex was found, so the walk resumes
			// from the first remaining point.
			if (cPointIndex == -1) {
				// no nearest point found, continue with the first remaining one
				if(points_left.size()>0){
					currentPoint = points_left.iterator().next();
				}
			} else {
				currentPoint = points_left.get(cPointIndex);
			}
		}

		return retVec;
	}

	/**
	 * Returns the first edge whose ids match in this direction, or null; an edge from endPoint to
	 * startPoint does not count.
	 */
	public CEdge edgeForVIDs(int startPoint, int endPoint) {
		CEdge retEdge = null;
		Set<CEdge> edgeSet = _graph.edgeSet();
		if (edgeSet != null) {
			Iterator<CEdge> edgeIter = edgeSet.iterator();
			while (edgeIter.hasNext()) {
				CEdge edge = edgeIter.next();
				if (edge._fromID == startPoint && edge._toID == endPoint) {
					retEdge = edge;
					break;
				}
			}
		}

		return retEdge;
	}

	/**
	 * The first id becomes the opening way point, then each consecutive pair is appended as a leg;
	 * a leg with no route adds nothing.
	 */
	public List<CWayPoint> getFullPath(List<Integer> path) {

		List<CWayPoint> retList = new LinkedList<CWayPoint>();

		if ((path != null) && (path.size() > 0)) {
			CVertex v = vertexForID(path.get(0));
			if (v != null) {
				retList.add(new CWayPoint(v));
			}
		}

		for (int i = 0; path != null && i < path.size() - 1; i++) {
			Integer vID1 = path.get(i);
			Integer vID2 = path.get(i + 1);

			// Get Next Shortest Path
			AppendRoute(vID1, vID2, retList);
		}

		return retList;
	}

	/**
	 * pointList must already hold at least one way point, because the current last entry is marked
	 * as a control point before the leg is added. One way point is appended per edge, for the
	 * edge's target. Returns false and leaves the list unchanged when either id has no vertex or
	 * no path exists.
	 */
	public boolean AppendRoute(int startPoint, int endPoint,
			List<CWayPoint> pointList) {
		boolean bRetVal = true;

		// 1. Find CVertex with correct identifier values
		CVertex v1 = vertexForID(startPoint);
		CVertex v2 = vertexForID(endPoint);
		List<CEdge> vr = null;

		// 2. Check to see they're valid vertices
		if ((v1 != null) && (v2 != null)) {
			vr = DijkstraArogorythmShortestPath
					.findPathBetween(_graph, v1, v2);
		} else {
			bRetVal = false;
		}

		// 3. Get the edges of the path, if graph walk was successful
		if (vr == null) {
			bRetVal = false;
		}

		if (bRetVal) {
			Iterator<CEdge> edgeIter = vr.iterator();
			CWayPoint fwp = pointList.get(pointList.size() - 1);
			fwp._wayType = CWayPointType.kWayPointTypeControlPoint;
			while (edgeIter.hasNext()) {
				CEdge edge = (CEdge) edgeIter.next();
				CVertex vert = vertexForID(edge._toID);
				CVertex fromVert =  vertexForID(edge._fromID);
				// When an edge changes floor, both the way point it starts from and the one it
				// reaches are marked as stairs.
				if(fromVert._floor != vert._floor )//TODO look this stair marking
				{
					CWayPoint fwp1 = pointList.get(pointList.size() - 1);
					fwp1._wayType = CWayPointType.kWayPointTypeStair;
				}
				pointList.add(new CWayPoint(vert));
				if(fromVert._floor != vert._floor )//TODO look this stair marking
				{
					CWayPoint fwp1 = pointList.get(pointList.size() - 1);
					fwp1._wayType = CWayPointType.kWayPointTypeStair;
				}
			}

			// Set the last way point we pushed back to be a control point
			CWayPoint fwp1 = pointList.get(pointList.size() - 1);
			if (fwp1._wayType != CWayPointType.kWayPointTypeStair) {
				fwp1._wayType = CWayPointType.kWayPointTypeControlPoint;
			}
		}

		return bRetVal;
	}

	/**
	 * Writes the path's vertex ids as each edge's source plus the last edge's target: edges 1→4
	 * and 4→7 give 1, 4, 7. A path with no edges adds nothing.
	 */
	public boolean GetRoute(int startPoint, int endPoint,
			List<Integer> pointList) {
		boolean bRetVal = true;

		// 1. Find CVertex with correct identifier value
		CVertex v1 = vertexForID(startPoint);
		CVertex v2 = vertexForID(endPoint);
		List<CEdge> vr = null;

		// 2. Check to see they're valid vertices
		if ((v1 != null) && (v2 != null)) {
			vr = DijkstraArogorythmShortestPath
					.findPathBetween(_graph, v1, v2);
		} else {
			bRetVal = false;
		}

		if (vr == null) {
			bRetVal = false;
		}

		// 3. Get the edges of the path, if graph walk was successful
		if (bRetVal) {
			Iterator<CEdge> edgeIter = vr.iterator();
			while (edgeIter.hasNext()) {
				CEdge edge = (CEdge) edgeIter.next();
				pointList.add(edge._fromID);
				// Add the last point to the end of the list
				if (!edgeIter.hasNext()) {
					pointList.add(edge._toID);
				}
			}
		}

		return bRetVal;
	}
	
	public void setRouterHelper(RouterHelper basketManager){
		_basketManager = basketManager;
		return;
	}
	
	/**
	 * Two vertices count as equal under this equals overload when their identifiers match.
	 */
	public class CVertex {
		public float _x;
		public float _y;
		public int _floor;
		public int _ident;

		boolean equals(CVertex vertex) {
			return (vertex._ident == _ident);
		}

		CVertex(float x, float y, int ident, int floor) {
			_x = x;
			_y = y;
			_floor = floor;
			_ident = ident;
		}
	}

	/**
	 * getWeight returns _weight, the same value AddEdge passes to setEdgeWeight.
	 */
	private final class CEdge extends AisleDefaultWeightedEdge {

		public int _fromID;
		public int _toID;
		public float _weight;

		@Override
		public double getWeight() {
			return _weight;
		}

		// / CEdge Methods
		CEdge(int fromID, int toID, float weight) {
			_fromID = fromID;
			_toID = toID;
			_weight = weight;
		}
	}

	/**
	 * Copies the vertex's coordinates, id and floor, and starts as a generic point that is not
	 * current.
	 */
	public final class CWayPoint extends CVertex {
		public CWayPointType _wayType = CWayPointType.kWayPointTypeGenericPoint;
		public boolean _isCurrent = false;

		public CWayPoint(CVertex vert) {
			super(vert._x, vert._y, vert._ident, vert._floor);

		}

		@Override
		public String toString() {
			return "CWayPoint id: " + _ident + " type: " + _wayType;
		}
	}
}
