/*
 * Supplies the activity's presenter field from a Dagger provider. injectMembers takes a fresh
 * provider.get() on each call and throws NullPointerException for a null activity. The static
 * helper sets the same field without that check.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListItemDetailsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShoppingListItemDetailsActivity_MembersInjector implements MembersInjector<ShoppingListItemDetailsActivity> {
  private final Provider<ShoppingListItemDetailsPresenter> mShoppingListItemDetailsPresenterProvider;

  /**
   * The assert only catches a null provider when assertions are enabled.
   */
  public ShoppingListItemDetailsActivity_MembersInjector(Provider<ShoppingListItemDetailsPresenter> mShoppingListItemDetailsPresenterProvider) {  
    assert mShoppingListItemDetailsPresenterProvider != null;
    this.mShoppingListItemDetailsPresenterProvider = mShoppingListItemDetailsPresenterProvider;
  }

  public static MembersInjector<ShoppingListItemDetailsActivity> create(Provider<ShoppingListItemDetailsPresenter> mShoppingListItemDetailsPresenterProvider) {  
      return new ShoppingListItemDetailsActivity_MembersInjector(mShoppingListItemDetailsPresenterProvider);
  }

  @Override
  public void injectMembers(ShoppingListItemDetailsActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mShoppingListItemDetailsPresenter = mShoppingListItemDetailsPresenterProvider.get();
  }

  public static void injectMShoppingListItemDetailsPresenter(ShoppingListItemDetailsActivity instance, Provider<ShoppingListItemDetailsPresenter> mShoppingListItemDetailsPresenterProvider) {  
    instance.mShoppingListItemDetailsPresenter = mShoppingListItemDetailsPresenterProvider.get();
  }
}
