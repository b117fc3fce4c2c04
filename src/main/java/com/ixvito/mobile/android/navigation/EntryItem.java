/*
 * Holds one navigation menu row label; never reports being a section.
 */
package com.ixvito.mobile.android.navigation;

public class EntryItem implements Item {

	public final String navItem;

	public EntryItem(String navItem) {
		this.navItem = navItem;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
