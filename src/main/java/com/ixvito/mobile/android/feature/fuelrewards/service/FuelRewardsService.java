/*
 * Retrofit GET for the customer-rewards endpoint: the banner id and card number fill the path, and
 * three headers carry authorization, app version and OS version. It returns the raw Response so
 * callers can check the status code.
 */
package com.ixvito.mobile.android.feature.fuelrewards.service;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

public interface FuelRewardsService {
    @GET("/dm/customer-rewards/banners/{bannerId}/customers/{cardNumber}")
    @Headers("Content-Type: application/json")
    Observable<Response<FuelRewardsResponse>> getFuelBalance
    (@Header("Authorization") String guid,
     @Header("App-Version") String appVersion,
     @Header("OS-Version") String osVersion,
     @Path("bannerId") int bannerId,
     @Path("cardNumber") String cardNumber);
}
