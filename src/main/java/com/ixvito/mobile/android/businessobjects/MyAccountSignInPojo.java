package com.ixvito.mobile.android.businessobjects;

import java.util.List;

/**
 * The sign-in account details LocalDb keeps: the store groups of the account's store.
 */
public class MyAccountSignInPojo {

	private List<StoreGroupPojo> storeGroups;

	public List<StoreGroupPojo> getStoreGroups() {
		return storeGroups;
	}
}
