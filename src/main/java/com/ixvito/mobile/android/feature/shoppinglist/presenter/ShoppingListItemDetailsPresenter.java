/*
 * Declares the calls a details screen makes on its presenter for one shopping list item: bind a
 * view, load the item, change its quantity, and tear down.
 */
package com.ixvito.mobile.android.feature.shoppinglist.presenter;

import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemDetailsView;

public interface ShoppingListItemDetailsPresenter {

    void attachView(ShoppingListItemDetailsView shoppingListItemDetailsView);

    void onFirstLoad(ShoppingListItem shoppingListItem);

    void updateQuantity(String s);

    void onDestroy();
}
