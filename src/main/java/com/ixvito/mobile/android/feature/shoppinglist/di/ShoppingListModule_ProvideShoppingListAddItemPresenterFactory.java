/*
 * Builds ShoppingListAddItemPresenter objects for a Dagger graph from a stored ShoppingListModule
 * and a ShoppingListModel provider. get fetches the model, asks the module for the presenter and
 * refuses a null answer. create is the entry point the graph uses to build the factory. The proxy
 * skips the provider and the null check and calls the module method with the caller's own model.
 */
package com.ixvito.mobile.android.feature.shoppinglist.di;

import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListAddItemPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ShoppingListModule_ProvideShoppingListAddItemPresenterFactory implements Factory<ShoppingListAddItemPresenter> {
  private final ShoppingListModule module;

  private final Provider<ShoppingListModel> shoppingListModelProvider;

  public ShoppingListModule_ProvideShoppingListAddItemPresenterFactory(
      ShoppingListModule module,
      Provider<ShoppingListModel> shoppingListModelProvider) {
    assert module != null;
    this.module = module;
    assert shoppingListModelProvider != null;
    this.shoppingListModelProvider = shoppingListModelProvider;
  }

  @Override
  public ShoppingListAddItemPresenter get() {
    // Checking the module's return value here means a provides method that yields null fails at
    // injection time, not later when the presenter is used.
    return Preconditions.checkNotNull(
        module.provideShoppingListAddItemPresenter(shoppingListModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShoppingListAddItemPresenter> create(
      ShoppingListModule module,
      Provider<ShoppingListModel> shoppingListModelProvider) {
    return new ShoppingListModule_ProvideShoppingListAddItemPresenterFactory(module, shoppingListModelProvider);
  }

  /**
   * Proxies {@link ShoppingListModule#provideShoppingListAddItemPresenter(ShoppingListModel)}.
   */
  public static ShoppingListAddItemPresenter proxyProvideShoppingListAddItemPresenter(
      ShoppingListModule instance,
      ShoppingListModel shoppingListModel) {
    return instance.provideShoppingListAddItemPresenter(shoppingListModel);
  }
}
