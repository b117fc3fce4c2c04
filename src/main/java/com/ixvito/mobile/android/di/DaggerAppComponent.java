/*
 * Wires the application-wide object graph. A Builder takes the AppModule, and initialize chains
 * one provider per binding, each built from an AppModule factory and the providers it depends on.
 * Each provider is then wrapped in DoubleCheck, so each object is created at most once per
 * component and then shared. Nothing is constructed during initialize; the first call to an
 * accessor such as couponsModel() walks the chain and builds every dependency it needs, and later
 * calls return the cached instance. DaggerGenericComponent reads these accessors to inject
 * screens.
 */
package com.ixvito.mobile.android.di;

import android.app.Application;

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

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each field is assigned once in initialize, then read by the accessor methods and by providers
   * assigned after it.
   */
  private Provider<Application> providesApplicationProvider;
  private Provider<AppPreferences> provideAppPreferencesProvider;
  private Provider<CouponDatabase> provideCouponDatabaseProvider;
  private Provider<CouponUpcsDatabase> provideCouponUpcsDatabaseProvider;
  private Provider<Interceptor> provideInterceptorProvider;
  private Provider<OkHttpClient> provideOkHttpClientProvider;
  private Provider<Retrofit> provideRetrofitProvider;
  private Provider<CouponService> provideCouponServiceProvider;
  private Provider<CouponsModel> provideCouponsModelProvider;
  private Provider<ShoppingListDatabase> provideShoppingListDatabaseProvider;
  private Provider<ActiveShoppingListDatabase> provideActiveShoppingListDatabaseProvider;
  private Provider<ShoppingListService> provideShoppingListServiceProvider;
  private Provider<AutoCompleteDatabase> provideAutoCompleteMessageProvider;
  private Provider<ShoppingListModel> provideShoppingListModelProvider;
  private Provider<ShoppingListItemDetailsModel> provideShoppingListItemDetailsModelProvider;
  private Provider<AllListsModel> provideAllListsModelProvider;
  private Provider<FuelRewardsService> provideFuelRewardsServiceProvider;
  private Provider<FuelRewardsModel> provideFuelRewardsModelProvider;
  /**
   * Reached only through Builder.build(), which has already checked that appModule is set.
   */
  private DaggerAppComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }
  
  /**
   * Set appModule on the returned Builder, then call build().
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: create() captures the provider objects passed to it, so each provider must be
   * assigned before a later line passes it on; moving a line above one it depends on would hand
   * null to create. For example, the first couponsModel() call builds the coupon and UPC databases
   * (each needing the Application), then the coupon service. The coupon service needs Retrofit,
   * Retrofit needs the OkHttpClient, and the client needs the interceptor; the app preferences
   * come last.
   */
  private void initialize(final Builder builder) {  
    this.providesApplicationProvider = DoubleCheck.provider(AppModule_ProvidesApplicationFactory.create(builder.appModule));
    this.provideAppPreferencesProvider = DoubleCheck.provider(AppModule_ProvideAppPreferencesFactory.create(builder.appModule, providesApplicationProvider));
    this.provideCouponDatabaseProvider = DoubleCheck.provider(AppModule_ProvideCouponDatabaseFactory.create(builder.appModule, providesApplicationProvider));
    this.provideCouponUpcsDatabaseProvider = DoubleCheck.provider(AppModule_ProvideCouponUpcsDatabaseFactory.create(builder.appModule, providesApplicationProvider));
    this.provideInterceptorProvider = DoubleCheck.provider(AppModule_ProvideInterceptorFactory.create(builder.appModule));
    // Because this provider is wrapped in DoubleCheck, Retrofit, the shopping list service and the
    // fuel rewards service all receive the same OkHttpClient instance.
    this.provideOkHttpClientProvider = DoubleCheck.provider(AppModule_ProvideOkHttpClientFactory.create(builder.appModule, provideInterceptorProvider));
    this.provideRetrofitProvider = DoubleCheck.provider(AppModule_ProvideRetrofitFactory.create(builder.appModule, provideOkHttpClientProvider));
    this.provideCouponServiceProvider = DoubleCheck.provider(AppModule_ProvideCouponServiceFactory.create(builder.appModule, provideRetrofitProvider));
    this.provideCouponsModelProvider = DoubleCheck.provider(AppModule_ProvideCouponsModelFactory.create(builder.appModule, provideCouponDatabaseProvider, provideCouponUpcsDatabaseProvider, provideCouponServiceProvider, provideAppPreferencesProvider));
    this.provideShoppingListDatabaseProvider = DoubleCheck.provider(AppModule_ProvideShoppingListDatabaseFactory.create(builder.appModule, providesApplicationProvider));
    // This provider is shared by the shopping list model, the item details model and the all-lists
    // model, so all three receive one database object.
    this.provideActiveShoppingListDatabaseProvider = DoubleCheck.provider(AppModule_ProvideActiveShoppingListDatabaseFactory.create(builder.appModule, providesApplicationProvider));
    this.provideShoppingListServiceProvider = DoubleCheck.provider(AppModule_ProvideShoppingListServiceFactory.create(builder.appModule, provideOkHttpClientProvider));
    this.provideAutoCompleteMessageProvider = DoubleCheck.provider(AppModule_ProvideAutoCompleteMessageFactory.create(builder.appModule, providesApplicationProvider));
    this.provideShoppingListModelProvider = DoubleCheck.provider(AppModule_ProvideShoppingListModelFactory.create(builder.appModule, provideShoppingListDatabaseProvider, provideActiveShoppingListDatabaseProvider, provideShoppingListServiceProvider, provideAutoCompleteMessageProvider));
    this.provideShoppingListItemDetailsModelProvider = DoubleCheck.provider(AppModule_ProvideShoppingListItemDetailsModelFactory.create(builder.appModule, provideActiveShoppingListDatabaseProvider));
    this.provideAllListsModelProvider = DoubleCheck.provider(AppModule_ProvideAllListsModelFactory.create(builder.appModule, provideShoppingListDatabaseProvider, provideActiveShoppingListDatabaseProvider, provideShoppingListServiceProvider));
    this.provideFuelRewardsServiceProvider = DoubleCheck.provider(AppModule_ProvideFuelRewardsServiceFactory.create(builder.appModule, provideOkHttpClientProvider));
    this.provideFuelRewardsModelProvider = DoubleCheck.provider(AppModule_ProvideFuelRewardsModelFactory.create(builder.appModule, provideFuelRewardsServiceProvider));
  }

  /**
   * Each accessor delegates to its cached provider; DoubleCheck locks around the first creation,
   * so concurrent first calls still return the same instance.
   */
  @Override
  public Application application() {
    return providesApplicationProvider.get();
  }

  @Override
  public AppPreferences appPreferences() {
    return provideAppPreferencesProvider.get();
  }

  @Override
  public CouponsModel couponsModel() {
    return provideCouponsModelProvider.get();
  }

  @Override
  public ShoppingListModel shoppingListmodel() {
    return provideShoppingListModelProvider.get();
  }

  @Override
  public ShoppingListItemDetailsModel shoppingListItemDetailsModel() {
    return provideShoppingListItemDetailsModelProvider.get();
  }

  @Override
  public AllListsModel allListsModel() {
    return provideAllListsModelProvider.get();
  }

  @Override
  public Retrofit retrofit() {
    return provideRetrofitProvider.get();
  }

  @Override
  public FuelRewardsModel fuelRewardsModel() {
    return provideFuelRewardsModelProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;
  
    private Builder() {  
    }
    
    /**
     * Fails with IllegalStateException if appModule() was never called, since every factory in
     * initialize needs the module.
     */
    public AppComponent build() {  
      if (appModule == null) {  
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }
  
    /**
     * checkNotNull rejects null right away with a NullPointerException; calling this again
     * replaces the earlier module.
     */
    public Builder appModule(AppModule appModule) {  
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
