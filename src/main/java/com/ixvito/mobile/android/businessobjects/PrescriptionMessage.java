/*
 * Gathers pharmacy key strings, display labels, format prefixes and user-facing messages as static
 * strings. Most are final constants; the three hint fields are not, so they can change at runtime.
 */
package com.ixvito.mobile.android.businessobjects;

public class PrescriptionMessage {

	public static final String PHARMACY_STORE_NAME = "storeName";
	public static final String PHARMACY_STORE_CITY = "storeCity";
	public static final String PHARMACY_STORE_STATE = "storeState";
	public static final String PHARMACY_STORE_ADDRESS = "storeAddress";
	public static final String PHARMACY_STORE_NEW_PRESCRIPTION_NUMBER = "newScriptNum";
	public static final String PHARMACY_DRUG_NAME = "drugName";
	/**
	 * Ends with a hyphen, so text appended directly follows it, e.g. appending 1234 gives (XXX)
	 * XXX-1234.
	 */
	public static final String PHARMACY_PHONE_FORMAT = "(XXX) XXX-";
	/**
	 * These label prefixes end in # with no trailing space, so appending 12 gives Pharmacy #12 and
	 * Rx #12.
	 */
	public static final String PHARMACY_NUMBER_FORMAT = "Pharmacy #";
	public static final String PRESCRIPTION_NUMBER_FORMAT = "Rx #";
	public static final String PHARMACY_PICKUP_TIME = "Today in 2 hours";
	public static final String PHARMACY_SUBMIT_ORDER_FAILED = "We are unable to submit your pharmacy order at this time.";
	/**
	 * Not final, so any code can reassign these hints, and every later reader of the class sees
	 * the new value.
	 */
	public static String pharmacyStoreHint = "Pharmacy Number";
	public static String pharmacyPrescriptionHint = "Prescription Number";
	public static String pharmacyPhoneHint = "Phone Number";
	public static final String PHARMACY_PRESCRIPTION_VALIDATION = "validatePrescriptionResult";
	public static final String PHARMACY_PRESCRIPTION_FAULTCODE = "faultCode";
	public static final String PHARMACY_PRESCRIPTION_FAULT_MSG = "message";
	public static final String PHARMACY_NOREFILL_YES = "Yes";
	public static final String PHARMACY_NOREFILL_NO = "No";
	public static final String PHARMACY_NOREFILL_DISPLAY_MSG = "This prescription cannot be refilled. Please contact your physician for a new prescription";
	public static final String PHARMACY_INVALID_LOCATION = "Pharmacy Number must be greater than zero.";
	public static final String PHARMACY_INVALID_PRESCRIPTION = "Prescription Number must be greater than zero.";
	public static final String PHARMACY_PRESCRIPTION_SUBMIT_ORDER = "submitOrderStatus";
	public static final String PHARMACY_NOREFILL_ERR_MSG = "The Prescription does not have any refills remaining";
	
		// Privates constructor to prevent instantiation
	private PrescriptionMessage()
	{
	}
}
