package com.ixvito.mobile.custom.listquickaction;

import android.graphics.drawable.Drawable;

/**
 * One action of a QuickAction popup: its title and icon.
 */
public class ActionItem {

	private String title;
	private Drawable icon;

	public ActionItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
