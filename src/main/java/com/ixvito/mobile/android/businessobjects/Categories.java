package com.ixvito.mobile.android.businessobjects;

/**
 * An FAQ category (Gson keys: key, description).
 */
public class Categories {

	private String key;
	private String description;
}
