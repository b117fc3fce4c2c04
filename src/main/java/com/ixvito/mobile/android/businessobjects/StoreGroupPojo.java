package com.ixvito.mobile.android.businessobjects;

/**
 * A store group the signed-in account's store belongs to (e.g. groupName "ecoupons",
 * groupTypeCode "fuel_program"); it switches pilot features on.
 */
public class StoreGroupPojo {

	private String groupName;
	private String groupTypeCode;

	public String getGroupName() {
		return groupName;
	}

	public String getGroupTypeCode() {
		return groupTypeCode;
	}
}
