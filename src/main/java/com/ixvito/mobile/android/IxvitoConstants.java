package com.ixvito.mobile.android;

import android.content.Context;

/**
 * App-wide constants: the backend's addresses, the API keys it expects and the banner number.
 * The addresses are settings (Java system properties), so a build or a run can point them at any host.
 */
public class IxvitoConstants {

	/** The backend: scheme://host[:port], no path and no trailing slash. Setting: ixvito.url */
	public static String url = System.getProperty("ixvito.url", "http://localhost:8480");
	/** The fuel-rewards host. Setting: ixvito.rewardsUrl (defaults to the backend) */
	public static String rewardsURL = System.getProperty("ixvito.rewardsUrl", url);
	/** The weekly-ad flyer API host (FlyerKit). Setting: ixvito.flippUrl (defaults to the backend) */
	public static String flippURL = System.getProperty("ixvito.flippUrl", url);
	/** The e-mail validation service host. Setting: ixvito.emailValidationUrl (defaults to the backend) */
	public static String emailValidationURL = System.getProperty("ixvito.emailValidationUrl", url);
	/** The JSON-bin host of the carousel fallback. Setting: ixvito.myjsonUrl (defaults to the backend) */
	public static String myjsonURL = System.getProperty("ixvito.myjsonUrl", url);
	/** The app-store host whose page the version check reads. Setting: ixvito.playStoreUrl (defaults to the backend) */
	public static String playStoreURL = System.getProperty("ixvito.playStoreUrl", url);

	/** true selects the test (staging) web pages instead of the production ones */
	public static boolean TEST = Boolean.getBoolean("ixvito.test");

	public static String GUID = "ixvito-app-guid";
	public static String PHARMACY_GUID = "ixvito-pharmacy-guid";
	public static String REWARDS_GUID = "ixvito-rewards-guid";

	/** this banner's number (R.string.banner_no) */
	public static int BANNER_ID = 7;

	private static final String FLURRY_KEY = "IXVITO_FLURRY_KEY";

	public static int getBannerId() {
		return BANNER_ID;
	}

	/** The banner configuration's banner number; a value that is not a number leaves it as it is. */
	public static void setBannerId(String bannerId) {
		try {
			BANNER_ID = Integer.parseInt(bannerId.trim());
		} catch (NumberFormatException | NullPointerException e) {
			// keep the current banner
		}
	}

	public static String getFlurryKey(Context context) {
		return FLURRY_KEY;
	}
}
