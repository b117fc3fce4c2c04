/*
 * Top-level Gson wrapper whose only field is the JSON "rewards" object.
 */
package com.ixvito.mobile.android.feature.fuelrewards.service;

import com.google.gson.annotations.SerializedName;

public class FuelRewardsResponse {
    @SerializedName("rewards")
    public Rewards rewards;
}
