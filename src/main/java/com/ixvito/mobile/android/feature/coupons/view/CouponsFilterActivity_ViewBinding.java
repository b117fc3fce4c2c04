/*
 * Binds CouponsFilterActivity's layout, header and list views into its fields and wires the save
 * and cross views to onSaveButtonClick and onCancelClick. The two clicked views are kept so unbind
 * can remove their listeners as well as clear every field.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvito.mobile.android.R;

public class CouponsFilterActivity_ViewBinding<T extends CouponsFilterActivity> implements Unbinder {
  protected T target;

  /**
   * The save view found under R.id.ivsave, kept so unbind can detach its click listener.
   */
  private View view2131690261;

  /**
   * The cross view found under R.id.imgCross, kept for the same reason.
   */
  private View view2131690259;

  @UiThread
  public CouponsFilterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.coupon_filter_main, "field 'mainLayout'", LinearLayout.class);
    // Found as a plain View first, so the same object is cast into the field and then gets the
    // listener; a missing id or wrong type throws, naming both the field and the method.
    view = Utils.findRequiredView(source, R.id.ivsave, "field 'mSaveButton' and method 'onSaveButtonClick'");
    target.mSaveButton = Utils.castView(view, R.id.ivsave, "field 'mSaveButton'", Button.class);
    view2131690261 = view;
    // DebouncingOnClickListener ignores clicks on any debounced view until a re-enable posted to
    // the main thread runs, so a fast double tap does not call onSaveButtonClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClick();
      }
    });
    target.mImageBannerListButton = Utils.findRequiredViewAsType(source, R.id.imgBanner_list, "field 'mImageBannerListButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.imgCross, "field 'mCrossImageView' and method 'onCancelClick'");
    target.mCrossImageView = Utils.castView(view, R.id.imgCross, "field 'mCrossImageView'", ImageView.class);
    view2131690259 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    target.mHeaderRelativeLayout = Utils.findRequiredViewAsType(source, R.id.textListHeader, "field 'mHeaderRelativeLayout'", RelativeLayout.class);
    target.mEditLinearLayout = Utils.findRequiredViewAsType(source, R.id.edit_btn, "field 'mEditLinearLayout'", LinearLayout.class);
    target.mEditImageView = Utils.findRequiredViewAsType(source, R.id.editIcon, "field 'mEditImageView'", ImageView.class);
    target.mSortRecyclerView = Utils.findRequiredViewAsType(source, R.id.sort_by_list, "field 'mSortRecyclerView'", RecyclerView.class);
    target.mFilterRecyclerView = Utils.findRequiredViewAsType(source, R.id.filter_by_category_list, "field 'mFilterRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The check throws on a second call, because target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainLayout = null;
    target.mSaveButton = null;
    target.mImageBannerListButton = null;
    target.mCrossImageView = null;
    target.mHeaderRelativeLayout = null;
    target.mEditLinearLayout = null;
    target.mEditImageView = null;
    target.mSortRecyclerView = null;
    target.mFilterRecyclerView = null;

    // Removing the listeners stops the views from keeping the anonymous classes that hold target.
    view2131690261.setOnClickListener(null);
    view2131690261 = null;
    view2131690259.setOnClickListener(null);
    view2131690259 = null;

    this.target = null;
  }
}
