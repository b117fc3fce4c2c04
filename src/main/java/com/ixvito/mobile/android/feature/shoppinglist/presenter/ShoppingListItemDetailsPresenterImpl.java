/*
 * Shows one shopping list item on a details view and edits its quantity. onFirstLoad keeps the
 * item, fills the view from the item's own fields, and, when both date fields are valid, starts a
 * background lookup. That lookup fetches a coupon or a weekly ad item, and a failed or empty
 * coupon lookup retries the same id as a weekly ad item. Every call runs on a new thread and
 * reports back on the main thread. Each subscription goes into one CompositeSubscription, which
 * onDestroy cancels. attachView must come before onFirstLoad, and onFirstLoad before
 * updateQuantity, since the later calls dereference the fields the earlier ones set.
 */
package com.ixvito.mobile.android.feature.shoppinglist.presenter;

import android.util.Log;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListItemDetailsModel;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemDetailsView;
import com.ixvito.mobile.android.feature.weeklyad.model.WeeklyAdModel;
import com.ixvito.mobile.android.feature.weeklyad.service.WeeklyAdItemResponse;
import com.ixvito.mobile.android.utils.Utils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ShoppingListItemDetailsPresenterImpl implements ShoppingListItemDetailsPresenter {

    private static final String TAG = "ShoppingListItemDetails";

    /**
     * Holds the quantity, coupon and weekly ad subscriptions so that onDestroy can cancel them all
     * at once.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    private ShoppingListItemDetailsView mShoppingListItemDetailsView;

    private ShoppingListItemDetailsModel mShoppingListItemDetailsModel;

    private WeeklyAdModel mWeeklyAdModel;

    private CouponsModel mCouponsModel;

    /**
     * Set by onFirstLoad and read later by updateQuantity and the coupon callback, whose
     * description and sale price checks use it.
     */
    private ShoppingListItem mShoppingListItem;

    public ShoppingListItemDetailsPresenterImpl(ShoppingListItemDetailsModel shoppingListItemDetailsModel,
            WeeklyAdModel weeklyAdModel, CouponsModel couponsModel) {
        this.mShoppingListItemDetailsModel = shoppingListItemDetailsModel;
        this.mWeeklyAdModel = weeklyAdModel;
        this.mCouponsModel = couponsModel;
    }

    @Override
    public void attachView(ShoppingListItemDetailsView shoppingListItemDetailsView) {
        this.mShoppingListItemDetailsView = shoppingListItemDetailsView;
    }

    @Override
    public void onFirstLoad(ShoppingListItem item) {
        mShoppingListItem = item;

        // The view's touch listeners are set up before any content is filled in.
        mShoppingListItemDetailsView.initTouchListeners();

        setLayout(item);
        setQuantity(item);
        setData(item);
    }

    @Override
    public void updateQuantity(String quantity) {
        // The product counts as resurrected whenever itemStatus is anything other than "+1",
        // ignoring case. A null status therefore also gives true, because equalsIgnoreCase(null)
        // returns false.
        boolean isResurrectedProduct = !"+1".equalsIgnoreCase(mShoppingListItem.itemStatus);
        mCompositeSubscription.add(mShoppingListItemDetailsModel
                .updateQuantity(mShoppingListItem._id, quantity, isResurrectedProduct)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is only logged, so the view keeps showing the old
                        // quantity.
                        Log.e(TAG, "Error while updating quantity");
                    }

                    @Override
                    public void onNext(Boolean update) {
                        // The view's quantity changes only when the model reports true. The result
                        // is logged either way.
                        if(update){
                            mShoppingListItemDetailsView.setQuantity(quantity);
                        }
                        Log.e(TAG, "quantity updated---" + update);

                    }
                })
        );
    }

    @Override
    public void onDestroy() {
        // After this, RxJava unsubscribes any subscription added to the composite straight away,
        // so the presenter cannot be reused.
        mCompositeSubscription.unsubscribe();
    }

    private void setLayout(ShoppingListItem item){
        // Only items with a valid start date and create date look up extra data. If both dates are
        // valid but neither productCode nor attributeId is usable, no layout call is made at all.
        if(isValid(item.startDate) && isValid(item.itemCreateDate)){

            if(isValid(item.productCode) && !"0".equalsIgnoreCase(item.productCode)){
                // item is a basic coupon
               mShoppingListItemDetailsView.setCouponItemView();
               // The coupon is fetched by attributeId, not productCode. That is the same id the
               // weekly ad branch uses, which lets the coupon fallback reuse it.
               getCouponDetails(item.attributeId);
            }else if(isValid(item.attributeId) && !"0".equalsIgnoreCase(item.attributeId)){
                // item is weekly ad item
                getWeeklyAdData(item.attributeId);
            }
        }else {
            // item is regular shopping list
            mShoppingListItemDetailsView.setItemView();
        }
    }

    private void setData(ShoppingListItem item){
        // When onFirstLoad runs on the main thread, coupon or weekly ad results are delivered only
        // after this method has filled the view. Their image and price then replace the ones set
        // here.
        if(isValid(item.imgUrl)){
            mShoppingListItemDetailsView.setImage(item.imgUrl);
        }

        if(item.quantity == null ||
                "null".equalsIgnoreCase(item.quantity) ||
                "".equalsIgnoreCase(item.quantity)){

            mShoppingListItemDetailsView.setQuantity("1");
        }else {
            mShoppingListItemDetailsView.setQuantity(item.quantity);
        }
        mShoppingListItemDetailsView.setItemName(item.itemText);
        if(isValid(item.salePrice)){
            mShoppingListItemDetailsView.setPrice(item.salePrice);
        }
        if(isValid(item.description)){
            // The item text is prefixed on its own line, so the description never omits the name.
            mShoppingListItemDetailsView.setDescription(item.itemText + "\n" + item.description);
        }else {
            mShoppingListItemDetailsView.setDescription(item.itemText);
        }
        if(isValid(item.startDate) && isValid(item.itemCreateDate)){
            // Both dates are parsed with the UTC pattern and shown as MM/dd/yy. The create date is
            // used as the end of the range.
            String validity = String.format("Valid %s - %s",
                    Utils.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", "MM/dd/yy"),
                    Utils.formatDate(item.itemCreateDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", "MM/dd/yy"));

            mShoppingListItemDetailsView.setValidity(validity);
        }
    }

    private void setQuantity(ShoppingListItem item){
        if(item.quantity == null ||
                "null".equalsIgnoreCase(item.quantity) ||
                "".equalsIgnoreCase(item.quantity)){

            mShoppingListItemDetailsView.setQuantity("1");
        }else {
            mShoppingListItemDetailsView.setQuantity(item.quantity);
        }

    }

    private void getCouponDetails(final String coupId){
        mCompositeSubscription.add(mCouponsModel
        .getCouponById(coupId)
        .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Coupon>() {
            @Override
            public void onCompleted() {

            }

            // Coupon errors are logged, and the same id is tried as a weekly ad item.
            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Error while getting coupon data", e);
                getWeeklyAdData(coupId);
            }

            @Override
            public void onNext(Coupon coupon) {
                if(coupon != null){
                    setCouponData(coupon);
                }else {
                    // A null coupon is treated like a failed lookup, and the same id is retried as
                    // a weekly ad item.
                    getWeeklyAdData(coupId);
                }
            }
        }));
    }

    private void setCouponData(Coupon coupon){
        if(isValid(coupon.logoUrl)){
            mShoppingListItemDetailsView.setImage(coupon.logoUrl);
        }
        // Unlike setData, this shows the bare description without the item text in front.
        if(isValid(mShoppingListItem.description)){
            mShoppingListItemDetailsView.setDescription(mShoppingListItem.description);
        }

        // The coupon price is used only when the item has no usable sale price of its own.
        if(!isValid(mShoppingListItem.salePrice)){
            String salePrice = coupon.savingsValueStatement + " " + coupon.purchaseDescription;
            // Missing parts concatenate as the text "null", which is then stripped. For example,
            // "$1 off" plus a null purchaseDescription becomes "$1 off null" and then "$1 off ".
            mShoppingListItemDetailsView.setPrice(salePrice.replace("null", ""));
        }
    }

    private void getWeeklyAdData(String id){
        mCompositeSubscription.add(mWeeklyAdModel
                .getWeeklyAdItemDetailsFromService(id, mShoppingListItemDetailsView.getWeeklyAdAccessToken())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WeeklyAdItemResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "error while getting Ad data");
                    }

                    @Override
                    public void onNext(WeeklyAdItemResponse weeklyAdItemResponse) {
                        if (weeklyAdItemResponse != null) {
                        setWeeklyAdData(weeklyAdItemResponse);
                        }else {
                            // A null response goes through the same error handler, so it is only
                            // logged.
                            onError(new Throwable("null response"));
                        }
                    }
                }));
    }

    private void setWeeklyAdData(WeeklyAdItemResponse response){

        if(isValid(response.imageUrl)){
            mShoppingListItemDetailsView.setImage(response.imageUrl);
        }
        if(!isValid(mShoppingListItem.salePrice)){
            // For example, prePriceText "2 for", priceText "5" and a null postPriceText give "2
            // for $5 null", shown as "2 for $5 ".
            String salePrice = response.prePriceText + " $" + response.priceText + " " + response.postPriceText;
            mShoppingListItemDetailsView.setPrice(salePrice.replace("null", ""));
        }
    }

    /**
     * Rejects null, the empty string, "null" and "NA", ignoring case, so "na" is invalid. A string
     * of spaces still counts as valid.
     */
    private boolean isValid(String field){
        return (field != null && !"".equalsIgnoreCase(field) &&
                !"null".equalsIgnoreCase(field) &&
                !"NA".equalsIgnoreCase(field));
    }
}
