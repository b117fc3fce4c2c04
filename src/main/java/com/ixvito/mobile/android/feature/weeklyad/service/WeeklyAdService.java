/*
 * Declares the Retrofit call that fetches one flyer product by attribute id, returning an RxJava
 * Observable of WeeklyAdItemResponse.
 */
package com.ixvito.mobile.android.feature.weeklyad.service;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface WeeklyAdService {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, discarding any path
     * in the base URL; attributeId is URL-encoded into the path.
     */
    @Headers("Content-Type: application/json")
    @GET("/flyerkit/v2.0/product/{attributeId}")
    Observable<WeeklyAdItemResponse> getWeeklyAdDetails(@Header("Authorization") String guid, @Header("App-Version") String appVersion,
                                                        @Header("OS-Version") String osversion, @Path("attributeId") String attributeId,
                                                        @Query("access_token") String flippAccessToken);
}
