/*
 * A routing node on a map level: its position comes from GeoPoint, and it carries an id, a point
 * type, entrance and exit flags, and the location, sublocation and map ids it serves. Identity is
 * the id alone, so points with equal ids collapse in sets and maps whatever their other fields.
 * Sibling links start as raw ids and become objects only when contact is called with a bundle
 * whose levels are already loaded; until then getSiblings returns null.
 */
package com.lornelix.mapsdk.map;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MapPoint extends GeoPoint {

	public enum PointType {
		SUBLOC_ENTRANCE("sub-loc-entrance"),
		MID_POINT("mid-point"),
		MALL_ENTRANCE("mall-entrance"),
		STAIR("stairs"),
		ONE_WAY("one-way"),
		UNKNOWN("");

		private final String type;

		PointType(String type) {
			this.type = type;
		}

		/**
		 * Matches the type string exactly; anything unmatched, null included, maps to UNKNOWN.
		 */
		public static PointType getPointTypeByString(String type) {
			for (int i = 0; i < values().length; i++) {
				if (values()[i].getName().equals(type)) {
					return values()[i];
				}
			}
			return UNKNOWN;
		}

		public String getName() {
			return type;
		}
	}

	private int id;

	private PointType type;

	private List<Integer> sublocations;

	private List<Integer> locations;

	private Integer mapId;

	private int level;

	private List<Integer> siblingIds;

	private Set<MapPoint> siblings;

	private boolean isEntrance;

	private boolean isExit;

	private List<Integer> counterparts;

	private MapBundle mapBundle;

	MapPoint() {
		super(0, 0);
	}

	MapPoint(float x, float y, int id, PointType type, List<Integer> sublocations, List<Integer> locations, Integer mapId, List<Integer> siblings,
			List<Integer> counterparts, boolean isEntrance, boolean isExit, int level) {
		super(x, y);
		this.id = id;
		this.type = type;
		this.sublocations = sublocations;
		this.locations = locations;
		this.mapId = mapId;
		this.siblingIds = siblings;
		this.counterparts = counterparts;
		this.isEntrance = isEntrance;
		this.isExit = isExit;
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public boolean hasSublocation(int sublocationId) {
		return sublocations.contains(sublocationId);
	}

	public boolean hasLocation(int locationId) {
		return locations.contains(locationId);
	}

	public PointType getPointType() {
		return type;
	}

	public boolean isEntrance() {
		return isEntrance;
	}

	public boolean isExit() {
		return isExit;
	}

	public int getLevel() {
		return level;
	}

	public List<Integer> getCounterparts() {
		return counterparts;
	}

	public List<Integer> getSublocations() {
		return sublocations;
	}

	public List<Integer> getLocations() {
		return locations;
	}

	public Integer getMapId() {
		return mapId;
	}

	/**
	 * Resolves each sibling id with findById; an id the bundle lacks adds null to the set, and a
	 * fresh set replaces any earlier one.
	 */
	void contact(MapBundle mapBundle) {
		siblings = new HashSet<MapPoint>(siblingIds.size());
		for (int id : siblingIds) {
			siblings.add(mapBundle.findById(id));
		}
	}

	public Set<MapPoint> getSiblings() {
		return siblings;
	}

	@Override
	public String toString() {
		return id + " " + super.toString();
	}

	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * Consistent with hashCode, because both use only id.
	 */
	@Override
	public boolean equals(Object o) {
		return ((o instanceof MapPoint) && (((MapPoint) o).id == id));
	}

	public MapBundle getMapBundle() {
		return mapBundle;
	}

	void setMapBundle(MapBundle mapBundle) {
		this.mapBundle = mapBundle;
	}

}
