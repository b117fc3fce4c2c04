/*
 * Gson target for a coupon list reply; the JSON key searchResults fills the coupons list.
 */
package com.ixvito.mobile.android.feature.coupons.service;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CouponsResponse {
    @SerializedName("searchResults")
    public List<Coupon> coupons;
    public String totalMatches;
    public String facetResults;
}
