/*
 * Produces CouponsModel by drawing a CouponDatabase, CouponUpcsDatabase, CouponService and
 * AppPreferences from four providers and handing them to AppModule.provideCouponsModel. Each get()
 * repeats those four lookups and the module call; the factory holds no built model of its own. The
 * static create and the constructor build the same object, and proxyProvideCouponsModel reaches
 * the module without any factory at all.
 */
package com.ixvito.mobile.android.di;

import com.ixvito.mobile.android.db.rdb.CouponDatabase;
import com.ixvito.mobile.android.db.rdb.CouponUpcsDatabase;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.CouponService;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideCouponsModelFactory implements Factory<CouponsModel> {
  private final AppModule module;

  private final Provider<CouponDatabase> couponDatabaseProvider;

  private final Provider<CouponUpcsDatabase> couponUpcsDatabaseProvider;

  private final Provider<CouponService> couponServiceProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  public AppModule_ProvideCouponsModelFactory(
      AppModule module, 
      Provider<CouponDatabase> couponDatabaseProvider, 
      Provider<CouponUpcsDatabase> couponUpcsDatabaseProvider, 
      Provider<CouponService> couponServiceProvider, 
      Provider<AppPreferences> appPreferencesProvider) {  
    // These checks fire only when assertions are enabled, so in a normal run a null provider is
    // accepted here and surfaces at the first get() as a NullPointerException.
    assert module != null;
    this.module = module;
    assert couponDatabaseProvider != null;
    this.couponDatabaseProvider = couponDatabaseProvider;
    assert couponUpcsDatabaseProvider != null;
    this.couponUpcsDatabaseProvider = couponUpcsDatabaseProvider;
    assert couponServiceProvider != null;
    this.couponServiceProvider = couponServiceProvider;
    assert appPreferencesProvider != null;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public CouponsModel get() {  
    // The four providers are called left to right, matching the parameter order of
    // provideCouponsModel. A null model raises an exception with the message rather than being
    // returned.
    return Preconditions.checkNotNull(
        module.provideCouponsModel(couponDatabaseProvider.get(), couponUpcsDatabaseProvider.get(), couponServiceProvider.get(), appPreferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CouponsModel> create(
      AppModule module, 
      Provider<CouponDatabase> couponDatabaseProvider, 
      Provider<CouponUpcsDatabase> couponUpcsDatabaseProvider, 
      Provider<CouponService> couponServiceProvider, 
      Provider<AppPreferences> appPreferencesProvider) {  
    return new AppModule_ProvideCouponsModelFactory(module, couponDatabaseProvider, couponUpcsDatabaseProvider, couponServiceProvider, appPreferencesProvider);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideCouponsModel} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static CouponsModel proxyProvideCouponsModel(AppModule instance, CouponDatabase couponDatabase, CouponUpcsDatabase couponUpcsDatabase, CouponService couponService, AppPreferences appPreferences) {  
    // Skips the providers and the null check, so supplying non-null arguments and handling a null
    // result falls to the caller.
    return instance.provideCouponsModel(couponDatabase, couponUpcsDatabase, couponService, appPreferences);
  }
}
