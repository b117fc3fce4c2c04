/*
 * Lets each navigation menu row say whether it is a section header.
 */
package com.ixvito.mobile.android.navigation;

public interface Item {
	public boolean isSection();
}
