/*
 * Factory that calls LandingPageModule to make a presenter, supplying the CouponsModel from the
 * provider it was given. Each get makes a new presenter unless the factory is wrapped in a caching
 * provider, as the component does with DoubleCheck. A null from the module throws instead of being
 * passed on. The static proxy calls the module method directly, skipping both the provider and the
 * null check.
 */
package com.ixvito.mobile.android.landingPageFragments.di;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.landingPageFragments.presenter.LandingPagePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LandingPageModule_ProvideLandingPagePresenterFactory
    implements Factory<LandingPagePresenter> {
  private final LandingPageModule module;

  private final Provider<CouponsModel> couponsModelProvider;

  public LandingPageModule_ProvideLandingPagePresenterFactory(
      LandingPageModule module, Provider<CouponsModel> couponsModelProvider) {
    // These asserts take effect only when assertions are enabled; in a normal run a null argument
    // is stored as given.
    assert module != null;
    this.module = module;
    assert couponsModelProvider != null;
    this.couponsModelProvider = couponsModelProvider;
  }

  @Override
  public LandingPagePresenter get() {
    // The CouponsModel is fetched from its provider on each call, so it is not cached here.
    return Preconditions.checkNotNull(
        module.provideLandingPagePresenter(couponsModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LandingPagePresenter> create(
      LandingPageModule module, Provider<CouponsModel> couponsModelProvider) {
    return new LandingPageModule_ProvideLandingPagePresenterFactory(module, couponsModelProvider);
  }

  /** Proxies {@link LandingPageModule#provideLandingPagePresenter(CouponsModel)}. */
  public static LandingPagePresenter proxyProvideLandingPagePresenter(
      LandingPageModule instance, CouponsModel couponsModel) {
    return instance.provideLandingPagePresenter(couponsModel);
  }
}
