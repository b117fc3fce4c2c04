/*
 * Dagger members injector that sets the mAppPreferences field of a
 * SignUpConfrimRewardsCardActivity from a Provider of AppPreferences, either through injectMembers
 * or the static injectMAppPreferences.
 */
package com.ixvito.mobile.android.signup;

import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpConfrimRewardsCardActivity_MembersInjector
    implements MembersInjector<SignUpConfrimRewardsCardActivity> {
  private final Provider<AppPreferences> mAppPreferencesProvider;

  public SignUpConfrimRewardsCardActivity_MembersInjector(
      Provider<AppPreferences> mAppPreferencesProvider) {  
    // The assert only runs when assertions are enabled.
    assert mAppPreferencesProvider != null;
    this.mAppPreferencesProvider = mAppPreferencesProvider;
  }

  @Override
  public void injectMembers(SignUpConfrimRewardsCardActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection, so the provider decides whether instances are shared.
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }

  public static MembersInjector<SignUpConfrimRewardsCardActivity> create(
      Provider<AppPreferences> mAppPreferencesProvider) {  
    return new SignUpConfrimRewardsCardActivity_MembersInjector(mAppPreferencesProvider);
  }

  /**
   * Same field assignment as injectMembers, without the null check on instance.
   */
  public static void injectMAppPreferences(
      SignUpConfrimRewardsCardActivity instance,
      Provider<AppPreferences> mAppPreferencesProvider) {
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }
}
