/*
 * Provider that creates a CouponsFilterPresenter from one dependency, the coupons model, via
 * CouponsModule.provideCouponsFilterPresenter. It holds no state beyond the module and the model
 * provider, and per-component caching is added by DaggerCouponsComponent's DoubleCheck wrapper.
 */
package com.ixvito.mobile.android.feature.coupons.di;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponsFilterPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CouponsModule_ProvideCouponsFilterPresenterFactory implements Factory<CouponsFilterPresenter> {
  private final CouponsModule module;

  private final Provider<CouponsModel> couponsModelProvider;

  public CouponsModule_ProvideCouponsFilterPresenterFactory(
      CouponsModule module, Provider<CouponsModel> couponsModelProvider) {
    assert module != null;
    this.module = module;
    assert couponsModelProvider != null;
    this.couponsModelProvider = couponsModelProvider;
  }

  @Override
  public CouponsFilterPresenter get() {
    // A fresh model is requested from the provider on each call, and a null presenter raises
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideCouponsFilterPresenter(couponsModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CouponsFilterPresenter> create(
      CouponsModule module, Provider<CouponsModel> couponsModelProvider) {
    return new CouponsModule_ProvideCouponsFilterPresenterFactory(module, couponsModelProvider);
  }

  /** Proxies {@link CouponsModule#provideCouponsFilterPresenter(CouponsModel)}. */
  public static CouponsFilterPresenter proxyProvideCouponsFilterPresenter(
      CouponsModule instance, CouponsModel couponsModel) {
    // Bypasses the null check that get() applies.
    return instance.provideCouponsFilterPresenter(couponsModel);
  }
}
