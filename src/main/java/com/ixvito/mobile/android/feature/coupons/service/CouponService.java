/*
 * Declares the Retrofit endpoints of the coupon web service, each returning an RxJava Observable
 * that performs its request when subscribed. Every call sends the same three headers carrying an
 * authorization token, the app version and the OS version, and places its path arguments into the
 * URL template. getCoupons emits only the parsed body, while the other three wrap the result in a
 * Response so callers can read the HTTP status.
 */
package com.ixvito.mobile.android.feature.coupons.service;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface CouponService {

    /**
     * Because only the body type is declared, a non-2xx reply reaches subscribers as an error
     * instead of as a value.
     */
    @GET("/rest/couponws/getCoupons/{bannerId}/{storeId}")
    @Headers("Content-Type: application/json")
    Observable<CouponsResponse> getCoupons(
            @Header("Authorization") String token,
            @Header("App-Version") String version,
            @Header("OS-Version") String os,
            @Path("bannerId") int bannerId,
            @Path("storeId") int storeId,
            @Query("digitalId") String digitalId);

    @GET("/rest/couponws/getDetailedCoupons/{bannerId}/{storeId}")
    @Headers("Content-Type: application/json")
    Observable<Response<CouponsResponse>> getDetailedCoupons(
            @Header("Authorization") String token,
            @Header("App-Version") String version,
            @Header("OS-Version") String os,
            @Path("bannerId") int bannerId,
            @Path("storeId") int storeId,
            @Query("digitalId") String digitalId);

    @GET("/rest/couponws/legalterms/{bannerId}/{couponId}")
    @Headers("Content-Type: application/json")
    Observable<Response<LegalTermsResponse>> getLegalTerms(
            @Header("Authorization") String token,
            @Header("App-Version") String version,
            @Header("OS-Version") String os,
            @Path("bannerId") int bannerId,
            @Path("couponId") String couponId);

    /**
     * Adds a coupon through a GET call whose raw body is not parsed; for example bannerId 3,
     * cardNumber "123", couponId "C9" and storeId 45 request
     * /rest/couponws/addCouponToDigitalId/3/123/C9/45.
     */
    @GET("/rest/couponws/addCouponToDigitalId/{bannerId}/{cardNumber}/{couponId}/{storeId}")
    @Headers("Content-Type: application/json")
    Observable<Response<ResponseBody>> addCouponToDigitalId(
            @Header("Authorization") String token,
            @Header("App-Version") String version,
            @Header("OS-Version") String os,
            @Path("bannerId") int bannerId,
            @Path("cardNumber") String cardNumber,
            @Path("couponId") String couponId,
            @Path("storeId") int storeId);
}
