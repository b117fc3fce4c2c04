/*
 * Holds a filter string and three key strings; DESCRIPTION has the same value, description, as
 * BannerSpecificMessage.DESCRIPTION.
 */
package com.ixvito.mobile.android.businessobjects;

public class UpcLookupMessage {
	public static final String FILTER = "upcLookup";
	
	
	public static final String DESCRIPTION = "description";
	public static final String CATEGORY = "category";
	public static final String MODIFIEDDATE = "modifiedDate";
	
	
	
	// Private constructor to prevent instantiation
	private UpcLookupMessage()
	{
	}
}
