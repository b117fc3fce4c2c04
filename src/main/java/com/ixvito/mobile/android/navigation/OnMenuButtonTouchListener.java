/*
 * Callback reporting a menu button touch by its Integer menu id.
 */
package com.ixvito.mobile.android.navigation;

public interface OnMenuButtonTouchListener {	
	public void onMenuTouch(Integer menuID);
}
