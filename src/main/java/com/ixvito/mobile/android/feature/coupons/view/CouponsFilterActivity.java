/*
 * Shows a coupons screen with a sort list and a filter-by-category list, each a RecyclerView fed
 * by its own inner adapter whose row clicks go straight to the injected presenter. onCreate
 * inflates the layout, injects the presenter, binds views, attaches itself and calls onFirstLoad.
 * The CouponsFilterView methods this activity implements build the adapters once (init*) and later
 * swap their data (update*). Save tells the presenter, returns RESULT_OK and closes with the
 * exit_to_bottom animation; the cross closes without setting a result.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.di.DaggerCouponsComponent;
import com.ixvito.mobile.android.feature.coupons.model.CouponsFilterItem;
import com.ixvito.mobile.android.feature.coupons.model.CouponsSortItem;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponsFilterPresenter;
import com.ixvito.mobile.android.utils.TileBackground;

import java.util.List;

import javax.inject.Inject;

public class CouponsFilterActivity extends Activity implements CouponsFilterView {

    @BindView(R.id.imgBanner_list)
    Button mImageBannerListButton;

    @BindView(R.id.imgCross)
    ImageView mCrossImageView;

    @BindView(R.id.textListHeader)
    RelativeLayout mHeaderRelativeLayout;

    @BindView(R.id.edit_btn)
    LinearLayout mEditLinearLayout;

    @BindView(R.id.editIcon)
    ImageView mEditImageView;

    @BindView(R.id.ivsave)
    Button mSaveButton;

    @BindView(R.id.coupon_filter_main)
    LinearLayout mainLayout;

    @BindView(R.id.sort_by_list)
    RecyclerView mSortRecyclerView;

    @BindView(R.id.filter_by_category_list)
    RecyclerView mFilterRecyclerView;

    /**
     * Both stay null until initSortList or initFilterList runs, so an update call before that
     * throws NullPointerException.
     */
    private SortAdapter mSortAdapter;
    private FilterAdapter mFilterAdapter;

    /**
     * Filled by the Dagger inject call in onCreate and null before it.
     */
    @Inject
    CouponsFilterPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_filter);

        // Injection has to come before attachView and onFirstLoad below, which use mPresenter; the
        // cast needs the Application to be a LocalDb.
        DaggerCouponsComponent.builder()
            .appComponent(((LocalDb) getApplication()).getAppComponent())
            .build()
            .inject(this);
        // Runs after setContentView because the views are looked up in the inflated layout; the
        // save and cross click listeners are attached here too.
        ButterKnife.bind(this);
        TileBackground.fixBackgroundRepeat(mainLayout);

        // attachView runs before onFirstLoad, so the presenter already holds this activity as its
        // CouponsFilterView when the first load starts.
        mPresenter.attachView(this);
        mPresenter.onFirstLoad();
    }

    /**
     * Puts the shared header into this screen's mode: only save and the close cross show, while
     * the banner button, header text block and edit controls are GONE and take no space.
     */
    @Override
    public void initHeader() {
        mSaveButton.setVisibility(View.VISIBLE);
        mCrossImageView.setVisibility(View.VISIBLE);

        mImageBannerListButton.setVisibility(View.GONE);
        mHeaderRelativeLayout.setVisibility(View.GONE);
        mEditLinearLayout.setVisibility(View.GONE);
        mEditImageView.setVisibility(View.GONE);
    }

    @OnClick(R.id.ivsave)
    void onSaveButtonClick() {
        // The presenter hears about the save first, then the caller gets RESULT_OK; the transition
        // override comes right after finish so the exit uses anim_static and exit_to_bottom.
        mPresenter.onSaveClick();

        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.anim_static, R.anim.exit_to_bottom);
    }

    @OnClick(R.id.imgCross)
    void onCancelClick() {
        // No setResult here, so the caller gets Activity's default RESULT_CANCELED and the
        // presenter is never told.
        finish();
        overridePendingTransition(R.anim.anim_static, R.anim.exit_to_bottom);
    }

    @Override
    public void initSortList(List<CouponsSortItem> sortItems) {
        // Each call adds one more divider decoration, so data changes after the first call go
        // through updateSortList, which keeps the adapter and decoration.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        mSortRecyclerView.addItemDecoration(dividerItemDecoration);

        mSortRecyclerView.setLayoutManager(linearLayoutManager);
        mSortAdapter = new SortAdapter();
        mSortAdapter.setCouponsSortItemDataSet(sortItems);
        mSortRecyclerView.setAdapter(mSortAdapter);
    }

    @Override
    public void initFilterList(List<CouponsFilterItem> filterItems) {
        // Same setup for the category list; it creates mFilterAdapter, which updateFilterList
        // depends on.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        mFilterRecyclerView.addItemDecoration(dividerItemDecoration);

        mFilterRecyclerView.setLayoutManager(linearLayoutManager);
        mFilterAdapter = new FilterAdapter();
        mFilterAdapter.setCouponsFilterItemDataSet(filterItems);
        mFilterRecyclerView.setAdapter(mFilterAdapter);
    }

    @Override
    public void updateSortList(List<CouponsSortItem> sortItems) {
        // The adapter keeps the given list object itself, and notifyDataSetChanged rebinds every
        // visible row, so new isSelected values show even when the same list object is passed
        // again.
        mSortAdapter.setCouponsSortItemDataSet(sortItems);
        mSortAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateFilterList(List<CouponsFilterItem> filterItems) {
        mFilterAdapter.setCouponsFilterItemDataSet(filterItems);
        mFilterAdapter.notifyDataSetChanged();
    }

    /**
     * The list must be set before the RecyclerView calls getItemCount, or size() on a null list
     * throws; initFilterList sets it before setAdapter.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
        private List<CouponsFilterItem> mCouponsFilterItems;

        public void setCouponsFilterItemDataSet(List<CouponsFilterItem> couponsFilterItems) {
            mCouponsFilterItems = couponsFilterItems;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coupons_sort, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final CouponsFilterItem couponsFilterItem = mCouponsFilterItems.get(position);

            // Configure callback
            holder.couponSortItemRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.onFilterOptionSelected(couponsFilterItem);
                }
            });

            // A positive count is appended in parentheses: category "Food" with count 3 shows
            // "Food (3)", while count 0 shows just "Food".
            if (couponsFilterItem.count > 0) {
                holder.sortItemTextView.setText(String.format("%s (%s)", couponsFilterItem.category, couponsFilterItem.count));
            } else {
                holder.sortItemTextView.setText(couponsFilterItem.category);
            }
            // Both branches set color, typeface and the check image, so a recycled row never keeps
            // the look of the item it showed before.
            if(couponsFilterItem.isSelected){
                holder.sortItemTextView.setTextColor(getResources().getColor(R.color.black));
                holder.sortItemTextView.setTypeface(null, Typeface.BOLD);
                holder.selectedImageView.setVisibility(View.VISIBLE);
            } else {
                holder.sortItemTextView.setTextColor(getResources().getColor(R.color.list_value_color));
                holder.sortItemTextView.setTypeface(null, Typeface.NORMAL);
                holder.selectedImageView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mCouponsFilterItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.coupon_sort_item)
            RelativeLayout couponSortItemRelativeLayout;

            @BindView(R.id.sort_item_text)
            TextView sortItemTextView;

            @BindView(R.id.selected_image)
            ImageView selectedImageView;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Same pattern as FilterAdapter for the sort options, but each row shows only the option name,
     * with no count.
     */
    public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {
        private List<CouponsSortItem> mSortItems;

        public void setCouponsSortItemDataSet(List<CouponsSortItem> sortItems) {
            mSortItems = sortItems;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coupons_sort, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final CouponsSortItem couponsSortItem = mSortItems.get(position);

            // Configure callback
            holder.couponSortItemRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap only hands the item to the presenter; the row's highlight changes only
                    // when new items arrive through updateSortList.
                    mPresenter.onSortOptionSelected(couponsSortItem);
                }
            });

            holder.sortItemTextView.setText(couponsSortItem.name);
            // The selected option gets black bold text and a visible check image; the others get
            // list_value_color, normal weight and a GONE image.
            if(couponsSortItem.isSelected){
                holder.sortItemTextView.setTextColor(getResources().getColor(R.color.black));
                holder.sortItemTextView.setTypeface(null, Typeface.BOLD);
                holder.selectedImageView.setVisibility(View.VISIBLE);
            } else {
                holder.sortItemTextView.setTextColor(getResources().getColor(R.color.list_value_color));
                holder.sortItemTextView.setTypeface(null, Typeface.NORMAL);
                holder.selectedImageView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mSortItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.coupon_sort_item)
            RelativeLayout couponSortItemRelativeLayout;

            @BindView(R.id.sort_item_text)
            TextView sortItemTextView;

            @BindView(R.id.selected_image)
            ImageView selectedImageView;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }
}
