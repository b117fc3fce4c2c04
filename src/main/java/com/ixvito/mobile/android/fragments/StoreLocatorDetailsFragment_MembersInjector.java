/*
 * Dagger members injector that fills StoreLocatorDetailsFragment.mAppPreferences from a
 * Provider<AppPreferences>. create or the constructor stores the provider, and injectMembers calls
 * get() on it for each fragment it is given.
 */
package com.ixvito.mobile.android.fragments;

import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StoreLocatorDetailsFragment_MembersInjector implements MembersInjector<StoreLocatorDetailsFragment>{
  private final Provider<AppPreferences> mAppPreferencesProvider;

  public StoreLocatorDetailsFragment_MembersInjector(Provider<AppPreferences> mAppPreferencesProvider) {  
    // Runs only when the JVM has assertions enabled.
    assert mAppPreferencesProvider != null;
    this.mAppPreferencesProvider = mAppPreferencesProvider;
  }

  public static MembersInjector<StoreLocatorDetailsFragment> create(Provider<AppPreferences> mAppPreferencesProvider) {  
    return new StoreLocatorDetailsFragment_MembersInjector(mAppPreferencesProvider);
  }

  @Override
  public void injectMembers(StoreLocatorDetailsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }
  
  /**
   * Unlike injectMembers, this static helper takes the provider on each call and does no null
   * check on the instance.
   */
  public static void injectMAppPreferences(StoreLocatorDetailsFragment instance, Provider<AppPreferences> mAppPreferencesProvider) {
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }
}
