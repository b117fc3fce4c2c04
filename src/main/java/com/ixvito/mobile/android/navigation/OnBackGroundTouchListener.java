/*
 * Callback reporting a background touch with an int position.
 */
package com.ixvito.mobile.android.navigation;

public interface OnBackGroundTouchListener {
	public void onBackGroundTouch(int position);
}
