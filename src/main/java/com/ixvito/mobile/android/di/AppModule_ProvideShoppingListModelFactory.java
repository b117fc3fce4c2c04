/*
 * Produces a ShoppingListModel from four dependencies: the shopping list database, the active
 * shopping list database, the shopping list service and the auto-complete database. Each get()
 * asks every provider for a value in that fixed order, passes the values to
 * AppModule.provideShoppingListModel, and throws NullPointerException with a fixed message if the
 * module returns null. Nothing is cached here, so each call builds a fresh model unless the caller
 * wraps this factory. DaggerAppComponent does wrap it, in DoubleCheck.
 */
package com.ixvito.mobile.android.di;

import com.ixvito.mobile.android.businessobjects.AutoCompleteDatabase;
import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.db.rdb.ShoppingListDatabase;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.service.ShoppingListService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideShoppingListModelFactory implements Factory<ShoppingListModel> {
  private final AppModule module;
  private final Provider<ShoppingListDatabase> shoppingListDatabaseProvider;
  private final Provider<ActiveShoppingListDatabase> activeShoppingListDatabaseProvider;
  private final Provider<ShoppingListService> shoppingListServiceProvider;
  /**
   * Supplies the AutoCompleteDatabase that goes in as the fourth module argument;
   * DaggerAppComponent fills it from provideAutoCompleteMessageProvider.
   */
  private final Provider<AutoCompleteDatabase> autoCompleteMessageProvider;
  public AppModule_ProvideShoppingListModelFactory(AppModule module, Provider<ShoppingListDatabase> shoppingListDatabaseProvider, Provider<ActiveShoppingListDatabase> activeShoppingListDatabaseProvider, Provider<ShoppingListService> shoppingListServiceProvider, Provider<AutoCompleteDatabase> autoCompleteMessageProvider) {
    // Each null check is an assert, so it fires only when assertions are enabled; with them off, a
    // null provider surfaces as a NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert shoppingListDatabaseProvider != null;
    this.shoppingListDatabaseProvider = shoppingListDatabaseProvider;
    assert activeShoppingListDatabaseProvider != null;
    this.activeShoppingListDatabaseProvider = activeShoppingListDatabaseProvider;
    assert shoppingListServiceProvider != null;
    this.shoppingListServiceProvider = shoppingListServiceProvider;
    assert autoCompleteMessageProvider != null;
    this.autoCompleteMessageProvider = autoCompleteMessageProvider;
  }
  
  @Override
  public ShoppingListModel get() {
    return Preconditions.checkNotNull(
        module.provideShoppingListModel(shoppingListDatabaseProvider.get(), activeShoppingListDatabaseProvider.get(), shoppingListServiceProvider.get(), autoCompleteMessageProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShoppingListModel> create(AppModule module, Provider<ShoppingListDatabase> shoppingListDatabaseProvider, Provider<ActiveShoppingListDatabase> activeShoppingListDatabaseProvider, Provider<ShoppingListService> shoppingListServiceProvider, Provider<AutoCompleteDatabase> autoCompleteMessageProvider) {
    return new AppModule_ProvideShoppingListModelFactory(module, shoppingListDatabaseProvider, activeShoppingListDatabaseProvider, shoppingListServiceProvider, autoCompleteMessageProvider);
  }

  /**
   * Calls the module with instances the caller supplies and, unlike get(), does not reject a null
   * return.
   */
  public static ShoppingListModel proxyProvideShoppingListModel(AppModule instance, ShoppingListDatabase shoppingListDatabase, ActiveShoppingListDatabase activeShoppingListDatabase, ShoppingListService shoppingListService, AutoCompleteDatabase autoCompleteMessage) {
    return instance.provideShoppingListModel(shoppingListDatabase, activeShoppingListDatabase, shoppingListService, autoCompleteMessage);
  }
}
