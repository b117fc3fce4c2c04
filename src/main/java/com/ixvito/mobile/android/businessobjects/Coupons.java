/*
 * Holds a Vector of Coupon objects, exposed by a getter with no setter.
 */
package com.ixvito.mobile.android.businessobjects;

import java.util.Vector;

public class Coupons {
	private Vector<Coupon> coupons;
	
	
	/**
	 * @return the coupons
	 */
	public Vector<Coupon> getCoupons() {
		return coupons;
	}

}
