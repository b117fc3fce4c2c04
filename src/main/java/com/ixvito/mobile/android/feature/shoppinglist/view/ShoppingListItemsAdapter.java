/*
 * Renders shopping-list items as RecyclerView rows in one of two modes. In normal mode a row shows
 * a purchase checkbox and strike-through styling; in edit mode it shows a delete checkbox and a
 * drag handle. Every user action is passed to a ShoppingListItemListener, which also receives the
 * reordered list and deleted items. The adapter keeps the caller's list by reference, and moveItem
 * and remove change it in place, so that list must be set before any row is bound.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;

import java.util.Collections;
import java.util.List;

public class ShoppingListItemsAdapter extends RecyclerView.Adapter<ShoppingListItemsAdapter.ViewHolder> {
    /**
     * Null until setShoppingListItemsDataSet is called; while it is null, getItemCount reports 0,
     * so no row is bound.
     */
    private List<ShoppingListItem> mshoppingListItemsDataSet;
    private ShoppingListItemListener mShoppingListItemListener;
    /**
     * Chooses which controls and listeners onBindViewHolder attaches to each row.
     */
    private boolean mIsEditMode;

    public ShoppingListItemsAdapter(ShoppingListItemListener shoppingListItemListener, boolean isEditMode) {
        this.mShoppingListItemListener = shoppingListItemListener;
        this.mIsEditMode = isEditMode;
    }

    /**
     * Only stores the flag; rows already shown keep their old controls until they are bound again.
     */
    public void setmIsEditMode(boolean isEditMode) {
        this.mIsEditMode = isEditMode;
    }

    /**
     * Stores the reference without notifying the RecyclerView, so the caller must request a
     * refresh itself.
     */
    public void setShoppingListItemsDataSet(List<ShoppingListItem> shoppingListItemsDataSet) {
        this.mshoppingListItemsDataSet = shoppingListItemsDataSet;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_list_individual_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        // The listeners below capture this item, so later taps report this item rather than
        // whatever position the row holds then.
        final ShoppingListItem currentItem = mshoppingListItemsDataSet.get(holder.getAdapterPosition());

        holder.itemText.setText(currentItem.itemText);

        if (!mIsEditMode) {
            holder.purchasedCheckBox.setVisibility(View.VISIBLE);
            holder.deleteItemCheckBox.setVisibility(View.GONE);
            holder.sortIcon.setVisibility(View.GONE);

            // Detach the recycled holder's listener so it does not fire for the previous item
            holder.purchasedCheckBox.setOnCheckedChangeListener(null);
            // Purchased items are drawn struck through in light grey and the others in dark grey,
            // and the checkbox is set before the new listener is attached so that this call
            // triggers no callback.
            if (currentItem.purchaseFlag) {
                holder.purchasedCheckBox.setChecked(true);
                holder.itemText.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.itemText.setTextColor(Color.parseColor("#B9B9B9"));
            } else {
                holder.purchasedCheckBox.setChecked(false);
                holder.itemText.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                holder.itemText.setTextColor(Color.parseColor("#333333"));
            }
            holder.purchasedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // buttonView.isChecked() gives the same value as isChecked and is used both
                    // for styling and for the listener call.
                    if (buttonView.isChecked()) {
                        holder.itemText.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.itemText.setTextColor(Color.parseColor("#B9B9B9"));
                    } else {
                        holder.itemText.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                        holder.itemText.setTextColor(Color.parseColor("#333333"));
                    }
                    // The adapter does not change purchaseFlag itself; only the listener is told
                    // about the new state.
                    mShoppingListItemListener.onPurchaseCheckBoxChecked(currentItem, buttonView.isChecked());
                }
            });

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShoppingListItemListener.onItemClicked(currentItem);
                }
            });
        } else {
            // Clears the normal-mode click listener that a recycled row may still carry.
            holder.itemLayout.setOnClickListener(null);

            // Purchased items lose their strike-through and grey colour while editing.
            if (currentItem.purchaseFlag) {
                holder.itemText.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                holder.itemText.setTextColor(Color.parseColor("#333333"));
            }

            // INVISIBLE keeps the checkbox's space in the layout, unlike GONE in normal mode, so
            // the text keeps its position.
            holder.purchasedCheckBox.setVisibility(View.INVISIBLE);
            holder.deleteItemCheckBox.setVisibility(View.VISIBLE);
            // Detach the recycled holder's listener so it does not fire for the previous item
            holder.deleteItemCheckBox.setOnCheckedChangeListener(null);
            // Each bind starts unchecked, so a delete selection is never carried over to another
            // item on a recycled row.
            holder.deleteItemCheckBox.setChecked(false);
            holder.sortIcon.setVisibility(View.VISIBLE);

            holder.deleteItemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mShoppingListItemListener.onDeleteCheckBoxEditModeChecked(currentItem, buttonView.isChecked());
                }
            });

            // Start a drag whenever the handle view is touched
            holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mShoppingListItemListener.onStartDrag(holder);
                    }
                    // Returning false leaves the touch unconsumed so it can continue to other
                    // handlers.
                    return false;
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mshoppingListItemsDataSet != null ? mshoppingListItemsDataSet.size() : 0;
    }

    /**
     * Callbacks through which the adapter reports taps, checkbox changes, drag starts, reordering
     * and deletions.
     */
    public interface ShoppingListItemListener {

        void onItemClicked(ShoppingListItem shoppingListItem);

        void onPurchaseCheckBoxChecked(ShoppingListItem shoppingListItem, boolean purchased);

        void onDeleteCheckBoxEditModeChecked(ShoppingListItem shoppingListItem, boolean delete);

        void onStartDrag(RecyclerView.ViewHolder viewHolder);

        void updateDisplayOrder(List<ShoppingListItem> shoppingListItems);

        void updateItemStatusToDelete(ShoppingListItem shoppingListItem);
    }

    /**
     * Exchanges the two items in the shared list; for example moveItem(1, 2) on [A, B, C] gives
     * [A, C, B], after which the view animates the move and the listener receives the whole
     * reordered list.
     */
    public void moveItem(int oldPos, int newPos) {
        Collections.swap(mshoppingListItemsDataSet, oldPos, newPos);
        notifyItemMoved(oldPos, newPos);
        mShoppingListItemListener.updateDisplayOrder(mshoppingListItemsDataSet);
    }

    // Marks the item as deleted and removes it from the list
    public void remove(int position) {
        // The listener is called before the item is removed so that it still receives the item;
        // the full refresh afterwards redraws every row with its new position.
        mShoppingListItemListener.updateItemStatusToDelete(mshoppingListItemsDataSet.get(position));
        mshoppingListItemsDataSet.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Holds the row's five views, which the binding class fills in from the annotated ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_layout)
        RelativeLayout itemLayout;

        @BindView(R.id.purchased_checkbox_item)
        CheckBox purchasedCheckBox;

        @BindView(R.id.delete_item_checkbox)
        CheckBox deleteItemCheckBox;

        @BindView(R.id.sort_icon)
        ImageView sortIcon;

        @BindView(R.id.txtItemId)
        TextView itemText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView; onBindViewHolder depends on all five being
            // set.
            ButterKnife.bind(this, itemView);
        }
    }
}
