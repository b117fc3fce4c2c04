package com.ixvito.mobile.android.businessobjects;

/**
 * The submit-order reply (Gson keys: result, faultCode, message); result "SUCCESS" means the
 * order was taken.
 */
public class RefillPrescriptionAddtoCartPojo {

	private String result;
	private String faultCode;
	private String message;

	public String getResult() {
		return result;
	}

	public String getFaultCode() {
		return faultCode;
	}

	public String getMessage() {
		return message;
	}
}
