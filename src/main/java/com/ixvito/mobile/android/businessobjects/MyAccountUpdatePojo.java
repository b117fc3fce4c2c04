package com.ixvito.mobile.android.businessobjects;

/**
 * The modify-account request body; Gson writes these field names and leaves null ones out.
 */
public class MyAccountUpdatePojo {

	private String firstName;
	private String lastName;
	private String newEmailAddress;
	private String alternateId;

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setNewEmailAddress(String newEmailAddress) {
		this.newEmailAddress = newEmailAddress;
	}

	public void setAlternateId(String alternateId) {
		this.alternateId = alternateId;
	}
}
