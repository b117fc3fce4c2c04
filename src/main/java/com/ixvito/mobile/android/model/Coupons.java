/*
 * Holds one coupon as nine string fields with matching getters and setters, and does nothing
 * beyond storing them. Every date, URL and flag is kept as text exactly as it was set, with no
 * parsing or checking. toString prints every field in declaration order under the label Coupon,
 * which suits log output.
 */
package com.ixvito.mobile.android.model;

public class Coupons {

    private String couponId;
    private String displayName;
    /**
     * startOn and endOn are raw strings, and formattedEndOn is a separate field, so nothing here
     * keeps it in step with endOn when either setter is called.
     */
    private String startOn;
    private String endOn;
    private String formattedEndOn;
    private String logoUrl;
    private String purchaseDescription;
    private String savingsValueStatement;
    /**
     * onCard is a String rather than a boolean, and its value is stored as given.
     */
    private String onCard;

	public String getCouponId() {
		return couponId;
	}
	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getStartOn() {
		return startOn;
	}
	public void setStartOn(String startOn) {
		this.startOn = startOn;
	}
	public String getEndOn() {
		return endOn;
	}
	public void setEndOn(String endOn) {
		this.endOn = endOn;
	}
	public String getFormattedEndOn() {
		return formattedEndOn;
	}
	public void setFormattedEndOn(String formattedEndOn) {
		this.formattedEndOn = formattedEndOn;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getPurchaseDescription() {
		return purchaseDescription;
	}
	public void setPurchaseDescription(String purchaseDescription) {
		this.purchaseDescription = purchaseDescription;
	}
	public String getSavingsValueStatement() {
		return savingsValueStatement;
	}
	public void setSavingsValueStatement(String savingsValueStatement) {
		this.savingsValueStatement = savingsValueStatement;
	}
	public String getOnCard() {
		return onCard;
	}
	public void setOnCard(String onCard) {
		this.onCard = onCard;
	}
	@Override
	public String toString() {
		// String concatenation prints null fields as the word null.
		return "Coupon [couponId=" + couponId + ", displayName=" + displayName
				+ ", startOn=" + startOn + ", endOn=" + endOn
				+ ", formattedEndOn=" + formattedEndOn + ", logoUrl=" + logoUrl
				+ ", purchaseDescription=" + purchaseDescription
				+ ", savingsValueStatement=" + savingsValueStatement
				+ ", onCard=" + onCard + "]";
	}

}
