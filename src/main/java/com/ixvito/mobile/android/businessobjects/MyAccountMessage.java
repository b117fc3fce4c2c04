/*
 * Holds four key strings; unlike the other constant classes here, it declares no constructor, so
 * it can be instantiated.
 */
package com.ixvito.mobile.android.businessobjects;

public class MyAccountMessage {

	public static final String LOYALTY_CARDNUMBER = "loyaltyCardNumber";
	public static final String ALTERNATE_ID = "alternateId";
	public static final String GROUPTYPECODE = "groupTypeCode";
	public static final String GROUPNAME = "groupName";
}
