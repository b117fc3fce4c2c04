/*
 * Feeds a list of shopping lists into a RecyclerView in one of two modes. In read mode each row
 * shows a name and item count, with bold type for the active list; in edit mode each row has a
 * name field and a delete icon. The adapter edits the list it was given in place, removing deleted
 * entries and writing typed names to editedName, and reports deletes and clicks through
 * ShoppingListListener. Neither setter notifies the RecyclerView, so callers refresh it
 * themselves.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.ShoppingList;

import java.util.List;

/**
 * Adapter class for UI handling the shopping
 * list all lists recycler view items.
 */
public class ShoppingListAdapter extends RecyclerView.Adapter<ShoppingListAdapter.ViewHolder> {

    /**
     * Shared with the caller, not copied: deletes and name edits change this same list, which
     * getShoppingListDataSet hands back.
     */
    private List<ShoppingList> mshoppingListDataSet;
    private boolean mIsEditMode;
    private ShoppingListListener mShoppingListListener;

    /**
     * Constructor. Sets the listener and isEditMode.
     *
     * @param shoppingListListener Listener to handle Interactions.
     * @param isEditMode           bool to update UI
     */
    public ShoppingListAdapter(ShoppingListListener shoppingListListener, boolean isEditMode) {
        this.mShoppingListListener = shoppingListListener;
        this.mIsEditMode = isEditMode;
    }

    /**
     * Populates Dataset
     */
    public void setShoppingListItemsDataSet(List<ShoppingList> shoppingListItemsDataSet) {
        this.mshoppingListDataSet = shoppingListItemsDataSet;
    }

    /** Set EditMode bool */
    public void setIsEditMode(boolean isEditMode) {
        // Affects only rows bound after the change, so a refresh must follow before visible rows
        // switch mode.
        this.mIsEditMode = isEditMode;
    }


    /** Get Dataset */
    public List<ShoppingList> getShoppingListDataSet() {
        return mshoppingListDataSet;
    }

    /*
     * Returns a custom viewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shopping_list_all_lists_individual_item, parent, false);
        return new ViewHolder(view);
    }

    /*
     * Attach the data to the views from Object.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ShoppingList currentShoppingList = mshoppingListDataSet.get(holder.getAdapterPosition());
        //Edit label and Action bar Layout
        if (!mIsEditMode) {
            holder.listName.setText(currentShoppingList.description);
            // For totalItemsInList 4 this shows "( 4 items )", and the word stays plural even for
            // 1.
            holder.listItemsCount.setText("( " + currentShoppingList.totalItemsInList + " items )");

            // Status is matched without regard to case, so "ACTIVE" is bold too. Any other status,
            // including null, gets normal weight.
            if ("active".equalsIgnoreCase(currentShoppingList.status)) {// Make it bold and disable clicks
                holder.listName.setTypeface(null, Typeface.BOLD);
            } else { //set it to current list on click
                holder.listName.setTypeface(null, Typeface.NORMAL);
            }
            // Every view's visibility is set on each bind because a recycled holder may still show
            // the edit-mode layout.
            holder.listNameEditText.setVisibility(View.GONE);
            holder.listDeleteIcon.setVisibility(View.GONE);
            holder.listName.setVisibility(View.VISIBLE);
            holder.listItemsCount.setVisibility(View.VISIBLE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a status equal to "InActive", in any case, reaches onItemClick. Clicks
                    // on the active list or on any other status do nothing.
                    if ("InActive".equalsIgnoreCase(currentShoppingList.status)) {
                        mShoppingListListener.onItemClick(currentShoppingList);
                    }
                }
            });
        } else { //Edit button layout
            // The old watcher is detached before setText. Otherwise setting the text would fire it
            // and store the shown name as editedName although the user typed nothing.
            if (holder.listNameWatcher != null) {
                holder.listNameEditText.removeTextChangedListener(holder.listNameWatcher);
            }
            // A pending edit wins over the saved name, so a row that is renamed, scrolled away and
            // scrolled back keeps the typed text.
            holder.listNameEditText.setText(currentShoppingList.editedName != null ? currentShoppingList.editedName : currentShoppingList.description);
            holder.listNameEditText.setVisibility(View.VISIBLE);
            holder.listDeleteIcon.setVisibility(View.VISIBLE);
            holder.listName.setVisibility(View.GONE);
            holder.listItemsCount.setVisibility(View.GONE);
            //no item click in edit mode
            holder.itemLayout.setOnClickListener(null);
            //Deleting the selected list from recycler view
            holder.listDeleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //the last remaining list can't be deleted
                    if (mshoppingListDataSet.size() > 1) {
                        int adapterPosition = holder.getAdapterPosition();
                        // NO_POSITION means the holder no longer maps to an item, so the click is
                        // dropped.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        mshoppingListDataSet.remove(adapterPosition);
                        notifyDataSetChanged();
                        // The listener gets the count after removal, so deleting from 3 lists
                        // passes 2.
                        mShoppingListListener.onDeleteIconClick(currentShoppingList, mshoppingListDataSet.size());
                    } else {
                        mShoppingListListener.onDeleteActiveList();
                    }
                }
            });
            //Setting list name using a textwatchers
            holder.listNameWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes the trimmed text (for example "  Weekly  " becomes "Weekly") to
                    // whichever item is now at the holder's position, not to the list captured at
                    // bind time.
                    mshoppingListDataSet.get(holder.getAdapterPosition()).editedName = s.toString().trim();
                }
            };
            holder.listNameEditText.addTextChangedListener(holder.listNameWatcher);
        }
    }

    /**
     * Returns the size of the dataset
     *
     * @return Dataset Size or 0
     */
    @Override
    public int getItemCount() {
        // A null dataset counts as empty, so the adapter can be attached before any data arrives.
        return mshoppingListDataSet != null ? mshoppingListDataSet.size() : 0;
    }

    /**
     * Listener interface for the list item interactions
     */
    public interface ShoppingListListener {
        void onDeleteIconClick(ShoppingList list, int size);

        void onItemClick(ShoppingList list);

        void onDeleteActiveList();
    }

    /**
     * the view holder class for the recyclerView
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.single_shopping_list_layout)
        RelativeLayout itemLayout;

        @BindView(R.id.list_name_text)
        TextView listName;

        @BindView(R.id.list_name_edit_text)
        EditText listNameEditText;

        @BindView(R.id.list_count_text)
        TextView listItemsCount;

        @BindView(R.id.delete_icon)
        ImageView listDeleteIcon;

        /**
         * Kept on the holder so that the next bind can detach it before installing its own.
         */
        TextWatcher listNameWatcher;

        public ViewHolder(View view) {
            super(view);
            // ButterKnife.bind fills the @BindView fields through the view holder's binding class,
            // so these ids must exist in the inflated row layout.
            ButterKnife.bind(this, view);
        }

    }


}
