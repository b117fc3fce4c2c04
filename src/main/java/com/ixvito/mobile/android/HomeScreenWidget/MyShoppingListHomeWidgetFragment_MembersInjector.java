/*
 * Fills the fragment's injected ShoppingBarcodePresenter field from a Provider. create or the
 * constructor keeps the provider, and each injectMembers call asks it for a presenter and stores
 * it on the given fragment. The static injectMShoppingBarcodePresenter makes the same assignment
 * from a provider passed in, with no injector instance.
 */
package com.ixvito.mobile.android.HomeScreenWidget;

import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingBarcodePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyShoppingListHomeWidgetFragment_MembersInjector implements MembersInjector<MyShoppingListHomeWidgetFragment> {
  private final Provider<ShoppingBarcodePresenter> mShoppingBarcodePresenterProvider;

  public MyShoppingListHomeWidgetFragment_MembersInjector(Provider<ShoppingBarcodePresenter> mShoppingBarcodePresenterProvider) {
    assert mShoppingBarcodePresenterProvider != null;
    this.mShoppingBarcodePresenterProvider = mShoppingBarcodePresenterProvider;
  }

  public static MembersInjector<MyShoppingListHomeWidgetFragment> create(Provider<ShoppingBarcodePresenter> mShoppingBarcodePresenterProvider) {
    return new MyShoppingListHomeWidgetFragment_MembersInjector(mShoppingBarcodePresenterProvider);
  }

  @Override
  public void injectMembers(MyShoppingListHomeWidgetFragment instance) {
    // A null fragment stops here with a named message instead of failing at the field write below.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every call, so whether fragments share one presenter depends
    // on the provider's scope.
    instance.mShoppingBarcodePresenter = mShoppingBarcodePresenterProvider.get();
  }

  public static void injectMShoppingBarcodePresenter(MyShoppingListHomeWidgetFragment instance, Provider<ShoppingBarcodePresenter> mShoppingBarcodePresenterProvider) {
    instance.mShoppingBarcodePresenter = mShoppingBarcodePresenterProvider.get();
  }
}
