package com.ixvito.mobile.android.di;

import android.app.Application;

import com.ixvito.mobile.android.db.rdb.ShoppingListDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for ShoppingListDatabase. It keeps no instance, so every get() constructs a new
 * database from the Application provider.
 */
public final class AppModule_ProvideShoppingListDatabaseFactory implements Factory<ShoppingListDatabase> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideShoppingListDatabaseFactory(AppModule module, Provider<Application> applicationProvider) {  
    // Java asserts run only when assertions are enabled. Without them a null is stored and fails
    // on the first get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ShoppingListDatabase get() {  
    // A null database from the module throws NullPointerException with this message, not being
    // injected.
    return Preconditions.checkNotNull(
        module.provideShoppingListDatabase(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShoppingListDatabase> create(AppModule module, Provider<Application> applicationProvider) {  
    return new AppModule_ProvideShoppingListDatabaseFactory(module, applicationProvider);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideShoppingListDatabase} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static ShoppingListDatabase proxyProvideShoppingListDatabase(AppModule instance, Application application) {  
    // This bypasses the null check that get() applies.
    return instance.provideShoppingListDatabase(application);
  }
}
