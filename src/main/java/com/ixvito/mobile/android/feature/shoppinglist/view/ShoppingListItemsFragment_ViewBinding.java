/*
 * Looks up each of the fragment's views by resource id inside the given root view and stores it in
 * the matching fragment field, then clears those fields again on unbind. The constructor runs the
 * parent binding first, so inherited fields are set before these nineteen. In unbind the parent
 * clears its part before the fields set here are nulled. Construction must happen on the UI
 * thread, after a layout containing every listed id has been inflated into source.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.fragments.NavigationItemFragment_ViewBinding;

/**
 * T is bounded by ShoppingListItemsFragment so the fields assigned below exist on the target, and
 * subclasses of that fragment can reuse this binding.
 */
public class ShoppingListItemsFragment_ViewBinding<T extends ShoppingListItemsFragment> extends NavigationItemFragment_ViewBinding<T> {
  @UiThread
  public ShoppingListItemsFragment_ViewBinding(T target, View source) {
    super(target, source);

    // Each lookup throws, naming the quoted field, if the id is missing from source or the view is
    // not of the given class. A layout change that drops or retypes one of these views therefore
    // breaks construction instead of leaving a null field.
    target.itemsEditLayout = Utils.findRequiredViewAsType(source, R.id.items_edit_layout, "field 'itemsEditLayout'", RelativeLayout.class);
    target.addItemsEditText = Utils.findRequiredViewAsType(source, R.id.addItemsEditText, "field 'addItemsEditText'", EditText.class);
    target.imageScanner = Utils.findRequiredViewAsType(source, R.id.image_scanner, "field 'imageScanner'", ImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.shopping_list_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.noItemsText = Utils.findRequiredViewAsType(source, R.id.no_items_text, "field 'noItemsText'", TextView.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.progressImage = Utils.findRequiredViewAsType(source, R.id.progress_image, "field 'progressImage'", ImageView.class);
    target.tabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'tabView'", LinearLayout.class);
    target.deleteItemButton = Utils.findRequiredViewAsType(source, R.id.delete_item_button, "field 'deleteItemButton'", Button.class);
    target.deleteAllItemsButton = Utils.findRequiredViewAsType(source, R.id.delete_all_items_button, "field 'deleteAllItemsButton'", Button.class);
    target.editIcon = Utils.findRequiredViewAsType(source, R.id.editIcon, "field 'editIcon'", ImageView.class);
    // Field and id names differ here and on the next lines: saveButton comes from ivsave,
    // cancelImage from imgCross and shoppingListTitle from txtTitle. Renaming a layout id means
    // changing the id here, not the field.
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.ivsave, "field 'saveButton'", Button.class);
    target.cancelImage = Utils.findRequiredViewAsType(source, R.id.imgCross, "field 'cancelImage'", ImageView.class);
    target.loaderView = Utils.findRequiredViewAsType(source, R.id.loader_view, "field 'loaderView'", ImageView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
    target.textListHeader = Utils.findRequiredViewAsType(source, R.id.textListHeader, "field 'textListHeader'", RelativeLayout.class);
    target.shoppingListTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'shoppingListTitle'", TextView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before super.unbind() so the fields below can still be
    // cleared, whatever the parent does to this.target.
    T target = this.target;

    super.unbind();

    // Nulling each view reference lets the views be collected while the fragment instance lives
    // on; any use of these fields after unbind sees null.
    target.itemsEditLayout = null;
    target.addItemsEditText = null;
    target.imageScanner = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.noItemsText = null;
    target.progressText = null;
    target.progressImage = null;
    target.tabView = null;
    target.deleteItemButton = null;
    target.deleteAllItemsButton = null;
    target.editIcon = null;
    target.saveButton = null;
    target.cancelImage = null;
    target.loaderView = null;
    target.progressLayout = null;
    target.textListHeader = null;
    target.shoppingListTitle = null;
    target.mainLayout = null;
  }
}
