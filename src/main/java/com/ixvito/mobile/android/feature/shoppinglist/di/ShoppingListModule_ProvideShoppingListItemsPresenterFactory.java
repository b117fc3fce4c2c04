/*
 * Creates ShoppingListItemsPresenter objects for a Dagger graph by calling
 * ShoppingListModule.provideShoppingListItemsPresenter. The factory holds the module plus
 * providers for a ShoppingListModel and AppPreferences. On each get both providers are read, the
 * module builds the presenter and a null result raises NullPointerException. The static proxy is a
 * direct call to the same module method using arguments from the caller.
 */
package com.ixvito.mobile.android.feature.shoppinglist.di;

import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListItemsPresenter;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ShoppingListModule_ProvideShoppingListItemsPresenterFactory implements Factory<ShoppingListItemsPresenter> {
  private final ShoppingListModule module;

  private final Provider<ShoppingListModel> shoppingListModelProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  public ShoppingListModule_ProvideShoppingListItemsPresenterFactory(
      ShoppingListModule module,
      Provider<ShoppingListModel> shoppingListModelProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    // The asserts are only active when the JVM enables them; without that a null module or
    // provider is stored silently here.
    assert module != null;
    this.module = module;
    assert shoppingListModelProvider != null;
    this.shoppingListModelProvider = shoppingListModelProvider;
    assert appPreferencesProvider != null;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public ShoppingListItemsPresenter get() {
    // The model is fetched before the preferences because arguments are evaluated left to right; a
    // null presenter from the module is rejected with the message below.
    return Preconditions.checkNotNull(
        module.provideShoppingListItemsPresenter(shoppingListModelProvider.get(), appPreferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShoppingListItemsPresenter> create(
      ShoppingListModule module,
      Provider<ShoppingListModel> shoppingListModelProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new ShoppingListModule_ProvideShoppingListItemsPresenterFactory(module, shoppingListModelProvider, appPreferencesProvider);
  }

  /**
   * Proxies {@link ShoppingListModule#provideShoppingListItemsPresenter(ShoppingListModel, AppPreferences)}.
   */
  public static ShoppingListItemsPresenter proxyProvideShoppingListItemsPresenter(
      ShoppingListModule instance,
      ShoppingListModel shoppingListModel,
      AppPreferences appPreferences) {
    return instance.provideShoppingListItemsPresenter(shoppingListModel, appPreferences);
  }
}
