/*
 * Turns a scanned barcode into an entry on the active shopping list. It first looks the barcode up
 * in the local database. If that lookup fails or finds nothing, it asks the service instead; a
 * service result is built into a scanned item, added to the list and stored in the database. Every
 * add attempt is reported to Flurry, and the view is told only when an add succeeds.
 */
package com.ixvito.mobile.android.feature.shoppinglist.presenter;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.feature.shoppinglist.service.upcshopping.UpcItem;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingBarcodeView;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;

import java.util.HashMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ShoppingBarcodePresenterImpl implements ShoppingBarcodePresenter {

    private ShoppingListModel mShoppingListModel;
    private ShoppingBarcodeView mView;

    /**
     * Holds the two lookup subscriptions; the add subscription in addItemToShoppingList is not
     * added to it.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public ShoppingBarcodePresenterImpl(ShoppingListModel mShoppingListModel) {
        this.mShoppingListModel = mShoppingListModel;
    }

    @Override
    public void attachView(ShoppingBarcodeView barcodeFragment) {
        this.mView = barcodeFragment;
    }

    @Override
    public void attachView(ShoppingListItemsFragment phone) {
        // Both overloads fill the same field. This one compiles only because the fragment type is
        // a ShoppingBarcodeView.
        this.mView = phone;
    }

    @Override
    public void getUpcItem(final String barcode) {
        mCompositeSubscription.add(mShoppingListModel
                .getUpcItemFromDB(barcode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShoppingListItem>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed local lookup goes on to the service, the same as a null result
                        // in onNext.
                        getUpcItemFromService(barcode);
                    }

                    @Override
                    public void onNext(ShoppingListItem item) {
                        if (item == null) {
                            getUpcItemFromService(barcode);
                        } else {
                            addItemToShoppingList(item);
                        }
                    }
                }));
    }

    private void getUpcItemFromService(final String barcode) {
        mCompositeSubscription.add(mShoppingListModel
                .getUpcItemFromService(barcode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpcItem>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any service failure is shown as an invalid barcode.
                        mView.showInvalidBarcodeAlert();
                    }

                    @Override
                    public void onNext(UpcItem upcItemVO) {
                        // The item takes the service description as its text, is flagged as
                        // scanned, keeps the barcode as its UPC and carries the status "+1".
                        ShoppingListItem item = new ShoppingListItem.Builder()
                                .setItemText(upcItemVO.description)
                                .setScanner(true)
                                .setProductUpc(barcode)
                                .setItemStatus("+1")
                                .build();

                        addItemToShoppingList(item);
                        // The product is stored only after the add has started, and the result of
                        // storing it is not observed.
                        mShoppingListModel.addProductToDB(upcItemVO, barcode);
                    }
                }));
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
                        // Only success notifies the view, and only if one is attached. False
                        // results and errors are both logged as failures.
                        if (aBoolean) {
                            updateFlurry(true);
                            if (mView != null) {
                                mView.onItemAdded();
                            }
                        } else {
                            updateFlurry(false);
                        }
                    }
                });
        // Fired right after subscribing, before the result is known, so it counts attempts rather
        // than successes.
        FlurryAgent.onEvent("Add Special to List");
    }

    /**
     * Logs one "Add to Shopping List" event whose Status parameter is Success or Failure.
     */
    private void updateFlurry(boolean status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Module", "ShoppingList");
        map.put("Action", "ShoppingList");
        map.put("Status", status ? "Success" : "Failure");
        FlurryAgent.logEvent("Add to Shopping List", map);
    }
}
