package com.ixvito.mobile.android.di;

import com.ixvito.mobile.android.feature.coupons.service.CouponService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Each get() calls the module again, so retrofit.create builds a fresh CouponService proxy from
 * whatever Retrofit the provider returns.
 */
public final class AppModule_ProvideCouponServiceFactory implements Factory<CouponService> {
  private final AppModule module;

  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideCouponServiceFactory(AppModule module, Provider<Retrofit> retrofitProvider) {  
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CouponService get() {  
    // A null service throws NullPointerException with this message, not being injected.
    return Preconditions.checkNotNull(
        module.provideCouponService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CouponService> create(AppModule module, Provider<Retrofit> retrofitProvider) {  
    return new AppModule_ProvideCouponServiceFactory(module, retrofitProvider);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideCouponService} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static CouponService proxyProvideCouponService(AppModule instance, Retrofit retrofit) {  
    // Same call as get() but without the null check.
    return instance.provideCouponService(retrofit);
  }
}
