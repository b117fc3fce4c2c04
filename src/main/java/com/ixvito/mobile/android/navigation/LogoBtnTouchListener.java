/*
 * Callback for logo taps; NavigationFragment always passes position 0.
 */
package com.ixvito.mobile.android.navigation;

public interface LogoBtnTouchListener {
	public void onLogoIconTouch(int position);
}
