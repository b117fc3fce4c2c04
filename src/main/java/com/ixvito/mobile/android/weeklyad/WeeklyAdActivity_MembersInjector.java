/*
 * Fills WeeklyAdActivity's shopping list model, coupons model and preferences from three Dagger
 * providers. create or the constructor stores the providers, and injectMembers calls get on each
 * one and assigns the result to the activity. The static inject methods each set one field from a
 * given provider; WeeklyAdDetailsActivity_MembersInjector reuses them for its own activity.
 */
package com.ixvito.mobile.android.weeklyad;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class WeeklyAdActivity_MembersInjector implements MembersInjector<WeeklyAdActivity> {
  private final Provider<ShoppingListModel> mShoppingListModelProvider;
  private final Provider<CouponsModel> mCouponsModelProvider;
  private final Provider<AppPreferences> mAppPreferencesProvider;

  public WeeklyAdActivity_MembersInjector(
      Provider<ShoppingListModel> mShoppingListModelProvider,
      Provider<CouponsModel> mCouponsModelProvider,
      Provider<AppPreferences> mAppPreferencesProvider) {  
    // These assert checks run only when Java assertions are enabled; otherwise a null provider is
    // stored and fails with a NullPointerException at its first get.
    assert mShoppingListModelProvider != null;
    this.mShoppingListModelProvider = mShoppingListModelProvider;
    assert mCouponsModelProvider != null;
    this.mCouponsModelProvider = mCouponsModelProvider;
    assert mAppPreferencesProvider != null;
    this.mAppPreferencesProvider = mAppPreferencesProvider;
  }

  public static MembersInjector<WeeklyAdActivity> create(
      Provider<ShoppingListModel> mShoppingListModelProvider,
      Provider<CouponsModel> mCouponsModelProvider,
      Provider<AppPreferences> mAppPreferencesProvider) {
    return new WeeklyAdActivity_MembersInjector(
        mShoppingListModelProvider, mCouponsModelProvider, mAppPreferencesProvider);
  }

  @Override
  public void injectMembers(WeeklyAdActivity instance) {
    // A null activity is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider again, so whether the activity gets a shared or a fresh
    // object depends on how that provider is bound.
    instance.mShoppingListModel = mShoppingListModelProvider.get();
    instance.mCouponsModel = mCouponsModelProvider.get();
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }

  /**
   * Sets a single field. It accepts any WeeklyAdActivity, so the details activity's injector can
   * pass its own instance here.
   */
  public static void injectMShoppingListModel(WeeklyAdActivity instance, Provider<ShoppingListModel> mShoppingListModelProvider) {
    instance.mShoppingListModel = mShoppingListModelProvider.get();
  }

  public static void injectMCouponsModel(WeeklyAdActivity instance, Provider<CouponsModel> mCouponsModelProvider) {
    instance.mCouponsModel = mCouponsModelProvider.get();
  }

  public static void injectMAppPreferences(WeeklyAdActivity instance, Provider<AppPreferences> mAppPreferencesProvider) {
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }
}
