/*
 * Supplies a WeeklyAdService on each get() by taking the Retrofit instance from its provider and
 * passing it to WeeklyAdModule.provideWeeklyAdService. create and proxyProvideWeeklyAdService
 * mirror the model factory's entry points.
 */
package com.ixvito.mobile.android.feature.weeklyad.di;

import com.ixvito.mobile.android.feature.weeklyad.service.WeeklyAdService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WeeklyAdModule_ProvideWeeklyAdServiceFactory implements Factory<WeeklyAdService> {
  private final WeeklyAdModule module;

  private final Provider<Retrofit> retrofitProvider;

  public WeeklyAdModule_ProvideWeeklyAdServiceFactory(
      WeeklyAdModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WeeklyAdService get() {
    // Per the module's code, each call derives a new Retrofit via newBuilder with the flyer base
    // URL and creates a new service proxy, so a caller wanting one shared service must keep it.
    return Preconditions.checkNotNull(
        module.provideWeeklyAdService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WeeklyAdService> create(
      WeeklyAdModule module, Provider<Retrofit> retrofitProvider) {
    return new WeeklyAdModule_ProvideWeeklyAdServiceFactory(module, retrofitProvider);
  }

  public static WeeklyAdService proxyProvideWeeklyAdService(
      WeeklyAdModule instance, Retrofit retrofit) {
    return instance.provideWeeklyAdService(retrofit);
  }
}
