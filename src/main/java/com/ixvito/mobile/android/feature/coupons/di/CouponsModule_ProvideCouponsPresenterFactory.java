/*
 * Provider that builds a CouponsPresenter from the coupons model and shopping list model by
 * calling CouponsModule.provideCouponsPresenter. The component obtains it through create() with
 * the module and two AppComponent-backed providers, then wraps it in DoubleCheck. As used there,
 * get() here runs at most once per component.
 */
package com.ixvito.mobile.android.feature.coupons.di;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponsPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CouponsModule_ProvideCouponsPresenterFactory implements Factory<CouponsPresenter> {
  private final CouponsModule module;

  private final Provider<CouponsModel> couponsModelProvider;

  private final Provider<ShoppingListModel> shoppingListModelProvider;

  public CouponsModule_ProvideCouponsPresenterFactory(
      CouponsModule module,
      Provider<CouponsModel> couponsModelProvider,
      Provider<ShoppingListModel> shoppingListModelProvider) {
    // Null checks here are JVM assertions; with assertions off, a null is stored and fails as
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert couponsModelProvider != null;
    this.couponsModelProvider = couponsModelProvider;
    assert shoppingListModelProvider != null;
    this.shoppingListModelProvider = shoppingListModelProvider;
  }

  @Override
  public CouponsPresenter get() {
    // A non-null result is enforced: a null from the module method becomes NullPointerException
    // with the message below.
    return Preconditions.checkNotNull(
        module.provideCouponsPresenter(couponsModelProvider.get(), shoppingListModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CouponsPresenter> create(
      CouponsModule module,
      Provider<CouponsModel> couponsModelProvider,
      Provider<ShoppingListModel> shoppingListModelProvider) {
    return new CouponsModule_ProvideCouponsPresenterFactory(module, couponsModelProvider, shoppingListModelProvider);
  }

  /** Proxies {@link CouponsModule#provideCouponsPresenter(CouponsModel, ShoppingListModel)}. */
  public static CouponsPresenter proxyProvideCouponsPresenter(
      CouponsModule instance, CouponsModel couponsModel, ShoppingListModel shoppingListModel) {
    return instance.provideCouponsPresenter(couponsModel, shoppingListModel);
  }
}
