package com.ixvito.mobile.android.model;

/**
 * A shopping-list item's text with its row id, as read by getIdByName.
 */
public class ListCategory {

	private final String itemName;
	private final int itemId;

	public ListCategory(String itemName, int itemId) {
		this.itemName = itemName;
		this.itemId = itemId;
	}
}
