/*
 * Declares a presenter for the add-item screen: setup, search as the text changes, and adding a
 * typed item.
 */
package com.ixvito.mobile.android.feature.shoppinglist.presenter;

import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListAddItemView;

public interface ShoppingListAddItemPresenter {

    void addItemToShoppingList(String item);

    void attachView(ShoppingListAddItemView shoppingListAddItemFragment);

    void onFirstLoad();

    void onTextChanged(final String queryString, final CharSequence charSequence);
}
