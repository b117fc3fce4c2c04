/*
 * Fills WeeklyAdDetailsActivity's fields from three Dagger providers. injectMembers first runs the
 * static helpers of WeeklyAdActivity_MembersInjector, which the language allows only because this
 * activity is a WeeklyAdActivity. It then assigns the shopping list model and preferences again
 * through this class's type. The static helpers at the end set single fields for callers that
 * inject one at a time.
 */
package com.ixvito.mobile.android.weeklyad;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class WeeklyAdDetailsActivity_MembersInjector implements MembersInjector<WeeklyAdDetailsActivity> {
  private final Provider<ShoppingListModel> mShoppingListModelProvider;
  private final Provider<CouponsModel> mCouponsModelProvider;
  private final Provider<AppPreferences> mAppPreferencesProvider;

  public WeeklyAdDetailsActivity_MembersInjector(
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

  public static MembersInjector<WeeklyAdDetailsActivity> create(
      Provider<ShoppingListModel> mShoppingListModelProvider,
      Provider<CouponsModel> mCouponsModelProvider,
      Provider<AppPreferences> mAppPreferencesProvider) {
    return new WeeklyAdDetailsActivity_MembersInjector(
        mShoppingListModelProvider, mCouponsModelProvider, mAppPreferencesProvider);
  }

  @Override
  public void injectMembers(WeeklyAdDetailsActivity instance) {
    // A null activity is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields declared for WeeklyAdActivity are set through that injector's static helpers, with
    // one provider get per field.
    WeeklyAdActivity_MembersInjector.injectMShoppingListModel(instance, mShoppingListModelProvider);
    WeeklyAdActivity_MembersInjector.injectMCouponsModel(instance, mCouponsModelProvider);
    WeeklyAdActivity_MembersInjector.injectMAppPreferences(instance, mAppPreferencesProvider);
    // Assigns these two fields through the WeeklyAdDetailsActivity type, which calls the shopping
    // list and preferences providers' get a second time within this one injection.
    instance.mShoppingListModel = mShoppingListModelProvider.get();
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }

  /**
   * Sets one field from the given provider. The coupons model has no helper here; it is set
   * through WeeklyAdActivity_MembersInjector.
   */
  public static void injectMShoppingListModel(WeeklyAdDetailsActivity instance, Provider<ShoppingListModel> mShoppingListModelProvider) {
    instance.mShoppingListModel = mShoppingListModelProvider.get();
  }

  public static void injectMAppPreferences(WeeklyAdDetailsActivity instance, Provider<AppPreferences> mAppPreferencesProvider) {
    instance.mAppPreferences = mAppPreferencesProvider.get();
  }
}
