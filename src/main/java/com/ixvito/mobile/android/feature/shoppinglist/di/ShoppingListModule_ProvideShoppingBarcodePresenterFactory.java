/*
 * Hands ShoppingBarcodePresenter instances to a Dagger graph. The factory keeps the module and a
 * ShoppingListModel provider. Each get draws a model from that provider, passes it to
 * ShoppingListModule.provideShoppingBarcodePresenter and turns a null result into a
 * NullPointerException. The static proxy makes the same module call with a model supplied by the
 * caller, without any null check.
 */
package com.ixvito.mobile.android.feature.shoppinglist.di;

import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingBarcodePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ShoppingListModule_ProvideShoppingBarcodePresenterFactory implements Factory<ShoppingBarcodePresenter> {
  private final ShoppingListModule module;

  private final Provider<ShoppingListModel> shoppingListModelProvider;

  public ShoppingListModule_ProvideShoppingBarcodePresenterFactory(
      ShoppingListModule module,
      Provider<ShoppingListModel> shoppingListModelProvider) {
    assert module != null;
    this.module = module;
    assert shoppingListModelProvider != null;
    this.shoppingListModelProvider = shoppingListModelProvider;
  }

  @Override
  public ShoppingBarcodePresenter get() {
    // A model is requested on every get, so the presenter sees whatever instance the provider's
    // scope yields, new or shared.
    return Preconditions.checkNotNull(
        module.provideShoppingBarcodePresenter(shoppingListModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShoppingBarcodePresenter> create(
      ShoppingListModule module,
      Provider<ShoppingListModel> shoppingListModelProvider) {
    return new ShoppingListModule_ProvideShoppingBarcodePresenterFactory(module, shoppingListModelProvider);
  }

  /**
   * Proxies {@link ShoppingListModule#provideShoppingBarcodePresenter(ShoppingListModel)}.
   */
  public static ShoppingBarcodePresenter proxyProvideShoppingBarcodePresenter(
      ShoppingListModule instance,
      ShoppingListModel shoppingListModel) {
    return instance.provideShoppingBarcodePresenter(shoppingListModel);
  }
}
