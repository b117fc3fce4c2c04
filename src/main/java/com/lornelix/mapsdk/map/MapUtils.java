/*
 * Finds points in a MapBundle and converts geographic positions into map-relative coordinates.
 * Point matching depends on the bundle version: 2.0 and above match by map id, above 1.0 by
 * location id, and anything else by sublocation id; only SUBLOC_ENTRANCE points ever match.
 * Conversion clamps a latitude and longitude into the bounding box of the bundle's corner
 * coordinates, then expresses it as fractions of the top and left edge extents from the top-left
 * corner. findClosestMapPoint picks the nearest control point on a level.
 */
package com.lornelix.mapsdk.map;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapUtils {
	private static final float MAP_BUNDLE_V2 = 2.0f;
	private static final float MAP_BUNDLE_V1 = 1.0f;

	public static Set<MapPoint> getPointsFromBundle(MapBundle bundle, Integer mapId, Integer locationId, Integer sublocationId) {
		Set<MapPoint> points = new HashSet<MapPoint>();
		for (MapPoint point : bundle.getAllPoints()) {
			if (checkPointLocation(point, mapId, locationId, sublocationId)) {
				points.add(point);
			}
		}
		return points;
	}

	/**
	 * Reads only the id list that matches the bundle version, so the other two may be null; each
	 * id adds at most one point, and duplicate ids collapse in the set.
	 */
	public static Set<MapPoint> getPointsFromBundle(MapBundle bundle, List<Integer> mapIds, List<Integer> locationIds, List<Integer> sublocationIds) {
		Set<MapPoint> points = new HashSet<MapPoint>();
		if (bundle.getVersion() >= MAP_BUNDLE_V2) {
			for (Integer id : mapIds) {
				MapPoint point = getPointFromBundle(bundle, id, null, null);
				if (point != null) {
					points.add(point);
				}
			}
		} else if (bundle.getVersion() > MAP_BUNDLE_V1) {
			for (Integer id : locationIds) {
				MapPoint point = getPointFromBundle(bundle, null, id, null);
				if (point != null) {
					points.add(point);
				}
			}
		} else {
			for (Integer id : sublocationIds) {
				MapPoint point = getPointFromBundle(bundle, null, null, id);
				if (point != null) {
					points.add(point);
				}
			}
		}
		return points;
	}

	/**
	 * Returns the first match in the HashSet iteration order of getAllPoints, so which point wins
	 * among several matches is not fixed.
	 */
	public static MapPoint getPointFromBundle(MapBundle bundle, Integer mapId, Integer locationId, Integer sublocationId) {
		MapPoint point = null;
		for (MapPoint mapPoint : bundle.getAllPoints()) {
			if (checkPointLocation(mapPoint, mapId, locationId, sublocationId)) {
				point = mapPoint;
				break;
			}
		}
		return point;
	}

	/**
	 * The point must belong to a bundle, which MapBundle.addLevel sets. Version 1.5, for example,
	 * takes the location branch, and a null locationId or sublocationId gives false rather than
	 * throwing.
	 */
	public static boolean checkPointLocation(MapPoint point, Integer mapId, Integer locationId, Integer sublocationId) {
		if (point.getPointType() == MapPoint.PointType.SUBLOC_ENTRANCE) {
			if (point.getMapBundle().getVersion() >= MAP_BUNDLE_V2) {
				return point.getMapId().equals(mapId);
			} else if (point.getMapBundle().getVersion() > MAP_BUNDLE_V1) {
				return locationId != null && point.hasLocation(locationId);
			} else {
				return sublocationId != null && point.hasSublocation(sublocationId);
			}
		}
		return false;
	}

	public static GeoPoint getGeoPointFromBundle(MapBundle bundle, int level, Double latitude, Double longitude) {
		if (bundle.getCoordinates().size() > 0) {
			return getGeoPoint(bundle, level, latitude, longitude);
		}
		return null;
	}

	/**
	 * Needs TOP_LEFT, TOP_RIGHT and BOTTOM_LEFT entries, or a null corner throws below; a later
	 * entry with the same position overwrites an earlier one.
	 */
	static GeoPoint getGeoPoint(MapBundle bundle, int level, Double latitude, Double longitude) {
		List<StoreMapCoordinate> coordinates = bundle.getCoordinates();
		StoreMapCoordinate storeCoordinate = getPreparedCoordinate(latitude, longitude, coordinates);

		StoreMapCoordinate topLeft = null, topRight = null, bottomLeft = null;

		for (StoreMapCoordinate coordinate : coordinates) {
			switch (coordinate.getPosition()) {
				case TOP_LEFT:
					topLeft = coordinate;
					break;
				case TOP_RIGHT:
					topRight = coordinate;
					break;
				case BOTTOM_LEFT:
					bottomLeft = coordinate;
					break;
				default:
			}
		}

		Double deltaLatVertical = bottomLeft.getLatitude() - topLeft.getLatitude();
		Double deltaLatHorizontal = topRight.getLatitude() - topLeft.getLatitude();
		Double deltaLongVertical = bottomLeft.getLongitude() - topLeft.getLongitude();
		Double deltaLongHorizontal = topRight.getLongitude() - topLeft.getLongitude();

		// Pick the axis mapping depending on whether the map is rotated relative to north
		if (Math.abs(deltaLatVertical) > Math.abs(deltaLatHorizontal)) {
			// Example with (lat, lon) corners TL (10, 20), TR (10, 22) and BL (8, 20), which take
			// this branch: point (9, 21) gives x = 1/2 = 0.5 and y = -1/-2 = 0.5.
			Double x = (storeCoordinate.getLongitude() - topLeft.getLongitude()) / deltaLongHorizontal;
			Double y = (storeCoordinate.getLatitude() - topLeft.getLatitude()) / deltaLatVertical;
			return new GeoPoint(x, y);
		} else {
			Double x = (storeCoordinate.getLatitude() - topLeft.getLatitude()) / deltaLatHorizontal;
			Double y = (storeCoordinate.getLongitude() - topLeft.getLongitude()) / deltaLongVertical;
			return new GeoPoint(x, y);
		}
	}

	/**
	 * coordinates must not be empty. The input is clamped into the min/max box over all corners,
	 * so a latitude of 12 with corners spanning 8 to 10 becomes 10.
	 */
	static StoreMapCoordinate getPreparedCoordinate(Double latitude, Double longitude, List<StoreMapCoordinate> coordinates) {
		StoreMapCoordinate firstCoordinate = coordinates.get(0);
		Double maxLatitude = firstCoordinate.getLatitude();
		Double minLatitude = maxLatitude;
		Double maxLongitude = firstCoordinate.getLongitude();
		Double minLongitude = maxLongitude;

		for (StoreMapCoordinate coordinate : coordinates) {
			if (minLatitude > coordinate.getLatitude()) {
				minLatitude = coordinate.getLatitude();
			}
			if (maxLatitude < coordinate.getLatitude()) {
				maxLatitude = coordinate.getLatitude();
			}
			if (minLongitude > coordinate.getLongitude()) {
				minLongitude = coordinate.getLongitude();
			}
			if (maxLongitude < coordinate.getLongitude()) {
				maxLongitude = coordinate.getLongitude();
			}
		}

		if (latitude < minLatitude) {
			latitude = minLatitude;
		}
		if (latitude > maxLatitude) {
			latitude = maxLatitude;
		}

		if (longitude < minLongitude) {
			longitude = minLongitude;
		}
		if (longitude > maxLongitude) {
			longitude = maxLongitude;
		}

		return new StoreMapCoordinate(latitude, longitude, StoreMapCoordinate.Position.UNKNOWN);
	}

	/**
	 * Compares squared distances, which rank the same as true distances without a square root; on
	 * a tie the earlier point is kept, and with no candidates the result is null. level is a level
	 * number, passed to getControlPoints.
	 */
	static MapPoint findClosestMapPoint(MapBundle bundle, GeoPoint geoPoint, int level, boolean ignoreEntrances) {
		MapPoint retPoint = null;
		Double minDistance2 = Double.POSITIVE_INFINITY;
		Double x = geoPoint.getX();
		Double y = geoPoint.getY();

		for (MapPoint point : bundle.getControlPoints(level)) {
			if (ignoreEntrances && point.getPointType() == MapPoint.PointType.SUBLOC_ENTRANCE) {
				continue;
			}

			Double distance2 = getDistance2(point.getX(), point.getY(), x, y);
			if (distance2 < minDistance2) {
				minDistance2 = distance2;
				retPoint = point;
			}
		}

		return retPoint;
	}

	static Double getDistance2(Double x1, Double y1, Double x2, Double y2) {
		return Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2);
	}
}
