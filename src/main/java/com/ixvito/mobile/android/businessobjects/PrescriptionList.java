/*
 * Holds one line item: an int line item number and a string prescription number, each with a
 * getter and setter. Unset, they read 0 and null.
 */
package com.ixvito.mobile.android.businessobjects;

public class PrescriptionList {
	private int lineItemNumber;
	private String prescriptionNumber;
	
	public int getLineItemNumber() {
		return lineItemNumber;
	}
	public void setLineItemNumber(int lineItemNumber) {
		this.lineItemNumber = lineItemNumber;
	}
	public String getPrescriptionNumber() {
		return prescriptionNumber;
	}
	public void setPrescriptionNumber(String prescriptionNumber) {
		this.prescriptionNumber = prescriptionNumber;
	}

	
}
