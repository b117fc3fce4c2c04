package com.ixvito.mobile.android.businessobjects;

/**
 * Plain holder for a refill response; every field defaults to null until its setter runs. The
 * faultCode setter is named setFaultCodeprivate, and callers must use that name as it stands.
 * result, faultCode and message sit beside the store and drug details in one object.
 */
public class RefilPrescriptionsPojo {
	private String storeCity;
	private String storeState;
	private String storeAddress;
	private String storeName;
	private String drugName;
	private String result;
	private String faultCode;
	private String message;
	private String newScriptNum;
	
	
	
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @return the storeState
	 */
	public String getStoreState() {
		return storeState;
	}
	/**
	 * @param storeState the storeState to set
	 */
	public void setStoreState(String storeState) {
		this.storeState = storeState;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * @return the storeAddress
	 */
	public String getStoreAddress() {
		return storeAddress;
	}
	/**
	 * @param storeAddress the storeAddress to set
	 */
	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}
	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}
	/**
	 * @param result the result to set
	 */
	public void setResult(String result) {
		this.result = result;
	}
	
	/**
	 * @return the faultCode
	 */
	public String getFaultCode() {
		return faultCode;
	}
	/**
	 * @param faultCode the faultCode to set
	 */
	public void setFaultCodeprivate(String faultCode) {
		this.faultCode = faultCode;
	}
	
	/**
	 * @return the storeCity
	 */
	public String getStoreCity() {
		return storeCity;
	}
	/**
	 * @param storeCity the storeCity to set
	 */
	public void setStoreCity(String storeCity) {
		this.storeCity = storeCity;
	}
	/**
	 * @return the drugName
	 */
	public String getDrugName() {
		return drugName;
	}
	/**
	 * @param drugName the drugName to set
	 */
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	/**
	 * @return the storeName
	 */
	public String getStoreName() {
		return storeName;
	}
	/**
	 * @param storeName the storeName to set
	 */
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	/**
	 * @return the newScriptNum
	 */
	public String getNewScriptNum() {
		return newScriptNum;
	}
	

	
	
}
