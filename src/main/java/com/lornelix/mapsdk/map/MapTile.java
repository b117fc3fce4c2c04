/*
 * Identifies one map tile by floor, zoom level and x, y, and tracks failed attempts to fetch it.
 * retry() records a failure time, isReady() says whether the backoff wait has passed, isOver()
 * says when to give up, and resetRetry() clears all of it.
 */
package com.lornelix.mapsdk.map;

class MapTile {

	private int retries = 0;

	private long timeFailed = 0;

	Object retryLock = new Object();

	private int floor;

	private float zoomLevel;

	private int x;

	private int y;

	MapTile(int floor, float zoomLevel, int x, int y) {
		this.floor = floor;
		this.zoomLevel = zoomLevel;
		this.x = x;
		this.y = y;
	}

	int getFloor() {
		return floor;
	}

	float getZoomLevel() {
		return zoomLevel;
	}

	int getX() {
		return x;
	}

	int getY() {
		return y;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + floor;
		result = prime * result + x;
		result = prime * result + y;
		// floatToIntBits keeps the hash consistent with equals, which compares the same bits.
		result = prime * result + Float.floatToIntBits(zoomLevel);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MapTile other = (MapTile) obj;
		if (floor != other.floor) {
			return false;
		}
		if (x != other.x) {
			return false;
		}
		if (y != other.y) {
			return false;
		}
		if (Float.floatToIntBits(zoomLevel) != Float.floatToIntBits(other.zoomLevel)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "MapTile [floor=" + floor + ", zoomLevel=" + zoomLevel + ", x=" + x + ", y=" + y + "]";
	}

	// Exponential backoff: wait 2s * 2^retries after the last failure
	boolean isReady() {
		return timeFailed == 0 || System.currentTimeMillis() - timeFailed > 2000.0 * Math.pow(2.0, retries);
	}

	boolean isOver() {
		return timeFailed != 0 && retries >= 6;
	}

	/**
	 * The first call only stamps the time and leaves retries at 0, so the waits run 2s, 4s, 8s and
	 * so on; isOver becomes true after the seventh call, when retries reaches 6.
	 */
	void retry() {
		if (timeFailed != 0) {
			++retries;
		}
		timeFailed = System.currentTimeMillis();
	}

	public void resetRetry() {
		timeFailed = 0;
		retries = 0;
	}
}
