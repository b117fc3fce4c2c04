/*
 * Supplies a ShoppingListService by passing the OkHttpClient from its provider to
 * AppModule.provideShoppingListService. get() rejects a null result with a NullPointerException,
 * while the static proxy calls the module directly without that check. In DaggerAppComponent the
 * client provider is the same cached one used for Retrofit and the fuel rewards service, so all
 * three share one client.
 */
package com.ixvito.mobile.android.di;

import com.ixvito.mobile.android.feature.shoppinglist.service.ShoppingListService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideShoppingListServiceFactory implements Factory<ShoppingListService> {
  private final AppModule module;
  private final Provider<OkHttpClient> clientProvider;
  public AppModule_ProvideShoppingListServiceFactory(AppModule module, Provider<OkHttpClient> clientProvider) {
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }
  
  @Override
  public ShoppingListService get() {
    return Preconditions.checkNotNull(
        module.provideShoppingListService(clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShoppingListService> create(AppModule module, Provider<OkHttpClient> clientProvider) {
    return new AppModule_ProvideShoppingListServiceFactory(module, clientProvider);
  }

  public static ShoppingListService proxyProvideShoppingListService(AppModule instance, OkHttpClient client) {
    return instance.provideShoppingListService(client);
  }
}
