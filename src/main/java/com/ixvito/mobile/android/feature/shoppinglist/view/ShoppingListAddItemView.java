/*
 * Operations for the add-item search screen: toggling the no-items message, product list and
 * progress layout, filling the list, and closing the screen.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import java.util.ArrayList;

public interface ShoppingListAddItemView {

    void showNoItemsMessage();

    void hideNoItemsMessage();

    void showProductList();

    void hideProductList();

    void showProgressLayout();

    void hideProgressLayout();

    void setListViewAdapter(ArrayList<String> productListingList);

    void closeSearchScreen();

    void initAddItem();

    void initProductList();

}
