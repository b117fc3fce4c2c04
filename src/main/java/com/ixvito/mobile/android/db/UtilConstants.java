/*
 * Collects shared strings and one char table: default store image paths and URL fragments, banner
 * keys, an email pattern and allowed-character lists, key names, status words, and a 64-entry
 * Base64 alphabet mapping values 0 to 63 to 'A'-'Z', 'a'-'z', '0'-'9', '+' and '/' ('A' is 0, '/'
 * is 63). The private constructor blocks instantiation.
 */
package com.ixvito.mobile.android.db;

public class UtilConstants {
	// CQ5
	public final static String DEFAULT_CQ5_STORE_IMG = "stores/hero-stores-default_storefront.jpg";
	/**
	 * Evaluates to "/en/stores/hero-stores-default_storefront.jpg"; it is built from
	 * DEFAULT_CQ5_STORE_IMG, so both change together.
	 */
	public final static String DEFAULT_CQ5_STORE_IMG_FORMAT = "/en/" + DEFAULT_CQ5_STORE_IMG;

	public final static String DEFAULT_STORE_IMG = "/img/hero-stores-default_storefront.jpg";

	/**
	 * The radius is held as the string "1.0", not as a number.
	 */
	public final static String STORE_RADIUS = "1.0";
	public final static String BASE_IMG_URL = "content/dam/svubanners/";
	public final static String BANNER_FARMFRESH = "farmfresh";
	public final static String BANNER_SHOPPERS = "shoppers";
	public final static String KEY_REGULAR_EXPRESSION = "[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})";
	/**
	 * Character whitelists, not regexes: this one allows letters, digits, '_', '@' and '.'; the
	 * name list allows letters plus '.', '-' and the apostrophe.
	 */
	public final static String KEY_VALID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890_@.";
	public final static String KEY_VALID_NAME_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.-'";
	/**
	 * Despite the name, a plain character list of digits plus '.', '+' and '-', not a regular
	 * expression.
	 */
	public final static String KEY_REG_EXP_NUMBERS = "1234567890.+-";

	//User Constants
	public final static String KEY_LIST_NAME = "listName";
	public final static String KEY_WORD_LISTID = "listId";
	public final static String KEY_BANNER = "banner";
	public final static String KEY_REPONSE = "Response";
	public final static String KEY_PASSWORD = "password";
	public final static String KEY_USERNAME = "username";
	public final static String KEY_WORD_RESPONSESTRING = "responsestring";
	public final static String KEY_WORD_FALSE = "false";
	public final static String KEY_WORD_TRUE = "true";
	public final static String KEY_WORD_NA = "NA";
	public final static String KEY_WORD_NULL = "null";
	public final static String KEY_WORD_SUCCESS = "success";
	public final static String KEY_WORD_LIST1 = "My Shopping List";
	
	public final static String KEY_WORD_LAUNCH = "launch";
	public final static String KEY_WORD_ACTIVE = "Active";
	public final static String KEY_WORD_INACTIVE = "InActive";
	/**
	 * Held as the string "15"; no unit is given here.
	 */
	public final static String KEY_WORD_CACHETIME = "15";
	public final static String KEY_WORD_HDP = "hdp";
	public final static String KEY_WORD_LDP = "ldp";
	public final static String KEY_WORD_PILOT = "pilot";
	public final static String KEY_WORD_MDP = "mdp";
	public final static String KEY_WORD_ALL = "all";
	public final static String KEY_WORD_DCTM = "DCTM";
	public final static String KEY_WORD_CQ5 = "CQ5";
    public final static String KEY_GOOGLE_MAP_ACTIVITY="com.google.android.maps.MapActivity";
    
    
    //Base64
    public final static char[] KEY_CHAR_ENCODING = new char[]{
		'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9','+','/'};


	private UtilConstants() {
	}

}
