/*
 * Runs the all-lists screen. It reads the sign-in state from LocalDb, picks the signed-in or
 * signed-out layout, and loads either the lists or an item count through AllListsModel. Each model
 * call subscribes on a new thread, delivers its results on the main thread, and is kept in one
 * CompositeSubscription that onDestroy unsubscribes. Lists marked for deletion build up in
 * tempDeleteLists between addToDeleteList and deleteLists, and renameLists passes on to
 * deleteLists when that queue is not empty. Creating a list leads to activating it, and deleting
 * the active list leads to activating the first list that remains. attachView must be called
 * before any other method, because the view is used without null checks.
 */
package com.ixvito.mobile.android.feature.shoppinglist.presenter;

import android.util.Log;

import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.shoppinglist.model.AllListsModel;
import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.ShoppingList;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.feature.shoppinglist.view.AllListsView;
import com.ixvito.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AllListsPresenterImpl implements AllListsPresenter {

    private static final String TAG = "AllShoppingLists";
    /**
     * All these keys except KEY_GET_SHOPPING_LISTS are passed to showErrorPopup to tell the view
     * which operation failed.
     */
    public static final String KEY_ACTIVATING = "activatingShoppingList";
    /**
     * This is used only as an AppPreferences key. It is set to true when the last service fetch
     * failed and to false when the fetch returned lists.
     */
    public static final String KEY_GET_SHOPPING_LISTS = "getShoppingLists";
    public static final String KEY_DELETING = "deletingShoppingList";
    public static final String KEY_RENAMING = "renamingShoppingList";
    public static final String KEY_CREATING = "creatingShoppingList";
    public static final String KEY_EMPTY_NAME = "emptyShoppingListName";

    /**
     * Holds the model subscriptions so that onDestroy can cancel them together. Once this
     * CompositeSubscription has been unsubscribed, any subscription added to it later is cancelled
     * at once.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private AllListsModel mAllListsModel;
    private AllListsView mAllListsView;
    private AppPreferences mAppPreferences;

    /**
     * Lists queued by addToDeleteList. Duplicates are not filtered. The queue is cleared in the
     * onCompleted handler of deleteLists, and in the one of renameLists after a failed rename.
     */
    private List<ShoppingList> tempDeleteLists = new ArrayList<>();

    /**
     * Sign-in state captured at first load. onResume compares it with LocalDb to notice a sign-in
     * made while the screen was away. After first load it only ever changes from false to true.
     */
    private boolean isLoggedIn;

    public AllListsPresenterImpl(AllListsModel allListsModel, AppPreferences mAppPreferences) {
        this.mAllListsModel = allListsModel;
        this.mAppPreferences = mAppPreferences;
    }

    @Override
    public void attachView(AllListsView allListsView) {
        this.mAllListsView = allListsView;
    }

    @Override
    public void onFirstLoad() {
        // Sets the header, records the sign-in state, then builds the matching layout.
        mAllListsView.setHeaderLayout();

        isLoggedIn = LocalDb.isLoggedIn();
        setLayout();
    }

    /**
     * When signed in, this sets the sign-in layout, its listeners and the recycler view, turns
     * edit mode off, then shows the lists from the database. When signed out, it sets the sign-out
     * layout and listeners, resets that layout's edit mode and shows only the item count. It reads
     * LocalDb itself rather than the isLoggedIn field.
     */
    private void setLayout() {
        if (LocalDb.isLoggedIn()) {
            mAllListsView.setSignInLayout();
            mAllListsView.initSignInTouchListeners();
            mAllListsView.initRecyclerView();
            resetEditMode();
            getShoppingListsFromDB();
        } else {
            mAllListsView.setSignOutLayout();
            mAllListsView.initSignOutTouchListeners();
            mAllListsView.resetSignOutEditMode();
            getItemsCount();
        }
    }

    @Override
    public void onResume() {
        // Acts only when the screen was first shown signed out and LocalDb now reports a sign-in.
        // It switches to the signed-in layout, which shows the database lists, and then also
        // fetches the lists from the service.
        if (!isLoggedIn) {
            if (LocalDb.isLoggedIn()) {
                isLoggedIn = true;
                setLayout();
                getShoppingListsFromService();
            }
        }
    }

    @Override
    public void setEditMode() {
        mAllListsView.setIsEditMode(true);
        mAllListsView.setSignInEditMode();
    }

    @Override
    public void resetEditMode() {
        // Clears the edit flag and the sign-in edit layout together; setEditMode sets both.
        mAllListsView.setIsEditMode(false);
        mAllListsView.resetSignInEditMode();
    }

    @Override
    public void getItemsCount() {
        // For the signed-out layout, this shows how many items the database returns; for example,
        // 4 items give setCount(4). Errors are only logged, so the displayed count stays as it
        // was.
        mCompositeSubscription.add(mAllListsModel
                .getShoppingListItemsFromDatabase()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ShoppingListItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "error getting count");
                    }

                    @Override
                    public void onNext(List<ShoppingListItem> shoppingListItems) {
                        mAllListsView.setCount(shoppingListItems.size());
                    }
                }));
    }

    @Override
    public void getShoppingListsFromDB() {
        // Shows whatever lists the database holds. Delete and rename also use this as their final
        // refresh. Errors are only logged and leave the display unchanged.
        mCompositeSubscription.add(mAllListsModel
                .getShoppingListsFromDatabase()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ShoppingList>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "error while getting shopping lists--" + e);
                    }

                    @Override
                    public void onNext(List<ShoppingList> shoppingLists) {
                        mAllListsView.showShoppingLists(shoppingLists);
                    }
                }));
    }

    @Override
    public void getShoppingListsFromService() {
        // Progress is shown before the request, and both the success path and the error path hide
        // it.
        mAllListsView.showLoadingProgress();
        mCompositeSubscription.add(mAllListsModel
                .getAllShoppingListsFromService()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ShoppingList>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "error while getting shopping lists---" + e);
                        mAllListsView.hideProgressAnimation();
                        mAppPreferences.putBoolean(KEY_GET_SHOPPING_LISTS, true);
                    }

                    @Override
                    public void onNext(List<ShoppingList> shoppingLists) {
                        // A null list is sent to onError, so it hides progress and sets the
                        // failure flag just like a failed request.
                        if (shoppingLists != null) {
                            mAllListsView.hideProgressAnimation();
                            mAllListsView.showShoppingLists(shoppingLists);
                            // The active list's data is stored in LocalDb before the view is asked
                            // to synchronise.
                            setActiveListData(shoppingLists);
                            mAllListsView.synchronizeList();
                            mAppPreferences.putBoolean(KEY_GET_SHOPPING_LISTS, false);
                        } else {
                            onError(new Throwable("null response"));
                        }
                    }
                }));
    }

    /**
     * Matches the status "ACTIVE" ignoring case. If several lists match, LocalDb keeps the values
     * of the last one; if none match, LocalDb keeps its earlier active list. Every list is logged,
     * whatever its status.
     */
    private void setActiveListData(List<ShoppingList> shoppingLists) {
        for (ShoppingList list : shoppingLists) {
            if ("ACTIVE".equalsIgnoreCase(list.status)) {
                LocalDb.setActiveListId(list.listId);
                LocalDb.setActiveShoppingList(list.description);
                LocalDb.setTotalItemsInList(list.totalItemsInList);
            }
            Log.e(TAG, "------List------\n" +
                    "ListId---" + list.listId + "\n" +
                    "Name---" + list.description + "\n" +
                    "Total Items---" + list.totalItemsInList + "\n" +
                    "Status---" + list.status + "\n");
        }
    }

    @Override
    public void activateList(ShoppingList shoppingList) {
        // Used for a list the user picks, for a newly created list, and for the list that replaces
        // a deleted active one. A true result synchronises and leaves the screen through
        // backPressed; false or an error shows the activating popup.
        mAllListsView.showActivatingProgress();

        mCompositeSubscription.add(mAllListsModel
                .activateShoppingList(shoppingList)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAllListsView.hideProgressAnimation();
                        mAllListsView.showErrorPopup(KEY_ACTIVATING);
                        Log.e(TAG, "error while activating---" + e);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        mAllListsView.hideProgressAnimation();
                        if (aBoolean) {
                            mAllListsView.synchronizeList();
                            mAllListsView.backPressed();
                        } else {
                            mAllListsView.showErrorPopup(KEY_ACTIVATING);
                        }
                    }
                }));
    }

    @Override
    public void createList(String listName) {
        mAllListsView.showAddingProgress();

        // The request parameters come from getRequestParametersForNewList. On success the new list
        // goes straight to activateList, which shows its own progress and handles the outcome.
        mCompositeSubscription.add(mAllListsModel
                .addNewList(listName, getRequestParametersForNewList(listName))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShoppingList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAllListsView.hideProgressAnimation();
                        mAllListsView.showErrorPopup(KEY_CREATING);
                        Log.e(TAG, "error in creating new list---" + e);
                    }

                    @Override
                    public void onNext(ShoppingList shoppingList) {
                        // A null result is treated the same as a failed request.
                        if (shoppingList != null) {
                            activateList(shoppingList);
                        } else {
                            onError(new Throwable("error"));
                        }
                    }
                }));
    }

    @Override
    public void addToDeleteList(ShoppingList shoppingList) {
        // Only queues the list. Nothing is deleted until deleteLists runs, either directly or
        // after a successful rename.
        tempDeleteLists.add(shoppingList);
    }

    @Override
    public void deleteLists() {
        mAllListsView.showDeletingProgress();

        // Sends the whole queue in one model call. Every false result it emits marks the batch as
        // failed.
        mCompositeSubscription.add(mAllListsModel
                .deleteMultipleLists(tempDeleteLists)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {

                    // Set when a false result arrives. Calling onError from onNext does not end
                    // the stream, so onCompleted can still run and must then skip the follow-up
                    // work.
                    private boolean mFailed;

                    @Override
                    public void onCompleted() {
                        if (mFailed) {
                            tempDeleteLists.clear();
                            return;
                        }
                        // Checked before the queue is cleared, because isActiveListDeleted reads
                        // tempDeleteLists; clearing first would always give false.
                        if (isActiveListDeleted()) {
                            /*after deleting the active list, activate the next one*/
                            activateNextList();
                        }
                        tempDeleteLists.clear();
                        // Reloads the lists after a successful delete. activateNextList runs
                        // asynchronously, so this reload does not wait for it.
                        getShoppingListsFromDB();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "error deleting list---" + e);

                        mAllListsView.hideProgressAnimation();
                        mAllListsView.showErrorPopup(KEY_DELETING);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // Each true result hides the progress; the follow-up work waits for
                            // onCompleted.
                            mAllListsView.hideProgressAnimation();
                            Log.e(TAG, "success deleting list");
                        } else {
                            mFailed = true;
                            onError(new Throwable("error"));
                        }
                    }
                }));
    }

    @Override
    public void renameLists(List<ShoppingList> newList) {
        mAllListsView.showRenamingProgress();

        // Sends the edited lists together with the banner name supplied by the view.
        mCompositeSubscription.add(mAllListsModel
                .renameAllLists(newList, mAllListsView.getBannerName())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    // Same pattern as in deleteLists: it lets onCompleted tell apart a stream in
                    // which a false result was turned into onError.
                    private boolean mFailed;

                    @Override
                    public void onCompleted() {
                        Log.e(TAG, "OnCompleted renaming---");
                        if (mFailed) {
                            // A failed rename also drops any queued deletions, so nothing is
                            // deleted after it.
                            tempDeleteLists.clear();
                            return;
                        }
                        // When lists were marked for deletion in the same edit, the deletion
                        // starts only after the renames have completed. Otherwise the lists are
                        // reloaded from the database.
                        if (tempDeleteLists.size() > 0) {
                            deleteLists();
                        } else {
                            getShoppingListsFromDB();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAllListsView.hideProgressAnimation();
                        mAllListsView.showErrorPopup(KEY_RENAMING);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        Log.e(TAG, "on next renaming---");
                        // The view refreshes the names on every result, before success or failure
                        // is known.
                        mAllListsView.refreshListName();
                        if (aBoolean) {
                            Log.e(TAG, "Success while renaming list---");
                            mAllListsView.hideProgressAnimation();
                        } else {
                            mFailed = true;
                            onError(new Throwable("error"));
                        }
                    }
                }));
    }

    @Override
    public void isEditedNamesValid(List<ShoppingList> tempList) {
        boolean isValidName = true;
        // A null editedName passes, and only an empty string fails. For edited names [null,
        // "Weekly", ""], the third entry blocks the whole batch: renameLists is not called, and
        // only the empty-name popup is shown.
        for (ShoppingList item : tempList) {
            if (item.editedName != null && item.editedName.length() == 0) {
                isValidName = false;
            }
        }
        if (!isValidName) {
            mAllListsView.showErrorPopup(KEY_EMPTY_NAME);
        } else {
            renameLists(tempList);
        }
    }

    /**
     * Builds the request parameters for a new list; the LinkedHashMap keeps them in insertion
     * order. The username is the card number unless that is empty, "NA" or "null" (ignoring case);
     * in that case the account user name is used, so a card number of "NA" sends the user name.
     * The list starts as an empty ShoppingList XML element, with isNewList set to "true".
     */
    private Map<String, String> getRequestParametersForNewList(String listName) {
        Map<String, String> requestParameters = new LinkedHashMap<>();
        if (!"".equalsIgnoreCase(LocalDb.getCardNumber()) && !"NA".equalsIgnoreCase(LocalDb.getCardNumber()) && !"null".equalsIgnoreCase(LocalDb.getCardNumber())) {
            requestParameters.put("username", LocalDb.getCardNumber());
        } else {
            requestParameters.put("username", LocalDb.getUserName());
        }
        requestParameters.put("password", LocalDb.getPassword());
        requestParameters.put("banner", LocalDb.getBannerId());
        requestParameters.put("customerAccountId", LocalDb.getCustomerAccountId());
        requestParameters.put("isNewList", String.valueOf(true));
        requestParameters.put("listOfItems", "<ShoppingList></ShoppingList>");
        requestParameters.put("listName", listName);

        return requestParameters;
    }

    @Override
    public void onDestroy() {
        // Cancels every pending request, so no callback from them reaches the view afterwards.
        mCompositeSubscription.unsubscribe();
    }

    /**
     * True when any queued list has the status "active" (ignoring case), so it must be called
     * while the queue still holds the deleted lists.
     */
    private boolean isActiveListDeleted() {
        boolean isActiveListDeleted = false;
        for (ShoppingList shoppingList : tempDeleteLists) {
            if ("active".equalsIgnoreCase(shoppingList.status)) {
                isActiveListDeleted = true;
            }
        }
        return isActiveListDeleted;
    }

    /**
     * Reads the lists now in the database and activates the first one. An empty result ends
     * quietly, with nothing to activate. A null list or a null first entry shows the activating
     * error popup.
     */
    private void activateNextList() {
        mCompositeSubscription.add(mAllListsModel
                .getShoppingListsFromDatabase()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ShoppingList>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Error while activating after deleting active list");
                        mAllListsView.showErrorPopup(KEY_ACTIVATING);
                    }

                    @Override
                    public void onNext(List<ShoppingList> shoppingLists) {
                        if (shoppingLists != null && shoppingLists.isEmpty()) {
                            return;
                        }
                        if (shoppingLists != null && shoppingLists.get(0) != null) {
                            activateList(shoppingLists.get(0));
                        } else {
                            onError(new Throwable("error"));
                        }
                    }
                }));
    }
}
