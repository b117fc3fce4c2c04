package com.ixvito.mobile.android.di;

import android.app.Application;

import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for ActiveShoppingListDatabase. It keeps no instance, so each get() calls the
 * module method again and builds a new database object.
 */
public final class AppModule_ProvideActiveShoppingListDatabaseFactory implements Factory<ActiveShoppingListDatabase> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideActiveShoppingListDatabaseFactory(AppModule module, Provider<Application> applicationProvider) {  
    // Java asserts run only when assertions are enabled. Otherwise a null is stored here and fails
    // later in get() with a NullPointerException.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ActiveShoppingListDatabase get() {  
    return Preconditions.checkNotNull(
        module.provideActiveShoppingListDatabase(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ActiveShoppingListDatabase> create(AppModule module, Provider<Application> applicationProvider) {  
    return new AppModule_ProvideActiveShoppingListDatabaseFactory(module, applicationProvider);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideActiveShoppingListDatabase} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static ActiveShoppingListDatabase proxyProvideActiveShoppingListDatabase(AppModule instance, Application application) {  
    // Unlike get(), this skips the null check, so a null from the module is returned as is.
    return instance.provideActiveShoppingListDatabase(application);
  }
}
