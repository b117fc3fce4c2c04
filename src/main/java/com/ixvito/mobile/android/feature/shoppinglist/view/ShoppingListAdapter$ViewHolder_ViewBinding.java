/*
 * Binds one shopping-list row's layout, name text, name edit field, count text and delete icon
 * onto a view holder, and clears them again on unbind. Each lookup fails at once if an id is
 * missing or has another widget class.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvito.mobile.android.R;

public class ShoppingListAdapter$ViewHolder_ViewBinding<T extends ShoppingListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ShoppingListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.itemLayout = Utils.findRequiredViewAsType(source, R.id.single_shopping_list_layout, "field 'itemLayout'", RelativeLayout.class);
    target.listName = Utils.findRequiredViewAsType(source, R.id.list_name_text, "field 'listName'", TextView.class);
    target.listNameEditText = Utils.findRequiredViewAsType(source, R.id.list_name_edit_text, "field 'listNameEditText'", EditText.class);
    target.listItemsCount = Utils.findRequiredViewAsType(source, R.id.list_count_text, "field 'listItemsCount'", TextView.class);
    target.listDeleteIcon = Utils.findRequiredViewAsType(source, R.id.delete_icon, "field 'listDeleteIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first call ends by setting target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.itemLayout = null;
    target.listName = null;
    target.listNameEditText = null;
    target.listItemsCount = null;
    target.listDeleteIcon = null;

    // Clearing target marks this binding as spent, and subclasses overriding unbind must call
    // through here.
    this.target = null;
  }
}
