/*
 * Drives a MapView for the current MapBundle: it pans, zooms and centres the view and switches the
 * shown level, handing pan and scale work to a DynamicZoomControl. The view, zoom control and zoom
 * view come in through setters and must be set before pan, scale, setCenter or moveTo run, or
 * those calls throw. setMapBundle stops absent-tile loading on the old bundle's sliced levels
 * before starting it on the new one; replaceMapBundle swaps the bundle without touching loading.
 */
package com.lornelix.mapsdk.map;

import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;

public class MapController {

	private MapBundle mapBundle;

	private int level;

	/**
	 * Bound to the constructing thread's Looper and passed to ScaleUtils.smoothScale, so the
	 * controller must be built on a thread that has a Looper.
	 */
	private final Handler handler = new Handler();

	private MapView mapView;

	private RotateZoomImageView zoomView;

	private DynamicZoomControl zoomControl;

	void setMapBundle(MapBundle mapBundle, boolean invalidateMap) {
		stopAbsentTilesLoading();
		this.mapBundle = mapBundle;
		startAbsentTilesLoading();
		// 1 is a level number, not a list index; an empty bundle skips the level switch.
		if (invalidateMap && mapBundle.getLevelCount() > 0) {
			setCurrentLevel(1);
		}
	}

	void setZoomView(RotateZoomImageView zoomView) {
		this.zoomView = zoomView;
	}

	void replaceMapBundle(MapBundle mapBundle) {
		this.mapBundle = mapBundle;
	}

	void stopAbsentTilesLoading() {
		if (mapBundle != null) {
			for (int i = 0; i < mapBundle.getLevelCount(); i++) {
				final Level level = mapBundle.getLevel(i);
				if (level.getMapDrawable() instanceof SlicedMapContainer) {
					((SlicedMapContainer) level.getMapDrawable()).stopAbsentTilesLoading();
				}
			}
		}
	}

	void startAbsentTilesLoading() {
		if (mapBundle != null) {
			for (int i = 0; i < mapBundle.getLevelCount(); i++) {
				final Level level = mapBundle.getLevel(i);
				if (level.getMapDrawable() instanceof SlicedMapContainer) {
					((SlicedMapContainer) level.getMapDrawable()).startAbsentTilesLoading();
				}
			}
		}
	}

	void setZoomControl(DynamicZoomControl zoomControl) {
		this.zoomControl = zoomControl;
	}

	void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	void pan(int dx, int dy, boolean animated) {
		pan(dx, dy, animated, null);
	}

	/**
	 * Pixel offsets become fractions of the view size before they reach the zoom control: dx 100
	 * on a 400-pixel-wide view pans by 0.25.
	 */
	void pan(int dx, int dy, boolean animated, DynamicZoomControl.PanListener listener) {
		final float width = mapView.getWidth();
		final float height = mapView.getHeight();
		if (animated) {
			zoomControl.animatePan(dx / width, dy / height, listener);
		} else {
			zoomControl.pan(dx / width, dy / height);
		}
	}

	void scale(float scaleFactor) {
		// Scales about the view centre, passing half and full width and height.
		ScaleUtils.smoothScale(zoomControl, zoomView, handler, scaleFactor, mapView.getWidth() / 2, mapView.getWidth(),
				mapView.getHeight() / 2, mapView.getHeight());
	}

	public void setCenter(MapPoint point) {
		final Point p = mapView.getProjection().toPixels(point, null);
		final float width = mapView.getWidth();
		final float height = mapView.getHeight();
		// Offset of the point from the view centre as a fraction of view size: pixel (300, 200) in
		// a 400x400 view gives dx 0.25 and dy 0.
		final float dx = (float) (p.x - width / 2.0F) / width;
		final float dy = (float) (p.y - height / 2.0F) / height;
		zoomControl.pan(dx, dy);
	}

	public void setZoom(float zoom) {
		mapView.setZoomAndPan(zoom, mapView.getPanX(), mapView.getPanY());
	}

	public void setCompassEnabled(boolean state) {
		mapView.setCompassEnabled(state);
	}

	public boolean isCompassEnabled() {
		return mapView.isCompassEnabled();
	}

	public void moveTo(GeoPoint point, boolean animated) {
		final Projection projection = mapView.getProjection();
		final Point p = projection.toPixels(point, null);
		final float width = mapView.getWidth();
		final float height = mapView.getHeight();

		Matrix matrix = projection.getMatrix();
		// y is negated before it goes through the projection matrix, and dy below flips the sign
		// back.
		float[] pts = new float[] {
				p.x,
				-p.y
		};

		matrix.mapPoints(pts);

		// The target sits at half the width and 0.70 of the height, mapped through the same matrix
		// as the point.
		float[] ptsC = new float[] {
				(float) width * 0.5F,
				-(float) height * 0.70F
		};

		matrix.mapPoints(ptsC);

		float dx = pts[0] - ptsC[0];
		float dy = -pts[1] + ptsC[1];

		if (animated) {
			zoomControl.animatePan(dx / width, dy / height);
		} else {
			zoomControl.pan(dx / width, dy / height);
		}
	}

	public int getCurrentLevel() {
		return level;
	}

	/**
	 * level is a level number (Level.getNumber()). Every other level's bitmaps are
	 * released, and the zoom resets only when the level actually changes.
	 */
	public void setCurrentLevel(int level) {
		mapView.setCurrentLevel(level);

		final int oldLevel = this.level;
		this.level = level;

		for (int i = 0; i < getLevelCount(); i++) {
			Level otherLevel = mapBundle.getLevel(i);
			if (otherLevel.getNumber() != level) {
				otherLevel.getMapDrawable().recycleBitmaps(false);
			}
		}

		// Only a hint to the VM to collect now that other levels' bitmaps are released.
		System.gc();

		if (level != oldLevel) {
			mapView.resetZoomState();
		}
		mapView.invalidate();
	}

	public int getLevelCount() {
		return mapBundle.getLevelCount();
	}

	public boolean hasCompass() {
		return mapView.hasCompass();
	}

}
