package com.ixvito.mobile.android.di;

import android.app.Application;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.fuelrewards.model.FuelRewardsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.AllListsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListItemDetailsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.Component;

import javax.inject.Singleton;

import retrofit2.Retrofit;

/**
 * - An app component that can be wired up and integrated with other components like any other object that is represented at runtime by a Java object.
 */
@Singleton
@Component(modules={AppModule.class})
public interface AppComponent {
    // Components that depend on this one can obtain only the types listed here.
    // ShoppingListService, OkHttpClient and the databases stay inside. Each method returns this
    // component's single instance, because the module scopes all of them @Singleton.
    Application application();

    Retrofit retrofit();

    AppPreferences appPreferences();

    CouponsModel couponsModel();

    ShoppingListModel shoppingListmodel();

    ShoppingListItemDetailsModel shoppingListItemDetailsModel();

    AllListsModel allListsModel();

    FuelRewardsModel fuelRewardsModel();
}
