/*
 * Reads cached tile images from a directory tree under cacheDir, keyed by zoom level and x, y;
 * decodeFile gives null when a file is missing or can't be decoded.
 */
package com.lornelix.mapsdk.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lornelix.mapsdk.util.FormatUtils;

import java.io.File;

class MapTileFileCache {

	private String rootPath;

	private BitmapFactory.Options bfOptions;

	MapTileFileCache(File cacheDir) {
		rootPath = cacheDir.getAbsolutePath();
		bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		// Every method is synchronized on this cache, which serialises the decodes that share this
		// one temp buffer.
		bfOptions.inTempStorage = new byte[32 * 1024];
	}

	synchronized Bitmap getTile(MapTile tile) {
		String bitmapPath = getBitmapPath(tile);
		return BitmapFactory.decodeFile(bitmapPath, bfOptions);
	}

	synchronized boolean hasTile(MapTile tile) {
		File file = new File(getBitmapPath(tile));
		return file.exists();
	}

	/**
	 * Only zoom, x and y form the path: tile x 3, y 4 maps to root/<formatted zoom>/3_4.png.
	 */
	synchronized String getBitmapPath(MapTile tile) {
		return rootPath + File.separator + FormatUtils.format1DecimalPlace(tile.getZoomLevel()) + File.separator + tile.getX() + "_" + tile.getY() + ".png";
	}
}
