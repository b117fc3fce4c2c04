/*
 * Runs the shopping list items screen: it sets the view up, then loads items from one of three
 * sources: a service fetch of all lists followed by a sync of the active list, a sync alone, or
 * the local database. Every model call is an Rx observable that works on a new thread and delivers
 * on the Android main thread, and each subscription is added to one CompositeSubscription that
 * onDestroy unsubscribes. Shared state lives in LocalDb's static flags, the "getShoppingLists"
 * preference and the items snapshot kept between saveItems and resetItems. attachView must run
 * before onFirstLoad or any other call that reaches the view.
 */
package com.ixvito.mobile.android.feature.shoppinglist.presenter;

import android.util.Log;

import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.ShoppingList;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsView;
import com.ixvito.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * All responsibility for this component is on Presenters.
 * 1. Showing data on view
 * 2. Handling responses from model
 */
public class ShoppingListItemsPresenterImpl implements ShoppingListItemsPresenter {

    private static final String TAG = "ShoppingListItems";
    /**
     * Set only by attachView; it is null until then, so any view call made before attaching fails.
     */
    private ShoppingListItemsView mshoppingListItemsView;
    /**
     * Holds every subscription this presenter starts, so one unsubscribe in onDestroy stops them
     * all; in RxJava 1 a subscription added after that is unsubscribed at once.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private ShoppingListModel mShoppingListModel;
    /**
     * Snapshot written by saveItems and replayed by resetItems; it starts empty, so a resetItems
     * call before saveItems delivers passes an empty list to the model.
     */
    private List<ShoppingListItem> items = new ArrayList<>();
    private AppPreferences mAppPreferences;


    public ShoppingListItemsPresenterImpl(ShoppingListModel shoppingListModel, AppPreferences appPreferences) {
        mShoppingListModel = shoppingListModel;
        mAppPreferences = appPreferences;
    }

    @Override
    public void attachView(ShoppingListItemsView view) {
        mshoppingListItemsView = view;
    }

    @Override
    public void onFirstLoad(boolean isFromDashBoard) {
        // The view is fully set up and edit mode is reset before any data is requested, so the
        // screen always starts outside edit mode and the load runs last.
        mshoppingListItemsView.initTouchListeners();
        showBackButton(isFromDashBoard);
        mshoppingListItemsView.initRecyclerView();
        mshoppingListItemsView.intiSwipeToRefreshLyout();
        mshoppingListItemsView.setShoppingListHeader();
        resetEditMode();
        getListsOrShowItems();
    }

    private void showBackButton(boolean isFromDashBoard) {
        if (isFromDashBoard) {
            mshoppingListItemsView.showBackButton();
        } else {
            mshoppingListItemsView.showMenuButton();
        }
    }

    private void getListsOrShowItems() {
        // A full fetch happens only when logged in and either the first-launch flag or the refetch
        // preference is set. The first-launch flag is cleared before the request, so if that fetch
        // fails the retry depends on the preference that onError sets. Example: logged in, first
        // launch true: the flag becomes false and getAllShoppingLists runs; if it errors,
        // "getShoppingLists" becomes true and the next load fetches again.
        if (LocalDb.isLoggedIn() && (LocalDb.getFirstLaunchSync()
                || mAppPreferences.getBoolean("getShoppingLists"))) {
            LocalDb.setFirstLaunchSync(false);
            getAllShoppingLists();
        } else {
            // Without a full fetch, the model decides between syncing and reading the database.
            syncOrShowItems();
        }
    }

