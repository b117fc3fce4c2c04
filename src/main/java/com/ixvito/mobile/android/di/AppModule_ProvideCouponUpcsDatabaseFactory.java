package com.ixvito.mobile.android.di;

import android.app.Application;

import com.ixvito.mobile.android.db.rdb.CouponUpcsDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for CouponUpcsDatabase. It does no caching, so each get() constructs a new
 * database from the Application provider.
 */
public final class AppModule_ProvideCouponUpcsDatabaseFactory implements Factory<CouponUpcsDatabase> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideCouponUpcsDatabaseFactory(AppModule module, Provider<Application> applicationProvider) {  
    // These asserts are active only when assertions are enabled. Otherwise nulls are stored and
    // fail later in get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CouponUpcsDatabase get() {  
    return Preconditions.checkNotNull(
        module.provideCouponUpcsDatabase(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CouponUpcsDatabase> create(AppModule module, Provider<Application> applicationProvider) {  
    return new AppModule_ProvideCouponUpcsDatabaseFactory(module, applicationProvider);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideCouponUpcsDatabase} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static CouponUpcsDatabase proxyProvideCouponUpcsDatabase(AppModule instance, Application application) {  
    // Unlike get(), this returns whatever the module gives, null included.
    return instance.provideCouponUpcsDatabase(application);
  }
}
