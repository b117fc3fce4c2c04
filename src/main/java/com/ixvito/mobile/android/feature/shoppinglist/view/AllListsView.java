package com.ixvito.mobile.android.feature.shoppinglist.view;

import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.ShoppingList;

import java.util.List;

/**
 * Sub Interface to define the behaviour of the Shopping List All Lists View
 */
public interface AllListsView {

    /**
     * Initialize RecyclerView
     */
    void initRecyclerView();

    /**
     * Initialize SignInLayout
     */
    void setSignInLayout();

    /**
     * Initialize SignOutLayout
     */
    void setSignOutLayout();

    /**
     * Set count for all items
     */
    void setCount(int count);

    /**
     * Set the edit mode for the SignIn and SignOut layouts
     */
    void setIsEditMode(boolean isEditMode);

    void setSignInEditMode();

    /**
     * Signed-out counterpart of setSignInEditMode.
     */
    void setSignOutEditMode();

    /**
     * Reset name layout if cancel pressed
     */
    void resetSignInEditMode();

    /**
     * Signed-out counterpart of resetSignInEditMode.
     */
    void resetSignOutEditMode();

    void synchronizeList();

    /* Show the shopping lists*/
    void showShoppingLists(List<ShoppingList> shoppingLists);

    /* Show an error popup*/
    void showErrorPopup(String errorMessage);

    /* Refresh the list name*/
    void refreshListName();

    /**
     * The meaning of enableInScreens is set by the implementing view.
     */
    void showProgressAnimation(int enableInScreens);

    /*Function for setting the Header layout*/
    void setHeaderLayout();

    // Progress Animations
    void showLoadingProgress();

    void showAddingProgress();

    void showRenamingProgress();

    void showDeletingProgress();

    void showActivatingProgress();

    void hideProgressAnimation();

    void backPressed();

    /* Sign in and out TouchListeners.*/
    void initSignInTouchListeners();

    /**
     * Signed-out counterpart of initSignInTouchListeners.
     */
    void initSignOutTouchListeners();

    /* Get BannerName.*/
    String getBannerName();

}
