package com.ixvito.mobile.android.di;

import android.app.Application;

import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAppPreferencesFactory implements Factory<AppPreferences> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideAppPreferencesFactory(AppModule module, Provider<Application> applicationProvider) {  
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppPreferences get() {  
    return Preconditions.checkNotNull(
        module.provideAppPreferences(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppPreferences> create(AppModule module, Provider<Application> applicationProvider) {  
    return new AppModule_ProvideAppPreferencesFactory(module, applicationProvider);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideAppPreferences} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static AppPreferences proxyProvideAppPreferences(AppModule instance, Application application) {  
    return instance.provideAppPreferences(application);
  }
}
