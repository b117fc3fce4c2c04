/*
 * Supplies AllListsPresenter instances to a Dagger object graph by delegating to
 * ShoppingListModule.provideAllListsPresenter. The graph builds the factory through create, which
 * keeps the module and two providers. Each get pulls an AllListsModel and an AppPreferences from
 * those providers, hands them to the module and rejects a null result. The static proxy calls the
 * same module method with values the caller already holds, bypassing both the providers and the
 * null check.
 */
package com.ixvito.mobile.android.feature.shoppinglist.di;

import com.ixvito.mobile.android.feature.shoppinglist.model.AllListsModel;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.AllListsPresenter;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ShoppingListModule_ProvideAllListsPresenterFactory implements Factory<AllListsPresenter> {
  private final ShoppingListModule module;

  private final Provider<AllListsModel> allListsModelProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  public ShoppingListModule_ProvideAllListsPresenterFactory(
      ShoppingListModule module,
      Provider<AllListsModel> allListsModelProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null argument is
    // stored and the first get fails with NullPointerException instead.
    assert module != null;
    this.module = module;
    assert allListsModelProvider != null;
    this.allListsModelProvider = allListsModelProvider;
    assert appPreferencesProvider != null;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public AllListsPresenter get() {
    // Both providers are asked again on every call, so whether presenters share a model depends on
    // how those providers are scoped; a null from the module throws NullPointerException carrying
    // the message below.
    return Preconditions.checkNotNull(
        module.provideAllListsPresenter(allListsModelProvider.get(), appPreferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AllListsPresenter> create(
      ShoppingListModule module,
      Provider<AllListsModel> allListsModelProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new ShoppingListModule_ProvideAllListsPresenterFactory(module, allListsModelProvider, appPreferencesProvider);
  }

  /** Proxies {@link ShoppingListModule#provideAllListsPresenter(AllListsModel, AppPreferences)}. */
  public static AllListsPresenter proxyProvideAllListsPresenter(
      ShoppingListModule instance,
      AllListsModel allListsModel,
      AppPreferences appPreferences) {
    return instance.provideAllListsPresenter(allListsModel, appPreferences);
  }
}
