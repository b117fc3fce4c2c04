/*
 * Provider that yields a CouponProductScanPresenter by fetching the coupons model, shopping list
 * model and app preferences from their providers and handing them to
 * CouponsModule.provideCouponProductScanPresenter. Each get() call asks the module again, so one
 * presenter per component depends on the DoubleCheck wrapper DaggerCouponsComponent puts around
 * create()'s result.
 */
package com.ixvito.mobile.android.feature.coupons.di;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponProductScanPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CouponsModule_ProvideCouponProductScanPresenterFactory implements Factory<CouponProductScanPresenter> {
  private final CouponsModule module;

  private final Provider<CouponsModel> couponsModelProvider;

  private final Provider<ShoppingListModel> shoppingListModelProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  public CouponsModule_ProvideCouponProductScanPresenterFactory(
      CouponsModule module,
      Provider<CouponsModel> couponsModelProvider,
      Provider<ShoppingListModel> shoppingListModelProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    // Asserts guard only when -ea is on; without it a null module or provider is stored and fails
    // at the first get().
    assert module != null;
    this.module = module;
    assert couponsModelProvider != null;
    this.couponsModelProvider = couponsModelProvider;
    assert shoppingListModelProvider != null;
    this.shoppingListModelProvider = shoppingListModelProvider;
    assert appPreferencesProvider != null;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public CouponProductScanPresenter get() {
    // Each dependency provider is asked for a value on every call; a null result is turned into
    // NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideCouponProductScanPresenter(
            couponsModelProvider.get(),
            shoppingListModelProvider.get(),
            appPreferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CouponProductScanPresenter> create(
      CouponsModule module,
      Provider<CouponsModel> couponsModelProvider,
      Provider<ShoppingListModel> shoppingListModelProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new CouponsModule_ProvideCouponProductScanPresenterFactory(module, couponsModelProvider, shoppingListModelProvider, appPreferencesProvider);
  }

  /** Proxies {@link CouponsModule#provideCouponProductScanPresenter(CouponsModel, ShoppingListModel, AppPreferences)}. */
  public static CouponProductScanPresenter proxyProvideCouponProductScanPresenter(
      CouponsModule instance,
      CouponsModel couponsModel,
      ShoppingListModel shoppingListModel,
      AppPreferences appPreferences) {
    // Skips the providers and the null check, so a null from the module reaches the caller
    // unchanged.
    return instance.provideCouponProductScanPresenter(couponsModel, shoppingListModel, appPreferences);
  }
}
