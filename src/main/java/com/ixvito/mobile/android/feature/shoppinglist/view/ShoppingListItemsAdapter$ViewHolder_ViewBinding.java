/*
 * Looks up the five row views of a shopping-list item holder in the inflated row by id and
 * expected type, and stores them in the holder's fields. unbind clears those fields and the target
 * again, so it can run only once after construction.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvito.mobile.android.R;

public class ShoppingListItemsAdapter$ViewHolder_ViewBinding<T extends ShoppingListItemsAdapter.ViewHolder>
	implements Unbinder {

	protected T target;

	@UiThread
	public ShoppingListItemsAdapter$ViewHolder_ViewBinding(T target, View source) {
		// The target is kept so that unbind can later clear the same holder's fields.
		this.target = target;

		// Each lookup is a required one: the row layout must contain a view with this id and type,
		// and the quoted field name is used in the library's error message.
		target.itemLayout = Utils.findRequiredViewAsType(source, R.id.item_layout, "field 'itemLayout'",
			RelativeLayout.class);
		target.purchasedCheckBox = Utils.findRequiredViewAsType(source, R.id.purchased_checkbox_item,
			"field 'purchasedCheckBox'", CheckBox.class);
		target.deleteItemCheckBox = Utils.findRequiredViewAsType(source, R.id.delete_item_checkbox,
			"field 'deleteItemCheckBox'", CheckBox.class);
		target.sortIcon = Utils.findRequiredViewAsType(source, R.id.sort_icon, "field 'sortIcon'", ImageView.class);
		target.itemText = Utils.findRequiredViewAsType(source, R.id.txtItemId, "field 'itemText'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind finds the target already null and fails here, not silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.itemLayout = null;
		target.purchasedCheckBox = null;
		target.deleteItemCheckBox = null;
		target.sortIcon = null;
		target.itemText = null;

		// Clearing the target is what makes any later unbind call throw.
		this.target = null;
	}
}
