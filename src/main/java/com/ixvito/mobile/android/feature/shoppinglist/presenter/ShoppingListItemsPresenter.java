/*
 * Declares what a shopping list screen asks of its presenter. That covers binding a view and
 * loading items, either by synchronising the active list or by reading them from the database. It
 * also covers toggling an edit mode, marking items for deletion one at a time, by selection or all
 * together, setting purchase flags, saving display order and counts, and releasing work in
 * onDestroy.
 */
package com.ixvito.mobile.android.feature.shoppinglist.presenter;

import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsView;

import java.util.List;

public interface ShoppingListItemsPresenter {

    void attachView(ShoppingListItemsView shoppingListItemsView);

    void onFirstLoad(boolean sync);

    void synchroniseActiveShoppingList();

    void getShoppingListItemsFromDB();

    void setEditMode();

    void resetEditMode();

    void saveItems();

    void resetItems();

    void updateActiveListCount(String count);

    void updateDeleteItem(String docId, String status);

    void updateDisplayOrder(List<ShoppingListItem> sortedItemList);

    void updateAllDeleteItemToFalse();

    void syncOrShowItems();

    void updateSingleItemStatusToDelete(ShoppingListItem item);

    void setAllItemsStatusToDelete();

    void updateSelectedItemStatusToDelete();

    void updatePurchaseFlag(String docId, String purchaseFlag, boolean state);

    void checkToEnableOrDisableDeleteButton();

    void onDestroy();
}
