/*
 * Wraps the JSON "fuel" object. The three balance getters read its fields directly, so they need
 * fuel to be non-null, while getFuel returns it as it is.
 */
package com.ixvito.mobile.android.feature.fuelrewards.service;

import com.google.gson.annotations.SerializedName;

public class Rewards {
    @SerializedName("fuel")
    private Fuel fuel;

    public String getCurrentAvailableBalance() {
        return fuel.currentBalance;
    }

    public String getExpirationDate() {
        return fuel.expirationDate;
    }

    public String getExpirationAmount() {
        return fuel.expirationAmount;
    }

    public Fuel getFuel() {
        return fuel;
    }
}
