package com.ixvito.mobile.android.di;

import com.ixvito.mobile.android.feature.fuelrewards.model.FuelRewardsModel;
import com.ixvito.mobile.android.feature.fuelrewards.service.FuelRewardsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for FuelRewardsModel. It holds no instance, so each get() fetches the service and
 * calls the module again, giving a new model.
 */
public final class AppModule_ProvideFuelRewardsModelFactory implements Factory<FuelRewardsModel> {
  private final AppModule module;

  private final Provider<FuelRewardsService> fuelRewardsServiceProvider;

  public AppModule_ProvideFuelRewardsModelFactory(
      AppModule module, 
      Provider<FuelRewardsService> fuelRewardsServiceProvider) {  
    // These asserts run only when assertions are enabled. Otherwise a null fails later in get().
    assert module != null;
    this.module = module;
    assert fuelRewardsServiceProvider != null;
    this.fuelRewardsServiceProvider = fuelRewardsServiceProvider;
  }

  @Override
  public FuelRewardsModel get() {  
    // A null from provideFuelRewardsModel throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideFuelRewardsModel(fuelRewardsServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FuelRewardsModel> create(
      AppModule module, 
      Provider<FuelRewardsService> fuelRewardsServiceProvider) {  
    return new AppModule_ProvideFuelRewardsModelFactory(module, fuelRewardsServiceProvider);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideFuelRewardsModel} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static FuelRewardsModel proxyProvideFuelRewardsModel(AppModule instance, FuelRewardsService fuelRewardsService) {  
    // Skips the null check that get() performs.
    return instance.provideFuelRewardsModel(fuelRewardsService);
  }
}
