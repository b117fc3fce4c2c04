/*
 * A serializable record with one getter and one setter per field; each stores or returns the value
 * exactly as given, with no checks and no copying of the arrays, so a caller that changes a
 * returned array changes the record. The id and coordinates are held as text, which is why callers
 * compare trimmed id strings.
 */
package com.ixvito.mobile.android.model;

import java.io.Serializable;

/**
 * One store, as the store service sends it (Gson field names: id, name, address, city, state,
 * zipCode, phone, pharmacyPhone, latitude, longitude, hours, pharmacyHours, features, storeGroups,
 * distance in miles) and as the local store table keeps it. All values start null (distance 0).
 */
public class StoreList implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String address;
	private String city;
	private String state;
	private String zipCode;
	private String phone;
	private String pharmacyPhone;
	private String latitude;
	private String longitude;
	/**
	 * Opening hours as separate strings; storeFromLocalDb fills it with a single entry.
	 */
	private String[] hours;
	private String[] pharmacyHours;
	private String[] features;
	private String[] storeGroups;
	/**
	 * A primitive, so an unset distance reads as 0 rather than null.
	 */
	private double distance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPharmacyPhone() {
		return pharmacyPhone;
	}

	public void setPharmacyPhone(String pharmacyPhone) {
		this.pharmacyPhone = pharmacyPhone;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String[] getHours() {
		return hours;
	}

	public void setHours(String[] hours) {
		this.hours = hours;
	}

	public String[] getPharmacyHours() {
		return pharmacyHours;
	}

	public void setPharmacyHours(String[] pharmacyHours) {
		this.pharmacyHours = pharmacyHours;
	}

	public String[] getFeatures() {
		return features;
	}

	public void setFeatures(String[] features) {
		this.features = features;
	}

	/**
	 * The accessor names differ from the field name storeGroups, which is the name Gson matches
	 * against the JSON.
	 */
	public String[] getStoreGroupsArray() {
		return storeGroups;
	}

	public void setStoreGroupsArray(String[] storeGroups) {
		this.storeGroups = storeGroups;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
