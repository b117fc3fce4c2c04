package com.ixvito.mobile.android.navigation;

/**
 * A header row of the slide-out menu holding its title; it cannot be selected.
 */
public class SectionItem implements Item {

	public final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
