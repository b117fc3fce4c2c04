/*
 * Builds a ShoppingListItemDetailsModel by taking an ActiveShoppingListDatabase from its provider
 * and passing it to AppModule.provideShoppingListItemDetailsModel. The instance path runs through
 * get(), which asks for the database again on every call and rejects a null result. create() is
 * the entry point a component uses, and the static proxy calls the module directly with a database
 * the caller already has.
 */
package com.ixvito.mobile.android.di;

import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListItemDetailsModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideShoppingListItemDetailsModelFactory implements Factory<ShoppingListItemDetailsModel> {
  private final AppModule module;
  private final Provider<ActiveShoppingListDatabase> activeShoppingListDatabaseProvider;
  public AppModule_ProvideShoppingListItemDetailsModelFactory(AppModule module, Provider<ActiveShoppingListDatabase> activeShoppingListDatabaseProvider) {
    // These checks are asserts, so they run only when Java assertions are enabled; with them off,
    // a null argument is stored and fails later inside get().
    assert module != null;
    this.module = module;
    assert activeShoppingListDatabaseProvider != null;
    this.activeShoppingListDatabaseProvider = activeShoppingListDatabaseProvider;
  }
  
  @Override
  public ShoppingListItemDetailsModel get() {
    return Preconditions.checkNotNull(
        module.provideShoppingListItemDetailsModel(activeShoppingListDatabaseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShoppingListItemDetailsModel> create(AppModule module, Provider<ActiveShoppingListDatabase> activeShoppingListDatabaseProvider) {
    return new AppModule_ProvideShoppingListItemDetailsModelFactory(module, activeShoppingListDatabaseProvider);
  }

  public static ShoppingListItemDetailsModel proxyProvideShoppingListItemDetailsModel(AppModule instance, ActiveShoppingListDatabase activeShoppingListDatabase) {
    return instance.provideShoppingListItemDetailsModel(activeShoppingListDatabase);
  }
}
