/*
 * Holds a store map's levels in insertion order with its version, routable flag and corner
 * geo-coordinates, and answers lookups by scanning levels and their points linearly. addLevel
 * points every MapPoint of the added level back at this bundle, and MapUtils.checkPointLocation
 * reads the version through that link. Levels are reached either by list position (getLevel) or by
 * level number (findByNumber), and the two are not interchangeable.
 */
package com.lornelix.mapsdk.map;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MapBundle {

	private int id;

	private List<Level> levels = new LinkedList<Level>();

	private float version;

	private boolean routable;

	/**
	 * setCoordinates replaces this list wholesale; MapUtils expects TOP_LEFT, TOP_RIGHT and
	 * BOTTOM_LEFT entries in it.
	 */
	private List<StoreMapCoordinate> coordinates = new ArrayList<StoreMapCoordinate>(4);

	MapBundle() {}

	public int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

	Level getLevel(int location) {
		return levels.get(location);
	}

	/**
	 * Returns the first level whose getNumber() equals levelNumber, or null when none does.
	 */
	Level findByNumber(int levelNumber) {
		Level retLevel = null;
		for (Level level : levels) {
			if (level.getNumber() == levelNumber) {
				retLevel = level;
				break;
			}
		}
		return retLevel;
	}

	void addLevel(Level level) {
		for (MapPoint point : level.getPoints()) {
			point.setMapBundle(this);
		}
		levels.add(level);
	}

	public List<LevelInfo> getLevelInfos() {
		List<LevelInfo> levelInfos = new ArrayList<LevelInfo>(levels.size());
		for (Level level : levels) {
			levelInfos.add(level.getLevelInfo());
		}
		return levelInfos;
	}

	public int getLevelCount() {
		return levels.size();
	}

	public void recycle() {
	}

	/**
	 * Returns the first point with this id, scanning levels in order, or null; the outer break
	 * stops the level loop once the inner loop has found a match.
	 */
	public MapPoint findById(int id) {
		MapPoint point = null;
		for (Level level : levels) {
			for (MapPoint iterPoint : level) {
				if (iterPoint.getId() == id) {
					point = iterPoint;
					break;
				}
			}
			if (point != null) {
				break;
			}
		}
		return point;
	}

	/**
	 * contains(sublocation) autoboxes the int, so it matches by value, not by list position.
	 */
	public MapPoint findBySublocationId(int sublocation) {
		MapPoint point = null;
		for (Level level : levels) {
			for (MapPoint iterPoint : level) {
				if (iterPoint.getSublocations().contains(sublocation)) {
					point = iterPoint;
					break;
				}
			}
			if (point != null) {
				break;
			}
		}
		return point;
	}

	public MapPoint findByLocationId(int location) {
		MapPoint point = null;
		for (Level level : levels) {
			for (MapPoint iterPoint : level) {
				if (iterPoint.getLocations().contains(location)) {
					point = iterPoint;
					break;
				}
			}
			if (point != null) {
				break;
			}
		}
		return point;
	}

	/**
	 * levelNumber must exist: otherwise findByNumber returns null and getPoints() throws. A new
	 * ArrayList is built on each call.
	 */
	public List<MapPoint> getControlPoints(int levelNumber) {
		Level level = findByNumber(levelNumber);
		return new ArrayList<MapPoint>(level.getPoints());
	}

	/**
	 * Points collapse by id in the HashSet, because MapPoint equality uses only the id; iteration
	 * order is unspecified.
	 */
	public Set<MapPoint> getAllPoints() {
		Set<MapPoint> points = new HashSet<MapPoint>();
		for (int i = 0; i < getLevelCount(); i++) {
			Level level = getLevel(i);
			points.addAll(level.getPoints());
		}
		return points;
	}

	public List<MapPoint> getAllEntrances() {
		List<MapPoint> entrances = new LinkedList<MapPoint>();
		for (Level level : levels) {
			entrances.addAll(level.getEntrances());
		}
		return entrances;
	}

	public List<MapPoint> getAllExits() {
		List<MapPoint> exits = new LinkedList<MapPoint>();
		for (Level level : levels) {
			exits.addAll(level.getExits());
		}
		return exits;
	}

	public float getVersion() {
		return version;
	}

	void setVersion(float version) {
		this.version = version;
	}

	void setRoutable(boolean routable) {
		this.routable = routable;
	}

	public boolean isRoutable() {
		return routable;
	}

	void setCoordinates(List<StoreMapCoordinate> coordinates) {
		this.coordinates = coordinates;
	}

	List<StoreMapCoordinate> getCoordinates() {
		return coordinates;
	}

	/**
	 * Keeps the largest drawable maximum across levels; with no levels it returns Float.MIN_VALUE,
	 * the smallest positive float.
	 */
	public float getMaximumZoomLevel() {
		float retVal = Float.MIN_VALUE;
		for (Level level : levels) {
			if (retVal < level.getMapDrawable().getMaximumZoomLevel()) {
				retVal = level.getMapDrawable().getMaximumZoomLevel();
			}
		}
		return retVal;
	}

}
