package com.ixvito.mobile.android.businessobjects;

/**
 * Lists store locator key strings as interface constants, which are implicitly public, static and
 * final; FILTER holds storeList.
 */
public interface StoreLocatorMessage {
	
	public static final String STATE = "state";
	public static final String CITY = "city";
	public static final String STREET = "address1";
	public static final String PHARMACYPHONE = "pharmacyPhone";
	public static final String PHONE = "phone";
	public static final String PHARMHOLIDAYHOURS = "pharmHolidayHours";
	public static final String PHARMACYHOURS = "pharmacyHours";
	public static final String HOURS = "groceryHours";
	/**
	 * The value is all lower case, unlike pharmHolidayHours, and Java string comparison is
	 * case-sensitive.
	 */
	public static final String HOLIDAYHOURS = "holidayhours";
	public static final String PHARMACYFAX = "pharmacyFax";
	public static final String FEATURES = "features";
	public static final String ZIPCODE = "zipCode";
	/**
	 * LATTITUDE and LATTITUDE1 hold the same value, lat, while the two longitude constants differ:
	 * lon and lng.
	 */
	public static final String LATTITUDE = "lat";
	public static final String LATTITUDE1 = "lat";
	public static final String LONGITUDE = "lon";
	public static final String LONGITUDE2 = "lng";
	public static final String STOREGROUPID = "storeGroupId";
	public static final String STOREGROUPNAME = "storeGroupName";
	public static final String STOREGROUPTYPECODE = "storeGroupTypeCode";
	public static final String STORENAME = "name";
	public static final String FILTER = "storeList";
	public static final String ID = "id";
	public static final String GEODISTANCE = "distance";
}
