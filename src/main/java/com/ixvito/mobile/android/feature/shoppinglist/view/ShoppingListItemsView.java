/*
 * Declares what a shopping-list items screen offers to whoever drives it: edit mode and
 * delete-button state, progress and sync feedback, an empty state or a list of ShoppingListItem,
 * plus setup of the list, swipe refresh, header and touch handling.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;

import java.util.List;

public interface ShoppingListItemsView {

    void showLoadingProgress();

    void showBackButton();

    void showMenuButton();

    void initRecyclerView();

    void showConfirmationDialog();

    void enableDeleteButton();

    void disableDeleteButton();

    void showProgressAnimation(int progressDrawable);

    void hideProgressAnimation();

    void setEditModeView();

    void setIsEditMode(boolean flag);

    void resetEditModeView();

    void intiSwipeToRefreshLyout();

    void refreshList();

    void setNoItemsView();

    void resetNoItemsView();

    void showShoppingListItems(List<ShoppingListItem> shoppingListItemList);

    void showSynchronisingProgress();

    void showSyncFailed();

    void synchronizeFromAllLists();

    void setShoppingListHeader();

    void initTouchListeners();
}
