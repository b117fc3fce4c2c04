/*
 * Serializable wrapper for a store lookup result: a total record count and the list of StoreList
 * entries. totalRecords is set on its own and is not derived from the list size.
 */
package com.ixvito.mobile.android.model;

import java.io.Serializable;
import java.util.List;

public class Stores implements Serializable  {
	private static final long serialVersionUID = 1L;
    private int totalRecords;
    private List<StoreList> storeList;

	public int getTotalRecords() {
		return totalRecords;
	}
	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}
	
	public List<StoreList> getStoreList() {
		return storeList;
	}
	/**
	 * The setter is named setStoresList while the getter is getStoreList, and both work on the
	 * same storeList field.
	 */
	public void setStoresList(List<StoreList> storesList) {
		this.storeList = storesList;
	}
	
	@Override
	public String toString() {
		return "Stores [totalRecords=" + totalRecords + ", storesList="
				+ storeList + "]";
	}
	
}
