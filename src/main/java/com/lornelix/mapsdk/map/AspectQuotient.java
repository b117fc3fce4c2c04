package com.lornelix.mapsdk.map;

import java.util.Observable;

/**
 * Utility class to calculate Aspect Quotient, which is useful for
 * making floor plan aspect ratio be preserved when fitting it into the viewport
 *
 */
class AspectQuotient extends Observable {

	/**
	 * Every field is rewritten only when the quotient changes, so a call that keeps the quotient
	 * leaves the stored dimensions as they were.
	 */
	private float mAspectQuotient;
	private float viewWidth;
	private float viewHeight;
	private float bitmapWidth;
	private float bitmapHeight;

	public float getViewWidth() {
		return viewWidth;
	}

	public float getBitmapWidth() {
		return bitmapWidth;
	}

	public float getViewHeight() {
		return viewHeight;
	}

	public float getBitmapHeight() {
		return bitmapHeight;
	}

	public float get() {
		return mAspectQuotient;
	}

	/**
	 * Updates the floating point value that represents the floor plan's
	 * aspect ratio as it is relative to the viewport's aspect ratio.
	 * A value < 1 means that the floor plan is taller than it is wide
	 * relative to the viewport. A value == 1 means that the map's aspect
	 * ratio is identical to the viewports. A value > 1 means that the
	 * floor plan is wider than it is tall.
	 */
	public void updateAspectQuotient(float width, float height, float bWidth, float bHeight){
		// Relative ratio = (bWidth / bHeight) / (width / height). A 1000x500 view with a 2000x500
		// bitmap gives 4 / 2 = 2. A zero height gives Infinity or NaN rather than an exception.
		float viewAspectRatio = width / height;
		float imageAspectRatio = bWidth / bHeight;

		float relativeRatio = imageAspectRatio / viewAspectRatio;

		// Dimensions are stored and setChanged() is called only when the quotient changes.
		// Observers hear nothing until the caller runs notifyObservers().
		if (relativeRatio != this.mAspectQuotient) {
			this.mAspectQuotient = relativeRatio;
			viewWidth = width;
			viewHeight = height;
			bitmapWidth = bWidth;
			bitmapHeight = bHeight;

			setChanged();
		}
	}
}
