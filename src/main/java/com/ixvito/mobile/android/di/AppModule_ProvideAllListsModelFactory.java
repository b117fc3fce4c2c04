/*
 * Produces AllListsModel on demand by pulling one ShoppingListDatabase, ActiveShoppingListDatabase
 * and ShoppingListService from its providers and passing them to AppModule.provideAllListsModel.
 * The factory keeps only the module and the three providers and caches no model. Every get()
 * repeats the lookups and the module call, so sharing a single model depends on whatever holds
 * this factory.
 */
package com.ixvito.mobile.android.di;

import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.db.rdb.ShoppingListDatabase;
import com.ixvito.mobile.android.feature.shoppinglist.model.AllListsModel;
import com.ixvito.mobile.android.feature.shoppinglist.service.ShoppingListService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAllListsModelFactory implements Factory<AllListsModel> {
  private final AppModule module;

  private final Provider<ShoppingListDatabase> shoppingListDatabaseProvider;

  private final Provider<ActiveShoppingListDatabase> activeShoppingListDatabaseProvider;

  private final Provider<ShoppingListService> shoppingListServiceProvider;

  public AppModule_ProvideAllListsModelFactory(
      AppModule module, 
      Provider<ShoppingListDatabase> shoppingListDatabaseProvider, 
      Provider<ActiveShoppingListDatabase> activeShoppingListDatabaseProvider, 
      Provider<ShoppingListService> shoppingListServiceProvider) {  
    // Java assertions run only when the runtime enables them; otherwise a null module or provider
    // is stored unchecked and fails later in get() with a NullPointerException.
    assert module != null;
    this.module = module;
    assert shoppingListDatabaseProvider != null;
    this.shoppingListDatabaseProvider = shoppingListDatabaseProvider;
    assert activeShoppingListDatabaseProvider != null;
    this.activeShoppingListDatabaseProvider = activeShoppingListDatabaseProvider;
    assert shoppingListServiceProvider != null;
    this.shoppingListServiceProvider = shoppingListServiceProvider;
  }

  @Override
  public AllListsModel get() {  
    // Asks the providers in argument order, left to right. A null return from the module raises an
    // exception carrying the given message instead of reaching the caller.
    return Preconditions.checkNotNull(
        module.provideAllListsModel(shoppingListDatabaseProvider.get(), activeShoppingListDatabaseProvider.get(), shoppingListServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AllListsModel> create(
      AppModule module, 
      Provider<ShoppingListDatabase> shoppingListDatabaseProvider, 
      Provider<ActiveShoppingListDatabase> activeShoppingListDatabaseProvider, 
      Provider<ShoppingListService> shoppingListServiceProvider) {  
    return new AppModule_ProvideAllListsModelFactory(module, shoppingListDatabaseProvider, activeShoppingListDatabaseProvider, shoppingListServiceProvider);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideAllListsModel} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static AllListsModel proxyProvideAllListsModel(AppModule instance, ShoppingListDatabase shoppingListDatabase, ActiveShoppingListDatabase activeShoppingListDatabase, ShoppingListService shoppingListService) {  
    // Calls the module directly with ready-made arguments, skipping both the providers and the
    // null check that get() applies.
    return instance.provideAllListsModel(shoppingListDatabase, activeShoppingListDatabase, shoppingListService);
  }
}
