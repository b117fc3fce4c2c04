/*
 * Fills StoreLocatorDetailsActivity's mAppPreferences field with a value from the Provider given
 * at construction, through Dagger's MembersInjector interface. Each injectMembers call fetches
 * from the provider again and throws NullPointerException for a null activity. The static
 * injectMAppPreferences makes the same assignment with a provider passed in, but without the null
 * check.
 */
package com.ixvito.mobile.android.viewcontrollers;

import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StoreLocatorDetailsActivity_MembersInjector implements MembersInjector<StoreLocatorDetailsActivity> {
  private final Provider<AppPreferences> mAppPreferencesProvider;

  public StoreLocatorDetailsActivity_MembersInjector(Provider<AppPreferences> mAppPreferencesProvider) {  
    assert mAppPreferencesProvider != null;
    this.mAppPreferencesProvider = mAppPreferencesProvider;
  }

  public static MembersInjector<StoreLocatorDetailsActivity> create(Provider<AppPreferences> mAppPreferencesProvider) {  
      return new StoreLocatorDetailsActivity_MembersInjector(mAppPreferencesProvider);
  }

  @Override
  public void injectMembers(StoreLocatorDetailsActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }

  public static void injectMAppPreferences(StoreLocatorDetailsActivity instance, Provider<AppPreferences> mAppPreferencesProvider) {  
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }
}
