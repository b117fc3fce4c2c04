package com.ixvito.mobile.android.businessobjects;

/**
 * All fields are Strings with no setters or assignments, so they stay null unless written
 * reflectively. onCard is held as text, not a boolean.
 */
public class Coupon {
	private String value;
	private String couponId;
	private String displayName;
	private String endOn; 
	private String formattedEndOn;
	private String logoUrl;
	private String purchaseDescription;
	private String savingsValueStatement;
		private String onCard;
	
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @return the couponId
	 */
	public String getCouponId() {
		return couponId;
	}
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @return the endOn
	 */
	public String getEndOn() {
		return endOn;
	}
	

	/**
	 * @return the formattedEndOn
	 */
	public String getFormattedEndOn() {
		return formattedEndOn;
	}
	/**
	 * @return the logoUrl
	 */
	public String getLogoUrl() {
		return logoUrl;
	}
	
	/**
	 * @return the purchaseDescription, if available. Defaulted to null.
	 */
	public String getPurchaseDescription() {
		return purchaseDescription;
	}
	/**
	 * @return the savingsValueStatement
	 */
	public String getSavingsValueStatement() {
		return savingsValueStatement;
	}
	public String getOnCard() {
		return onCard;
	}

	
	
}
