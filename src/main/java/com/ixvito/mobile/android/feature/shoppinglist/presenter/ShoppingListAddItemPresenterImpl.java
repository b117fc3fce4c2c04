/*
 * Drives the add-item screen. It sets up the entry field and product list, runs a product search
 * as the user types, and adds a typed item to the active shopping list. A search runs only for
 * queries of three or more characters and only once LocalDb.isAutoDBCreated() is true. Its results
 * switch the view between the product list and a no-items message. A successful add closes the
 * search screen, and every add attempt is reported to Flurry.
 */
package com.ixvito.mobile.android.feature.shoppinglist.presenter;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListAddItemView;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ShoppingListAddItemPresenterImpl implements ShoppingListAddItemPresenter {

    private ShoppingListModel mShoppingListModel;
    private ShoppingListAddItemView mView;

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();


    public ShoppingListAddItemPresenterImpl(ShoppingListModel mShoppingListModel) {
        this.mShoppingListModel = mShoppingListModel;
    }

    @Override
    public void attachView(ShoppingListAddItemView shoppingListAddItemFragment) {
        this.mView = shoppingListAddItemFragment;
    }

    @Override
    public void onFirstLoad() {
        mView.initAddItem();
        mView.initProductList();
    }

    @Override
    public void onTextChanged(final String queryString, CharSequence charSequence) {
        // Nothing happens for a null query, or while isAutoDBCreated returns false.
        if (queryString != null && LocalDb.isAutoDBCreated()) {
            if (queryString.length() > 2) {
                mView.showProgressLayout();
                // The query is split on single spaces into search terms; for example, "milk br"
                // becomes ["milk", "br"]. This subscription is not kept in mCompositeSubscription.
                mShoppingListModel
                        .getSearchResults(queryString.split(" "))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ArrayList<String>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                mView.hideProgressLayout();
                                mView.showNoItemsMessage();
                                mView.hideProductList();
                            }

                            @Override
                            public void onNext(ArrayList<String> items) {
                                mView.hideProgressLayout();
                                // A null or empty result is shown the same way as an error: the
                                // no-items message, with the product list hidden.
                                if (items == null || items.size() == 0) {
                                    mView.showNoItemsMessage();
                                    mView.hideProductList();
                                } else {
                                    mView.hideNoItemsMessage();
                                    mView.showProductList();
                                    mView.setListViewAdapter(items);
                                }
                            }
                        });
            } else if (queryString.length() < 3 || charSequence.toString().endsWith(" ")) {
                // Reached only for queries of at most two characters, such as "mi". No search
                // runs; only setPreviousQueryParam is called.
                mShoppingListModel.setPreviousQueryParam();
            }
        }
    }

    @Override
    public void addItemToShoppingList(String item) {
        // A typed item carries only its text and the status "+1"; a scanned item also carries a
        // UPC and the scanner flag.
        final ShoppingListItem shoppingListItem = new ShoppingListItem.Builder()
                .setItemText(item)
                .setItemStatus("+1")
                .build();

        // This calls the private overload that takes a ShoppingListItem, not this method again.
        addItemToShoppingList(shoppingListItem);
    }

    private void addItemToShoppingList(final ShoppingListItem shoppingListItem) {
        mShoppingListModel
                .addSingleItemToActiveShoppingList(shoppingListItem)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        updateFlurry(false);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Only success closes the search screen. False results and errors are both
                        // logged as failures.
                        if (aBoolean) {
                            updateFlurry(true);
                            if (mView != null) {
                                mView.closeSearchScreen();
                            }
                        } else {
                            updateFlurry(false);
                        }
                    }
                });
        // Logged right after subscribing, so it counts every attempt, whatever the outcome.
        FlurryAgent.onEvent("Add Special to List");
    }

    /**
     * Uses the same event name and parameters as the barcode presenter, so typed and scanned adds
     * are reported together.
     */
    private void updateFlurry(boolean status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Module", "ShoppingList");
        map.put("Action", "ShoppingList");
        map.put("Status", status ? "Success" : "Failure");
        FlurryAgent.logEvent("Add to Shopping List", map);
    }
}
