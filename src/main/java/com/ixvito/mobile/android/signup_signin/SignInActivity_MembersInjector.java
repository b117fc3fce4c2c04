/*
 * Fills a SignInActivity's preferences, shopping-list model and coupons model fields from three
 * Provider instances held by the injector. A caller gets an injector from create and then calls
 * injectMembers on an existing activity. Each call asks every provider for a value through get, so
 * whether the activity gets a shared or a new object depends on the provider. The static inject
 * methods set one field from a provider the caller passes in, and they skip injectMembers' null
 * check.
 */
package com.ixvito.mobile.android.signup_signin;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignInActivity_MembersInjector implements MembersInjector<SignInActivity> {
  private final Provider<AppPreferences> mAppPreferencesProvider;

  private final Provider<ShoppingListModel> mShoppingListModelProvider;

  private final Provider<CouponsModel> mCouponsModelProvider;

  public SignInActivity_MembersInjector(
      Provider<AppPreferences> mAppPreferencesProvider,
      Provider<ShoppingListModel> mShoppingListModelProvider,
      Provider<CouponsModel> mCouponsModelProvider) {
    // These asserts reject a null provider only when assertions are enabled; otherwise the null is
    // stored and fails later in injectMembers with a NullPointerException.
    assert mAppPreferencesProvider != null;
    this.mAppPreferencesProvider = mAppPreferencesProvider;
    assert mShoppingListModelProvider != null;
    this.mShoppingListModelProvider = mShoppingListModelProvider;
    assert mCouponsModelProvider != null;
    this.mCouponsModelProvider = mCouponsModelProvider;
  }

  public static MembersInjector<SignInActivity> create(
      Provider<AppPreferences> mAppPreferencesProvider,
      Provider<ShoppingListModel> mShoppingListModelProvider,
      Provider<CouponsModel> mCouponsModelProvider) {
    return new SignInActivity_MembersInjector(
        mAppPreferencesProvider, mShoppingListModelProvider, mCouponsModelProvider);
  }

  @Override
  public void injectMembers(SignInActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in this order, so if one provider's get throws, the fields set before it
    // stay set and the later ones keep their previous values.
    instance.mAppPreferences = mAppPreferencesProvider.get();
    instance.mShoppingListModel = mShoppingListModelProvider.get();
    instance.mCouponsModel = mCouponsModelProvider.get();
  }

  public static void injectMAppPreferences(
      SignInActivity instance, Provider<AppPreferences> mAppPreferencesProvider) {
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }

  public static void injectMShoppingListModel(
      SignInActivity instance, Provider<ShoppingListModel> mShoppingListModelProvider) {
    instance.mShoppingListModel = mShoppingListModelProvider.get();
  }

  public static void injectMCouponsModel(
      SignInActivity instance, Provider<CouponsModel> mCouponsModelProvider) {
    instance.mCouponsModel = mCouponsModelProvider.get();
  }
}
