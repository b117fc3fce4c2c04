/*
 * Looks up the three views of one filter-list row inside the row's root view and writes them into
 * the ViewHolder's fields; ButterKnife.bind in that ViewHolder's constructor fills the fields
 * through this class. unbind nulls the same fields and drops the holder.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvito.mobile.android.R;

public class CouponsFilterActivity$FilterAdapter$ViewHolder_ViewBinding<T extends CouponsFilterActivity.FilterAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public CouponsFilterActivity$FilterAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view has another type, and the
    // message names the field.
    target.couponSortItemRelativeLayout = Utils.findRequiredViewAsType(source, R.id.coupon_sort_item, "field 'couponSortItemRelativeLayout'", RelativeLayout.class);
    target.sortItemTextView = Utils.findRequiredViewAsType(source, R.id.sort_item_text, "field 'sortItemTextView'", TextView.class);
    target.selectedImageView = Utils.findRequiredViewAsType(source, R.id.selected_image, "field 'selectedImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so a binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.couponSortItemRelativeLayout = null;
    target.sortItemTextView = null;
    target.selectedImageView = null;

    this.target = null;
  }
}
