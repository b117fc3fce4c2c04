/*
 * Builds the application-wide object graph from one Application passed to the constructor. The
 * local databases and the preferences are built from that Application. One OkHttpClient carries
 * every remote call: requests go through the logging interceptor, then the client, then a Retrofit
 * instance per service, and reach the feature models that pair those services with their
 * databases. Each provider is marked @Singleton, so within one component the same client, service
 * and database objects are handed to every model that asks for them. The Application must be
 * supplied before any provider runs, since the interceptor and the databases read it.
 */
package com.ixvito.mobile.android.di;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.businessobjects.AutoCompleteDatabase;
import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.db.rdb.CouponDatabase;
import com.ixvito.mobile.android.db.rdb.CouponUpcsDatabase;
import com.ixvito.mobile.android.db.rdb.ShoppingListDatabase;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.CouponService;
import com.ixvito.mobile.android.feature.fuelrewards.model.FuelRewardsModel;
import com.ixvito.mobile.android.feature.fuelrewards.service.FuelRewardsService;
import com.ixvito.mobile.android.feature.shoppinglist.model.AllListsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListItemDetailsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.service.ShoppingListService;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * This class contains information used to build the application level Component it's annotated with
 * {@link dagger.Module} - annotation
 */
@dagger.Module
public class AppModule {

    /**
     * The only state the module keeps; providesApplication returns it and provideInterceptor reads
     * its flags, so a null value here makes provideInterceptor throw a NullPointerException.
     */
    private Application mApplication;

    public AppModule(Application mApplication) {
        this.mApplication = mApplication;
    }

    @Provides @Singleton
    Application providesApplication() {
        return mApplication;
    }

    /**
     * In debuggable builds, BODY level logs the headers and full bodies of every request and
     * response made through the shared client. Other builds log nothing.
     */
    @Provides @Singleton
    Interceptor provideInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Masks the single FLAG_DEBUGGABLE bit out of ApplicationInfo.flags; any non-zero result
        // means the build is marked debuggable and selects BODY logging below.
        boolean debuggable = (mApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        interceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        return interceptor;
    }

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient(Interceptor interceptor) {
        // Both timeouts are 120000 ms, that is 120 s or two minutes, one for opening the
        // connection and one for reading each response. The same interceptor, and so the same
        // logging level, applies to every service built on this client.
        return new OkHttpClient.Builder()
                .connectTimeout(120000, TimeUnit.MILLISECONDS)
                .readTimeout(120000, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .build();
    }

    @Provides @Singleton
    Retrofit provideRetrofit(OkHttpClient client) {
        // Decodes bodies as JSON through Gson and lets service methods return RxJava types. This
        // shared instance is used here only by provideCouponService; the shopping-list and
        // fuel-rewards services build their own Retrofit on the same client.
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(IxvitoConstants.url)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    @Provides @Singleton
    CouponService provideCouponService(Retrofit retrofit) {
        return retrofit.create(CouponService.class);
    }

    @Provides @Singleton
    CouponUpcsDatabase provideCouponUpcsDatabase(Application application) {
        return new CouponUpcsDatabase(application);
    }

    @Provides @Singleton
    CouponDatabase provideCouponDatabase(Application application) {
        return new CouponDatabase(application);
    }

    @Provides @Singleton
    AppPreferences provideAppPreferences(Application application) {
        // One preferences object built from the Application; within the component it is the
        // instance CouponsModel receives.
        return new AppPreferences(application);
    }

    @Provides @Singleton
    CouponsModel provideCouponsModel(CouponDatabase couponDatabase, CouponUpcsDatabase couponUpcsDatabase,
                                     CouponService couponService, AppPreferences appPreferences) {
        return new CouponsModel(couponDatabase, couponUpcsDatabase, couponService, appPreferences);
    }

    @Provides @Singleton
    ShoppingListDatabase provideShoppingListDatabase(Application application) {
        return new ShoppingListDatabase(application);
    }

    @Provides @Singleton
    ActiveShoppingListDatabase provideActiveShoppingListDatabase(Application application) {
        return new ActiveShoppingListDatabase(application);
    }

    /**
     * Builds a separate Retrofit on the same client and base URL because this service uses the
     * SimpleXml converter, so its bodies are parsed as XML rather than JSON. This instance is not
     * the Retrofit bean, so AppComponent.retrofit() does not return it.
     */
    @Provides @Singleton
    ShoppingListService provideShoppingListService(OkHttpClient client) {
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(IxvitoConstants.url)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build().create(ShoppingListService.class);
    }

    @Provides @Singleton
    AutoCompleteDatabase provideAutoCompleteMessage(Application application) {
        return new AutoCompleteDatabase(application);
    }

    /**
     * Receives the same ShoppingListDatabase, ActiveShoppingListDatabase and ShoppingListService
     * instances that AllListsModel gets, and the same active-list database that
     * ShoppingListItemDetailsModel gets, because all of them are singletons of this module.
     */
    @Provides @Singleton
    ShoppingListModel provideShoppingListModel(ShoppingListDatabase shoppingListDatabase,
                                               ActiveShoppingListDatabase activeShoppingListDatabase,
                                               ShoppingListService shoppingListService,
                                               AutoCompleteDatabase autoCompleteMessage) {
        return new ShoppingListModel(shoppingListDatabase, activeShoppingListDatabase, shoppingListService, autoCompleteMessage);
    }

    @Provides
    @Singleton
    ShoppingListItemDetailsModel provideShoppingListItemDetailsModel(ActiveShoppingListDatabase activeShoppingListDatabase) {
        return new ShoppingListItemDetailsModel(activeShoppingListDatabase);
    }

    @Provides @Singleton
    AllListsModel provideAllListsModel(ShoppingListDatabase shoppingListDatabase, ActiveShoppingListDatabase activeShoppingListDatabase,
                                       ShoppingListService shoppingListService) {
        return new AllListsModel(shoppingListDatabase, activeShoppingListDatabase, shoppingListService);
    }

    /**
     * Uses IxvitoConstants.rewardsURL instead of url, so fuel-reward calls go to a different base
     * address. They still share the client's two-minute timeouts and logging, and decode JSON
     * through Gson as provideRetrofit does.
     */
    @Provides
    @Singleton
    FuelRewardsService provideFuelRewardsService(OkHttpClient client) {
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(IxvitoConstants.rewardsURL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(FuelRewardsService.class);
    }

    @Provides @Singleton
    FuelRewardsModel provideFuelRewardsModel(FuelRewardsService fuelRewardsService) {
        return new FuelRewardsModel(fuelRewardsService);
    }
}
