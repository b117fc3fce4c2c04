package com.ixvito.mobile.android.di;

import android.app.Application;

import com.ixvito.mobile.android.businessobjects.AutoCompleteDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The name comes from AppModule.provideAutoCompleteMessage, though the factory produces an
 * AutoCompleteDatabase. Each get() creates a new one.
 */
public final class AppModule_ProvideAutoCompleteMessageFactory implements Factory<AutoCompleteDatabase> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideAutoCompleteMessageFactory(AppModule module, Provider<Application> applicationProvider) {  
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AutoCompleteDatabase get() {  
    // A null from the module becomes a NullPointerException carrying this message, not a null
    // injection.
    return Preconditions.checkNotNull(
        module.provideAutoCompleteMessage(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AutoCompleteDatabase> create(AppModule module, Provider<Application> applicationProvider) {  
    return new AppModule_ProvideAutoCompleteMessageFactory(module, applicationProvider);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideAutoCompleteMessage} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static AutoCompleteDatabase proxyProvideAutoCompleteMessage(AppModule instance, Application application) {  
    // This skips the null check that get() applies.
    return instance.provideAutoCompleteMessage(application);
  }
}
