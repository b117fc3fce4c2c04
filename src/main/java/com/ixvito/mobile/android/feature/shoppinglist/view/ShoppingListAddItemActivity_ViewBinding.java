/*
 * Binds the add-item search screen's text field, product RecyclerView, progress layout and
 * no-items text onto an activity, and clears them on unbind. Each lookup fails at once if its id
 * is missing or the widget class differs.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvito.mobile.android.R;

public class ShoppingListAddItemActivity_ViewBinding<T extends ShoppingListAddItemActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ShoppingListAddItemActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mAddItemEditText = Utils.findRequiredViewAsType(source, R.id.edttxtSearchBar, "field 'mAddItemEditText'", EditText.class);
    target.mProductsList = Utils.findRequiredViewAsType(source, R.id.lvShoppingSearchList, "field 'mProductsList'", RecyclerView.class);
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'mProgressLayout'", LinearLayout.class);
    target.mNoItemsText = Utils.findRequiredViewAsType(source, R.id.txtvwNoItems, "field 'mNoItemsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeat unbind throws because the first one leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAddItemEditText = null;
    target.mProductsList = null;
    target.mProgressLayout = null;
    target.mNoItemsText = null;

    // A null target marks the binding as spent, and overriding subclasses must call this method.
    this.target = null;
  }
}
