/*
 * Holds a prescription list vector plus store and pickup date ints; the store field is reached
 * through getStoreId and setStoreId.
 */
package com.ixvito.mobile.android.businessobjects;

import java.util.Vector;

public class PrecriptionDetails {
	private Vector<PrescriptionList> prescriptionList;
	private int store;
	/**
	 * Being an int, the pickup date is carried in numeric form and reads 0 until set.
	 */
	private int pickupDate;
	
	public Vector<PrescriptionList> getPrescriptionList() {
		return prescriptionList;
	}
	public void setPrescriptionList(Vector<PrescriptionList> prescriptionList) {
		this.prescriptionList = prescriptionList;
	}
	
	public int getStoreId() {
		return store;
	}
	public void setStoreId(int StoreId) {
		this.store = StoreId;
	}
	
	public int getPickUpDate() {
		return pickupDate;
	}
	public void setPickUpDate(int PickUpDate) {
		this.pickupDate = PickUpDate;
	}
	

}
