/*
 * Supplies the raw image stream of one tile for a floor, zoom level and x, y.
 */
package com.lornelix.mapsdk.map;

import java.io.InputStream;

public interface MapTileProvider {

	InputStream getTile(int floor, float zoomLevel, int x, int y);

}
