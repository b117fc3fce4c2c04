/*
 * Contract for a level's map image: it reports its size and maximum zoom, draws onto a canvas at a
 * scale, releases bitmaps, and reports bitmap load progress through a listener.
 */
package com.lornelix.mapsdk.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

interface MapDrawable {

	interface BitmapLoadedListener {
		void onBitmapLoaded(int index, int count);
	}

	int getWidth();

	int getHeight();

	float getMaximumZoomLevel();

	void setFloorNumber(int floorNumber);

	void setMapTileProvider(MapTileProvider mapTileProvider);

	void draw(Canvas canvas, RectF outRect, RectF srcRect, float scale, Paint paint);

	void recycleBitmaps(boolean recylceAll);

	void setBitmapLoadedListener(BitmapLoadedListener listener);

}
