/*
 * Fills the two presenter fields of a ShoppingListItemsFragment from Dagger providers. The
 * constructor stores one provider per field. injectMembers takes a value from each provider and
 * writes it into the fragment's package-visible field, and each static helper sets a single field
 * from a given provider.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingBarcodePresenter;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListItemsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShoppingListItemsFragment_MembersInjector implements MembersInjector<ShoppingListItemsFragment> {

    private final Provider<ShoppingListItemsPresenter> mshoppingListItemsPresenterProvider;
    private final Provider<ShoppingBarcodePresenter> mShoppingBarcodePresenterProvider;

    public ShoppingListItemsFragment_MembersInjector(Provider<ShoppingListItemsPresenter> mshoppingListItemsPresenterProvider, Provider<ShoppingBarcodePresenter> mShoppingBarcodePresenterProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider is stored
        // and fails later, at get().
        assert mshoppingListItemsPresenterProvider != null;
        this.mshoppingListItemsPresenterProvider = mshoppingListItemsPresenterProvider;
        assert mShoppingBarcodePresenterProvider != null;
        this.mShoppingBarcodePresenterProvider = mShoppingBarcodePresenterProvider;
    }

    public static MembersInjector<ShoppingListItemsFragment> create(Provider<ShoppingListItemsPresenter> mshoppingListItemsPresenterProvider, Provider<ShoppingBarcodePresenter> mShoppingBarcodePresenterProvider) {
        return new ShoppingListItemsFragment_MembersInjector(mshoppingListItemsPresenterProvider, mShoppingBarcodePresenterProvider);
    }

    @Override
    public void injectMembers(ShoppingListItemsFragment instance) {
        // A null target is rejected before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called on every injection, so whether fragments share a presenter depends on
        // how the providers are scoped.
        instance.mshoppingListItemsPresenter = mshoppingListItemsPresenterProvider.get();
        instance.mShoppingBarcodePresenter = mShoppingBarcodePresenterProvider.get();
    }

    /**
     * Unlike injectMembers, these helpers do not check the instance for null.
     */
    public static void injectMshoppingListItemsPresenter(ShoppingListItemsFragment instance, Provider<ShoppingListItemsPresenter> mshoppingListItemsPresenterProvider) {
        instance.mshoppingListItemsPresenter = mshoppingListItemsPresenterProvider.get();
    }

    public static void injectMShoppingBarcodePresenter(ShoppingListItemsFragment instance, Provider<ShoppingBarcodePresenter> mShoppingBarcodePresenterProvider) {
        instance.mShoppingBarcodePresenter = mShoppingBarcodePresenterProvider.get();
    }
}
