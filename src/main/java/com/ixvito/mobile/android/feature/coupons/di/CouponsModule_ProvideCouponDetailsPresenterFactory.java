/*
 * Provider that builds CouponDetailsPresenter by calling
 * CouponsModule.provideCouponDetailsPresenter with a fresh get() from each of its three dependency
 * providers. It does no caching itself; DaggerCouponsComponent wraps it in DoubleCheck so the
 * presenter is built once per component. The static proxy method calls the module directly for
 * callers that already hold the arguments.
 */
package com.ixvito.mobile.android.feature.coupons.di;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponDetailsPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CouponsModule_ProvideCouponDetailsPresenterFactory implements Factory<CouponDetailsPresenter> {
  private final CouponsModule module;

  private final Provider<CouponsModel> couponsModelProvider;

  private final Provider<ShoppingListModel> shoppingListModelProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  public CouponsModule_ProvideCouponDetailsPresenterFactory(
      CouponsModule module,
      Provider<CouponsModel> couponsModelProvider,
      Provider<ShoppingListModel> shoppingListModelProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    // These asserts only run when the JVM enables assertions, so otherwise a null argument goes
    // unnoticed until get() throws NullPointerException.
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
  public CouponDetailsPresenter get() {
    // Arguments are fetched in parameter order, models first, then preferences; a null from the
    // module method raises NullPointerException with the message below rather than injecting null.
    return Preconditions.checkNotNull(
        module.provideCouponDetailsPresenter(
            couponsModelProvider.get(),
            shoppingListModelProvider.get(),
            appPreferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same result as the constructor; DaggerCouponsComponent uses this entry point.
   */
  public static Factory<CouponDetailsPresenter> create(
      CouponsModule module,
      Provider<CouponsModel> couponsModelProvider,
      Provider<ShoppingListModel> shoppingListModelProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new CouponsModule_ProvideCouponDetailsPresenterFactory(module, couponsModelProvider, shoppingListModelProvider, appPreferencesProvider);
  }

  /** Proxies {@link CouponsModule#provideCouponDetailsPresenter(CouponsModel, ShoppingListModel, AppPreferences)}. */
  public static CouponDetailsPresenter proxyProvideCouponDetailsPresenter(
      CouponsModule instance,
      CouponsModel couponsModel,
      ShoppingListModel shoppingListModel,
      AppPreferences appPreferences) {
    return instance.provideCouponDetailsPresenter(couponsModel, shoppingListModel, appPreferences);
  }
}
