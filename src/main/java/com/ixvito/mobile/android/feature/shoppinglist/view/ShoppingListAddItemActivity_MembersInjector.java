/*
 * Sets an add-item activity's presenter to the result of the Provider's get() on each injection.
 * injectMembers rejects a null activity with a NullPointerException, while the static
 * injectMPresenter assigns without that check.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListAddItemPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShoppingListAddItemActivity_MembersInjector implements MembersInjector<ShoppingListAddItemActivity> {
  private final Provider<ShoppingListAddItemPresenter> mPresenterProvider;

  public ShoppingListAddItemActivity_MembersInjector(Provider<ShoppingListAddItemPresenter> mPresenterProvider) {
    // The assert runs only when assertions are enabled, so otherwise a null provider surfaces
    // later, at get().
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<ShoppingListAddItemActivity> create(Provider<ShoppingListAddItemPresenter> mPresenterProvider) {
    return new ShoppingListAddItemActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(ShoppingListAddItemActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
  }

  public static void injectMPresenter(ShoppingListAddItemActivity instance, Provider<ShoppingListAddItemPresenter> mPresenterProvider) {
    instance.mPresenter = mPresenterProvider.get();
  }
}
