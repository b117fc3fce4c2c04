package com.ixvito.mobile.android.businessobjects;

/**
 * Holds two strings, balance and expiresIn7, each with a getter and setter that do no conversion
 * or checking.
 */
public class GassRewardsPojo {
	private String balance;
	
	private String expiresIn7;
	
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getExpiresIn7() {
		return expiresIn7;
	}
	public void setExpiresIn7(String expiresIn7) {
		this.expiresIn7 = expiresIn7;
	}

}
