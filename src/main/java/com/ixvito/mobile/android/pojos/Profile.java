/*
 * Holds a customer profile as plain String fields with accessors, filled either by Gson from the
 * profile JSON or through the setters. Every value, including the opt-in flags and ids, stays
 * text, so callers parse or compare strings themselves. Being Serializable with only String
 * fields, a whole profile can go through Java serialization without extra code.
 */
package com.ixvito.mobile.android.pojos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A customer's account profile. Field names are the profile JSON keys, so Gson reads the same
 * object LoginWebService.getProfileData reads key by key; the accepted versions and the account id
 * use the keys privacyPolicyVersionAccepted, termsOfUseVersionAccepted and nextgenAccountId.
 */
public class Profile implements Serializable {

	/**
	 * Java serialization checks this number against the stream. Changing it makes profiles
	 * serialized earlier fail to read with InvalidClassException. Gson skips static fields, so
	 * this is not a JSON key.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Without an annotation, Gson uses the field name itself as the JSON key. Renaming any of
	 * these fields therefore changes the key it reads and writes. A key absent from the JSON
	 * leaves its field null.
	 */
	private String userName;
	private String emailAddress;
	private String loyaltyCardNumber;
	/**
	 * Gson reads and writes fields directly, not through accessors, so a set password is part of
	 * any JSON this object is turned into, even though there is only a setter.
	 */
	private String password;
	private String firstName;
	private String lastName;
	private String middleName;
	private String storeId;
	private String streetAddress;
	private String customerAuthId;
	private String city;
	private String state;
	private String zipCode;
	private String mobilePhone;
	private String cardLessId;
	/**
	 * These flags are kept as the text the JSON carries; nothing here turns them into booleans.
	 */
	private String acceptEmail;
	private String acceptMail;
	private String acceptSms;
	private String acceptPhone;
	private String bannerId;
	private String cardType;
	private String bannerName;
	private String loyaltyCardPreferenceEnum;
	/**
	 * The annotation maps the server's key to this differently named field for both reading and
	 * writing. The Java name can change freely, but the key must match exactly, case included.
	 */
	@SerializedName("privacyPolicyVersionAccepted")
	private String acceptedPrivacyPolicyVersion;
	@SerializedName("termsOfUseVersionAccepted")
	private String acceptedTermsOfUseVersion;
	/**
	 * getCustomerAccountId returns whatever arrived under this key, or null when it was absent.
	 */
	@SerializedName("nextgenAccountId")
	private String customerAccountId;

	/**
	 * The accessors store and return values as given, with no trimming, validation or null checks,
	 * so blank or null values pass through unchanged.
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getLoyaltyCardNumber() {
		return loyaltyCardNumber;
	}

	public void setLoyaltyCardNumber(String loyaltyCardNumber) {
		this.loyaltyCardNumber = loyaltyCardNumber;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getCustomerAuthId() {
		return customerAuthId;
	}

	public void setCustomerAuthId(String customerAuthId) {
		this.customerAuthId = customerAuthId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getCardLessId() {
		return cardLessId;
	}

	public void setCardLessId(String cardLessId) {
		this.cardLessId = cardLessId;
	}

	public String getAcceptEmail() {
		return acceptEmail;
	}

	public void setAcceptEmail(String acceptEmail) {
		this.acceptEmail = acceptEmail;
	}

	public String getAcceptMail() {
		return acceptMail;
	}

	public void setAcceptMail(String acceptMail) {
		this.acceptMail = acceptMail;
	}

	public String getAcceptSms() {
		return acceptSms;
	}

	public void setAcceptSms(String acceptSms) {
		this.acceptSms = acceptSms;
	}

	public void setAcceptPhone(String acceptPhone) {
		this.acceptPhone = acceptPhone;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setBannerName(String bannerName) {
		this.bannerName = bannerName;
	}

	public String getLoyaltyCardPreferenceEnum() {
		return loyaltyCardPreferenceEnum;
	}

	public void setLoyaltyCardPreferenceEnum(String loyaltyCardPreferenceEnum) {
		this.loyaltyCardPreferenceEnum = loyaltyCardPreferenceEnum;
	}

	public String getAcceptedPrivacyPolicyVersion() {
		return acceptedPrivacyPolicyVersion;
	}

	public void setAcceptedPrivacyPolicyVersion(String acceptedPrivacyPolicyVersion) {
		this.acceptedPrivacyPolicyVersion = acceptedPrivacyPolicyVersion;
	}

	public String getAcceptedTermsOfUseVersion() {
		return acceptedTermsOfUseVersion;
	}

	public void setAcceptedTermsOfUseVersion(String acceptedTermsOfUseVersion) {
		this.acceptedTermsOfUseVersion = acceptedTermsOfUseVersion;
	}

	public String getCustomerAccountId() {
		return customerAccountId;
	}

	public void setCustomerAccountId(String customerAccountId) {
		this.customerAccountId = customerAccountId;
	}
}