    @Override
    public void getShoppingListItemsFromDB() {
        // Reads the active list's items from the database. An empty list is still passed to the
        // view so the shown rows are replaced, and the progress animation is hidden on both the
        // empty and non-empty paths.
        mCompositeSubscription.add(mShoppingListModel.getShoppingListItemsFromDatabase().subscribeOn(
                Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ShoppingListItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mshoppingListItemsView.hideProgressAnimation();
                        Log.e(TAG, "ON ERROR DISPLAY ITEMS");
                    }

                    @Override
                    public void onNext(List<ShoppingListItem> shoppingListItems) {
                        // The order differs by case: with items the no-items view is cleared
                        // before the items are shown; with none the empty list is shown first and
                        // then the no-items view.
                        if (shoppingListItems.size() > 0) {
                            Log.e(TAG, "ON NEXT DISPLAY ITEMS");
                            for (ShoppingListItem sh : shoppingListItems) {
                                Log.e(TAG, sh.toString());
                            }
                            mshoppingListItemsView.resetNoItemsView();
                            mshoppingListItemsView.showShoppingListItems(shoppingListItems);
                        } else {
                            mshoppingListItemsView.showShoppingListItems(shoppingListItems);
                            mshoppingListItemsView.setNoItemsView();
                        }
                        // The count is sent as text only for logged-in users, e.g. 3 items becomes
                        // "3".
                        if (LocalDb.isLoggedIn()) {
                            updateActiveListCount(String.valueOf(shoppingListItems.size()));
                        }
                        mshoppingListItemsView.hideProgressAnimation();

                    }
                }));
    }

    private void getAllShoppingLists() {
        // Shows loading progress, then fetches every list from the service. Both failure and a
        // null response end in the same recovery: progress hidden, the preference set to true so
        // the next load refetches, and a sync of the active list so the screen still gets data.
        mshoppingListItemsView.showLoadingProgress();
        mCompositeSubscription.add(mShoppingListModel.getAllShoppingListsFromService().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ShoppingList>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "ON ERROR---" + e.toString());
                        mshoppingListItemsView.hideProgressAnimation();
                        //preference is set to true so that the lists are fetched again on the next load.
                        mAppPreferences.putBoolean("getShoppingLists", true);
                        synchroniseActiveShoppingList();

                    }

                    @Override
                    public void onNext(List<ShoppingList> shoppingLists) {
                        if (shoppingLists != null) {
                            mshoppingListItemsView.hideProgressAnimation();
                            setActiveListData(shoppingLists);
                            // setActiveListData runs first, so LocalDb holds the fetched active
                            // list values before the sync starts; the preference is cleared only
                            // on this success path.
                            synchroniseActiveShoppingList();
                            //Already data fetched, so to avoid additional calls.
                            mAppPreferences.putBoolean("getShoppingLists", false);
                        } else {
                            // A null list takes this observer's own onError path, so it gets the
                            // same recovery as a failed request.
                            onError(new Throwable("null response"));
                        }
                    }
                }));
    }

    /**
     * Scans every list, and each one whose status equals "ACTIVE" (any case) overwrites the active
     * id, name and total in LocalDb. If several are active the last one wins; if none is, LocalDb
     * keeps its earlier values. The header is refreshed once, after the loop.
     */
    private void setActiveListData(List<ShoppingList> shoppingLists) {
        for (ShoppingList shoppingList : shoppingLists) {
            if (shoppingList.status.equalsIgnoreCase("ACTIVE")) {
                LocalDb.setActiveListId(shoppingList.listId);
                LocalDb.setActiveShoppingList(shoppingList.description);
                LocalDb.setTotalItemsInList(shoppingList.totalItemsInList);
            }
            Log.e(TAG, "------List------\nListId---" + shoppingList.listId
                    + "\nName---" + shoppingList.description
                    + "\nTotal Items---" + shoppingList.totalItemsInList
                    + "\nStatus---" + shoppingList.status + "\n");
        }
        mshoppingListItemsView.setShoppingListHeader();
    }

    @Override
    public void updatePurchaseFlag(String purchaseFlag, String displayOrder, boolean isNextActiveState) {
        // Writes the purchase flag through the model and only logs the outcome; the list on screen
        // is not reloaded.
        mCompositeSubscription.add(mShoppingListModel.updatePurchaseFlag(purchaseFlag, displayOrder, isNextActiveState)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "error updatePurchaseFlag--" + e);
                    }

                    @Override
                    public void onNext(Boolean purchaseUpdated) {
                        Log.e(TAG, "purchase flag updated---" + purchaseUpdated);
                    }
                }));
    }

    @Override
    public void synchroniseActiveShoppingList() {
        // Shows sync progress and syncs the active list. On a non-null result it toggles the empty
        // view, shows the items, updates the active count and hides progress. A null result goes
        // to onError, which hides progress and shows the sync-failed state.
        mshoppingListItemsView.showSynchronisingProgress();
        mCompositeSubscription.add(mShoppingListModel.synchroniseShoppingList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ShoppingListItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mshoppingListItemsView.hideProgressAnimation();
                        mshoppingListItemsView.showSyncFailed();
                        Log.e(TAG, "Sync Error---" + e);
                    }

                    @Override
                    public void onNext(List<ShoppingListItem> shoppingListItems) {
                        if (shoppingListItems != null) {
                            Log.e(TAG, "sync resp---" + shoppingListItems.size() + "\n");
                            for (ShoppingListItem sh : shoppingListItems) {
                                Log.e(TAG, sh.toString());
                            }
                            // Example: a sync returning 0 items sets the no-items view and the
                            // count becomes "0".
                            if (shoppingListItems.size() == 0) {
                                mshoppingListItemsView.setNoItemsView();
                            } else {
                                mshoppingListItemsView.resetNoItemsView();
                            }
                            mshoppingListItemsView.showShoppingListItems(shoppingListItems);
                            updateActiveListCount(String.valueOf(shoppingListItems.size()));
                            mshoppingListItemsView.hideProgressAnimation();
                        } else {
                            onError(new Throwable("Null Response"));
                        }
                    }
                }));
    }

    @Override
    public void setAllItemsStatusToDelete() {
        // Marks all items for deletion. On true it leaves edit mode and refreshes, by sync when
        // logged in and from the database otherwise. On false it only reloads the database and
        // edit mode stays as it was. Errors are ignored.
        mCompositeSubscription.add(mShoppingListModel.setAllItemsStatusToDelete()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean setToDelete) {
                        if (setToDelete) {
                            resetEditMode();
                            if (LocalDb.isLoggedIn()) {
                                synchroniseActiveShoppingList();
                            } else {
                                getShoppingListItemsFromDB();
                            }
                        } else {
                            getShoppingListItemsFromDB();
                        }
                    }
                }));
    }

    @Override
    public void checkToEnableOrDisableDeleteButton() {
        // The delete button is enabled exactly when the model reports a checked item. An error
        // leaves the button in its current state.
        mCompositeSubscription.add(mShoppingListModel.checkDeleteItem()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean isItemChecked) {
                        if (isItemChecked) {
                            mshoppingListItemsView.enableDeleteButton();
                        } else {
                            mshoppingListItemsView.disableDeleteButton();
                        }
                    }
                }));
    }

    @Override
    public void syncOrShowItems() {
        // The service is synced only when the model asks for it and the user is logged in; in
        // every other case the items come from the database. An error is only logged, and no view
        // state changes.
        mCompositeSubscription.add(mShoppingListModel.checkToCallSynchService()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "on errror checkToCallSynchService--" + e);
                    }

                    @Override
                    public void onNext(Boolean isSync) {
                        if (isSync) {
                            if (LocalDb.isLoggedIn()) {
                                synchroniseActiveShoppingList();
                            } else {
                                getShoppingListItemsFromDB();
                            }
                        } else {
                            getShoppingListItemsFromDB();
                        }
                    }
                }));
    }

    @Override
    public void updateDeleteItem(final String itemId, String isSelected) {
        // After every emission, whatever its value, the delete button state is checked again, so
        // the button follows each selection change.
        mCompositeSubscription.add(mShoppingListModel.updateDeleteItem(itemId, isSelected)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean isStatusUpdated) {
                        checkToEnableOrDisableDeleteButton();
                    }
                }));
    }

    @Override
    public void updateSelectedItemStatusToDelete() {
        // Once selected items are marked for deletion, the list is reloaded from the database
        // whatever the returned flag; no sync is started here.
        mCompositeSubscription.add(mShoppingListModel.updateSelectedItemStatusToDelete()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "error---" + e);
                    }

                    @Override
                    public void onNext(Boolean isItemPresentForDeletion) {
                        getShoppingListItemsFromDB();
                    }
                }));
    }

    @Override
    public void updateSingleItemStatusToDelete(ShoppingListItem item) {
        // On true the normal sync-or-database decision runs, so the deletion can reach the
        // service. On false it calls this observer's onError, which only logs.
        mCompositeSubscription.add(mShoppingListModel.updateSingleItemStatusToDelete(item)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "update to delete failed---" + e);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        if (success) {
                            syncOrShowItems();
                        } else {
                            onError(new Throwable("error"));
                        }
                    }
                }));
    }

    @Override
    public void saveItems() {
        // Replaces the snapshot with each list the model emits, for resetItems to restore later.
        // On error the earlier snapshot is kept.
        mCompositeSubscription.add(mShoppingListModel.getAllItemsFromDatabase()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ShoppingListItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<ShoppingListItem> shoppingListItems) {
                        items = shoppingListItems;
                    }
                }));
    }

    @Override
    public void resetItems() {
        // Re-adds the saved snapshot to the active list, then reloads from the database whatever
        // the returned flag.
        mCompositeSubscription.add(mShoppingListModel.addMultipleItemsToActiveShoppingList(items)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "error---" + e);
                    }

                    @Override
                    public void onNext(Boolean itemsAdded) {
                        getShoppingListItemsFromDB();
                    }
                }));
    }

    @Override
    public void updateAllDeleteItemToFalse() {
        // Clears every item's delete selection through the model and only logs the result.
        mCompositeSubscription.add(mShoppingListModel.updateAllDeleteItemToFalse()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "update error---" + e);
                    }

                    @Override
                    public void onNext(Boolean isUpdated) {
                        Log.e(TAG, "updated---" + isUpdated);
                    }
                }));
    }

    @Override
    public void updateDisplayOrder(List<ShoppingListItem> shoppingListItems) {
        // Orders step by 20 from 20, so three items get "20", "40" and "60". The gaps leave room
        // between neighbours. Each item gets its own subscription on its own thread, so the
        // updates can finish in any order.
        int displayOrSeq = 20;
        for (ShoppingListItem shoppingListItem : shoppingListItems) {
            final String displayOrder = String.valueOf(displayOrSeq);
            // False only when itemStatus equals "+1" (any case); a null status gives true, because
            // equalsIgnoreCase returns false for null.
            boolean isNextActiveState = !"+1".equalsIgnoreCase(shoppingListItem.itemStatus);
            mCompositeSubscription.add(mShoppingListModel.updateDisplayOrder(shoppingListItem._id, displayOrder, isNextActiveState)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "display order update failed---" + e);
                        }

                        @Override
                        public void onNext(Boolean isOrderUpdated) {
                            Log.e(TAG, "display order update success---" + isOrderUpdated);
                        }
                    }));
            displayOrSeq = displayOrSeq + 20;
        }
    }

    @Override
    public void updateActiveListCount(String count) {
        // A false result goes to this observer's onError, so both failure kinds are handled only
        // by logging.
        mCompositeSubscription.add(mShoppingListModel.updateActiveListCount(count)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "error while updating count---" + e);
                    }

                    @Override
                    public void onNext(Boolean isUpdated) {
                        if (isUpdated) {
                            Log.e(TAG, "success updating count");
                        } else {
                            onError(new Throwable("error"));
                        }
                    }
                }));
    }

    @Override
    public void setEditMode() {
        // The flag is set before the view switches layout, and resetEditMode keeps the same order.
        mshoppingListItemsView.setIsEditMode(true);
        mshoppingListItemsView.setEditModeView();
    }

    @Override
    public void resetEditMode() {
        mshoppingListItemsView.setIsEditMode(false);
        mshoppingListItemsView.resetEditModeView();
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops the callbacks of pending model calls, so no view method runs after
        // destruction; the composite then cannot take new work.
        mCompositeSubscription.unsubscribe();
    }
}
