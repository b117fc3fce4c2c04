package com.ixvito.mobile.android.di;

import android.app.Application;

import com.ixvito.mobile.android.db.rdb.CouponDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for CouponDatabase. It holds no instance, so every get() constructs a new
 * database from the Application.
 */
public final class AppModule_ProvideCouponDatabaseFactory implements Factory<CouponDatabase> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideCouponDatabaseFactory(AppModule module, Provider<Application> applicationProvider) {  
    // These asserts run only when assertions are enabled. Otherwise a null module fails on the
    // first get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CouponDatabase get() {  
    return Preconditions.checkNotNull(
        module.provideCouponDatabase(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CouponDatabase> create(AppModule module, Provider<Application> applicationProvider) {  
    return new AppModule_ProvideCouponDatabaseFactory(module, applicationProvider);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideCouponDatabase} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static CouponDatabase proxyProvideCouponDatabase(AppModule instance, Application application) {  
    // This bypasses the null check in get(), so a null result is returned unchanged.
    return instance.provideCouponDatabase(application);
  }
}
