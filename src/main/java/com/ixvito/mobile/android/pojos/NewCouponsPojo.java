package com.ixvito.mobile.android.pojos;

/**
 * A coupon id with whether it is already loaded on the customer's card.
 */
public class NewCouponsPojo {

	private String couponId;
	private boolean onCard;

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public boolean isOnCard() {
		return onCard;
	}

	public void setOnCard(boolean onCard) {
		this.onCard = onCard;
	}
}
