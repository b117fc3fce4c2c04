/*
 * Declares the Retrofit endpoints for the shopping-list web service and a UPC lookup. Retrofit
 * generates the implementation, and each method returns an RxJava Observable that emits the parsed
 * reply. Every call sends the same three headers: Authorization, App-Version and OS-Version. Sync
 * and add post a caller-built map as form fields, while rename, activate, delete, get-all and UPC
 * lookup send their values as query parameters on a GET. The reply types are mapped from XML with
 * Simple XML annotations.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service;

import com.ixvito.mobile.android.feature.shoppinglist.service.activateshoppinglist.ActivateShoppingListResponse;
import com.ixvito.mobile.android.feature.shoppinglist.service.addnewshoppinglist.AddToShoppingList1Response;
import com.ixvito.mobile.android.feature.shoppinglist.service.deleteshoppinglist.DeleteShoppingListResponse;
import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.GetAllShoppingListResponse;
import com.ixvito.mobile.android.feature.shoppinglist.service.renameshoppinglist.RenameShoppingListResponse;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.SynchronizeListResponse;
import com.ixvito.mobile.android.feature.shoppinglist.service.upcshopping.UpcLookUpResponse;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ShoppingListService {

    @FormUrlEncoded @POST("/services/ShoppingListWebService/synchronizeList?")
    Observable<SynchronizeListResponse> synchroniseShoppingList(@Header("Authorization") String credentials, @Header("App-Version") String versionName, @Header("OS-Version") String deviceApi, @FieldMap Map<String, String> options);

    /**
     * Sends the caller's map as form fields in the same way as synchronise; the reply wraps the
     * new list's id and line data.
     */
    @FormUrlEncoded @POST("/services/ShoppingListWebService/addToShoppingList1?")
    Observable<AddToShoppingList1Response> addNewList(@Header("Authorization") String credentials, @Header("App-Version") String versionName, @Header("OS-Version") String deviceApi, @FieldMap Map<String, String> options);

    /**
     * oldListId picks the list to rename and newlistname carries the new name. Retrofit leaves out
     * any query parameter whose value is null.
     */
    @GET("/services/ShoppingListWebService/renameShoppingList?")
    Observable<RenameShoppingListResponse> renameShoppingList(@Header("Authorization") String credentials, @Header("App-Version") String versionName, @Header("OS-Version") String deviceApi, @Query("username") String userName, @Query("password") String password, @Query("oldListId") String listId, @Query("newlistname") String newListName, @Query("banner") String banner, @Query("customerAccountId") String customerAccountId);

    /**
     * The reply holds a single list, read through getActivatedShoppingList.
     */
    @GET("/services/ShoppingListWebService/activateShoppingList?")
    Observable<ActivateShoppingListResponse> getActivatedShoppingList(@Header("Authorization") String credentials, @Header("App-Version") String versionName, @Header("OS-Version") String deviceApi, @Query("username") String userName, @Query("password") String password, @Query("listId") String listId, @Query("customerAccountId") String customerAccountId);

    /**
     * The Java parameter is named listIds but is sent as a single listId query string.
     */
    @GET("/services/ShoppingListWebService/deleteShoppingList?")
    Observable<DeleteShoppingListResponse> deleteShoppingList(@Header("Authorization") String credentials, @Header("App-Version") String versionName, @Header("OS-Version") String deviceApi, @Query("username") String userName, @Query("password") String password, @Query("listId") String listIds, @Query("customerAccountId") String customerAccountId);

    /**
     * The reply unwraps to a list of ShoppingList entries.
     */
    @GET("/services/ShoppingListWebService/getAllShoppingList")
    Observable<GetAllShoppingListResponse> getAllShoppingLists(@Header("Authorization") String credentials, @Header("App-Version") String versionName, @Header("OS-Version") String deviceApi, @Query("username") String userName, @Query("password") String password, @Query("customerAccountId") String customerAccountId);

    /**
     * The two int arguments fill the path segments. The separate String bannerId goes to the
     * banner query parameter, not to the bannerId path segment, which takes bannerNumber.
     */
    @GET("/services/UpcWebService/upcLookup/{bannerId}/{storeId}")
    Observable<UpcLookUpResponse> getItemFromUPC(@Header("Authorization") String credentials, @Header("App-Version") String versionName, @Header("OS-Version") String deviceApi, @Path("bannerId") int bannerNumber, @Path("storeId") int storeId,
                                                 @Query("upc") String upc, @Query("addToList") String listId, @Query("userName") String userName, @Query("banner") String bannerId);
}
