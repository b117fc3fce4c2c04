package com.ixvito.mobile.android.di;

import com.ixvito.mobile.android.feature.fuelrewards.service.FuelRewardsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Each get() calls the module, which builds a new Retrofit on rewardsURL and a new service from
 * it. Nothing is cached here.
 */
public final class AppModule_ProvideFuelRewardsServiceFactory implements Factory<FuelRewardsService> {
  private final AppModule module;

  private final Provider<OkHttpClient> clientProvider;

  public AppModule_ProvideFuelRewardsServiceFactory(AppModule module, Provider<OkHttpClient> clientProvider) {  
    // These asserts are active only when assertions are enabled. Otherwise a null client fails
    // later in get().
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  @Override
  public FuelRewardsService get() {  
    // A null service throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideFuelRewardsService(clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FuelRewardsService> create(AppModule module, Provider<OkHttpClient> clientProvider) {  
    return new AppModule_ProvideFuelRewardsServiceFactory(module, clientProvider);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideFuelRewardsService} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static FuelRewardsService proxyProvideFuelRewardsService(AppModule instance, OkHttpClient client) {  
    // Same module call as get(), but a null result is returned unchecked.
    return instance.provideFuelRewardsService(client);
  }
}
