package com.ixvito.mobile.android.customviews;

/**
 * Told which compound drawable of a CustomEditText was tapped (e.g. the clear icon on the
 * right).
 */
public interface DrawableClickListener {

	enum DrawablePosition {
		TOP, BOTTOM, LEFT, RIGHT
	}

	void onClick(DrawablePosition target);
}
