/*
 * Runs the coupon sort and filter screen. onFirstLoad shows sort options taken synchronously from
 * the model and filter categories that arrive from an asynchronous fetch, and keeps both lists.
 * Each selection changes those kept lists in place and hands them back to the view. The first
 * filter item acts as the "Show all categories" entry, switched off when a category is picked and
 * back on when none remain. onSaveClick passes the chosen sort value and the current filter list
 * to the model.
 */
package com.ixvito.mobile.android.feature.coupons.presenter;

import com.ixvito.mobile.android.feature.coupons.model.CouponsFilterItem;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.model.CouponsSortItem;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFilterView;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CouponsFilterPresenterImpl implements CouponsFilterPresenter {

    private CouponsFilterView mView;

    private CouponsModel mCouponsModel;

    private List<CouponsFilterItem> mCouponsFilterItems;
    private List<CouponsSortItem> mCouponsSortItems;

    /**
     * Value of the chosen sort item. It stays null until the user picks one; then no sort item is
     * marked and null is what gets saved.
     */
    private String mSortOption;

    public CouponsFilterPresenterImpl(CouponsModel couponsModel) {
        mCouponsModel = couponsModel;
    }

    @Override
    public void attachView(CouponsFilterView view) {
        mView = view;
    }

    @Override
    public void onFirstLoad() {
        mView.initHeader();

        // load sort options
        mCouponsSortItems = mCouponsModel.getCouponSortItems();
        mView.initSortList(mCouponsSortItems);

        // load filter options
        mCouponsModel.getCouponFilterItems()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CouponsFilterItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<CouponsFilterItem> filterItems) {
                        mCouponsFilterItems = filterItems;
                        mView.initFilterList(filterItems);
                    }
                });
    }

    @Override
    public void onSortOptionSelected(final CouponsSortItem couponsSortItem) {
        mSortOption = couponsSortItem.value;
        mView.updateSortList(updateCouponSortItems());
    }

    @Override
    public void onFilterOptionSelected(final CouponsFilterItem couponsFilterItem) {
        mView.updateFilterList(updateCouponsFilterItems(couponsFilterItem));
    }

    @Override
    public void onSaveClick() {
        // save option selected by user
        mCouponsModel.setSortAndFilterOption(mSortOption, mCouponsFilterItems);
    }

    private List<CouponsSortItem> updateCouponSortItems() {
        if (mCouponsSortItems != null) {
            for (CouponsSortItem item : mCouponsSortItems) {
                // Marks every item whose value equals mSortOption, ignoring case, and clears all
                // others, including the previous choice.
                item.isSelected = mSortOption != null && mSortOption.equalsIgnoreCase(item.value);
            }
        }

        return mCouponsSortItems;
    }

    private List<CouponsFilterItem> updateCouponsFilterItems(CouponsFilterItem couponsFilterItem) {
        // If the list is empty or not loaded, nothing changes and the same list, possibly null, is
        // returned.
        if (mCouponsFilterItems != null && mCouponsFilterItems.size() > 0) {
            // if item selected is not related to showing "All categories" only then
            if (!"Show all categories".equals(couponsFilterItem.category)) {
                // update isSelected state for selected item
                couponsFilterItem.isSelected = !couponsFilterItem.isSelected;
                // indexOf uses equals, which CouponsFilterItem does not override, so it matches by
                // identity. The clicked item must therefore be an element of this list; otherwise
                // indexOf returns -1 and set throws.
                mCouponsFilterItems.set(mCouponsFilterItems.indexOf(couponsFilterItem), couponsFilterItem);

                // check if any category was selected then show all categories is unselected.
                // if no categories are selected then show all categories option is selected
                boolean isFiltersSelected = false;
                // Index 0 is taken as the "Show all categories" entry and is part of this scan. If
                // it was on when a category is switched on, the scan finds a selection and it is
                // turned off. If the last category is switched off while it is off, nothing is
                // found and it is turned back on.
                for (CouponsFilterItem item : mCouponsFilterItems) {
                    if (item.isSelected) {
                        isFiltersSelected = true;
                        break;
                    }
                }

                // revert isSelected state of show all categories
                if (isFiltersSelected) {
                    if (mCouponsFilterItems.get(0) != null) {
                        mCouponsFilterItems.get(0).isSelected = false;
                    }
                } else {
                    if (mCouponsFilterItems.get(0) != null) {
                        mCouponsFilterItems.get(0).isSelected = true;
                    }
                }
            } else {
                // if show all categories is selected then update isSelected state
                // of all items accordingly
                for (CouponsFilterItem item : mCouponsFilterItems) {
                    // Choosing "Show all categories" does not toggle anything: it selects only
                    // that entry and clears every category.
                    item.isSelected = "Show all categories".equals(item.category);
                }
            }
        }

        return mCouponsFilterItems;
    }
}
