/*
 * Fills a SignUpActivity's preferences and shopping-list model fields from two providers held by
 * the injector. create builds the injector, and injectMembers needs a non-null activity and pulls
 * one value from each provider per call. The static inject methods set a single field from a
 * provider supplied by the caller.
 */
package com.ixvito.mobile.android.signup_signin;

import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpActivity_MembersInjector implements MembersInjector<SignUpActivity> {
  private final Provider<AppPreferences> mAppPreferencesProvider;

  private final Provider<ShoppingListModel> mShoppingListModelProvider;

  public SignUpActivity_MembersInjector(
      Provider<AppPreferences> mAppPreferencesProvider,
      Provider<ShoppingListModel> mShoppingListModelProvider) {
    // The null checks run only with assertions enabled, so a null provider can still be stored and
    // fail later when get is called on it.
    assert mAppPreferencesProvider != null;
    this.mAppPreferencesProvider = mAppPreferencesProvider;
    assert mShoppingListModelProvider != null;
    this.mShoppingListModelProvider = mShoppingListModelProvider;
  }

  public static MembersInjector<SignUpActivity> create(
      Provider<AppPreferences> mAppPreferencesProvider,
      Provider<ShoppingListModel> mShoppingListModelProvider) {
    return new SignUpActivity_MembersInjector(mAppPreferencesProvider, mShoppingListModelProvider);
  }

  @Override
  public void injectMembers(SignUpActivity instance) {
    // A null activity is rejected before any provider's get runs, so neither provider produces a
    // value for a failed call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAppPreferences = mAppPreferencesProvider.get();
    instance.mShoppingListModel = mShoppingListModelProvider.get();
  }

  public static void injectMAppPreferences(
      SignUpActivity instance, Provider<AppPreferences> mAppPreferencesProvider) {
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }

  public static void injectMShoppingListModel(
      SignUpActivity instance, Provider<ShoppingListModel> mShoppingListModelProvider) {
    instance.mShoppingListModel = mShoppingListModelProvider.get();
  }
}
