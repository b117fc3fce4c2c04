/*
 * Declares the operations that the all-lists screen drives: attaching its view, loading lists from
 * the database or the service, counting items, activating, creating, deleting and renaming lists,
 * switching edit mode, and reacting to lifecycle events.
 */
package com.ixvito.mobile.android.feature.shoppinglist.presenter;

import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.ShoppingList;
import com.ixvito.mobile.android.feature.shoppinglist.view.AllListsView;

import java.util.List;

public interface AllListsPresenter {

    void attachView(AllListsView view);

    void getShoppingListsFromDB();

    void getShoppingListsFromService();

    void getItemsCount();

    void activateList(ShoppingList shoppingList);

    void createList(String listName);

    void addToDeleteList(ShoppingList shoppingList);

    void deleteLists();

    void renameLists(List<ShoppingList> lists);

    void isEditedNamesValid(List<ShoppingList> tempList);

    void setEditMode();

    void resetEditMode();

    void onFirstLoad();

    void onDestroy();

    void onResume();

}
