/*
 * Fills the activity's mAppPreferences field from a Provider, as Dagger's MembersInjector contract
 * requires.
 */
package com.ixvito.mobile.android.signup;

import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpStoreDetailActivity_MembersInjector implements MembersInjector<SignUpStoreDetailActivity> {
  private final Provider<AppPreferences> mAppPreferencesProvider;

  public SignUpStoreDetailActivity_MembersInjector(Provider<AppPreferences> mAppPreferencesProvider) {  
    assert mAppPreferencesProvider != null;
    this.mAppPreferencesProvider = mAppPreferencesProvider;
  }

  public static MembersInjector<SignUpStoreDetailActivity> create(Provider<AppPreferences> mAppPreferencesProvider) {  
      return new SignUpStoreDetailActivity_MembersInjector(mAppPreferencesProvider);
  }

  @Override
  public void injectMembers(SignUpStoreDetailActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so the binding's scope decides whether AppPreferences
    // instances are shared.
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }

  /**
   * The static form makes the same assignment without the null check.
   */
  public static void injectMAppPreferences(SignUpStoreDetailActivity instance, Provider<AppPreferences> mAppPreferencesProvider) {
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }
}
