/*
 * Supplies a WeeklyAdModel on each get() by pulling a service from the service provider and
 * passing it to WeeklyAdModule.provideWeeklyAdModel. create builds the factory, and
 * proxyProvideWeeklyAdModel calls the module directly with a service already in hand.
 */
package com.ixvito.mobile.android.feature.weeklyad.di;

import com.ixvito.mobile.android.feature.weeklyad.model.WeeklyAdModel;
import com.ixvito.mobile.android.feature.weeklyad.service.WeeklyAdService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WeeklyAdModule_ProvideWeeklyAdModelFactory implements Factory<WeeklyAdModel> {
  private final WeeklyAdModule module;

  private final Provider<WeeklyAdService> weeklyAdServiceProvider;

  public WeeklyAdModule_ProvideWeeklyAdModelFactory(
      WeeklyAdModule module, Provider<WeeklyAdService> weeklyAdServiceProvider) {
    // These asserts only run when Java assertions are enabled; otherwise a null argument is stored
    // and fails later in get().
    assert module != null;
    this.module = module;
    assert weeklyAdServiceProvider != null;
    this.weeklyAdServiceProvider = weeklyAdServiceProvider;
  }

  @Override
  public WeeklyAdModel get() {
    // The service provider is queried on every call; if the module returns null, this throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideWeeklyAdModel(weeklyAdServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WeeklyAdModel> create(
      WeeklyAdModule module, Provider<WeeklyAdService> weeklyAdServiceProvider) {
    return new WeeklyAdModule_ProvideWeeklyAdModelFactory(module, weeklyAdServiceProvider);
  }

  public static WeeklyAdModel proxyProvideWeeklyAdModel(
      WeeklyAdModule instance, WeeklyAdService weeklyAdService) {
    return instance.provideWeeklyAdModel(weeklyAdService);
  }
}
