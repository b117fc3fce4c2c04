/*
 * Holds the Gson-mapped fuel balance, expiration date and expiration amount, each as the raw JSON
 * string.
 */
package com.ixvito.mobile.android.feature.fuelrewards.service;

import com.google.gson.annotations.SerializedName;

public class Fuel {
    @SerializedName("currentBalance")
    public String currentBalance;

    @SerializedName("expirationDate")
    public String expirationDate;

    @SerializedName("expirationAmount")
    public String expirationAmount;
}
