/*
 * Binds the product scan screen's views into a CouponsProductScanFragment and wires its back
 * click, then undoes both in unbind. The constructor runs the parent binding first, looks up each
 * required view by id, and keeps the clicked view in a field. Keeping it lets unbind detach the
 * listener as well as null the target's fields.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.fragments.NavigationItemFragment_ViewBinding;

public class CouponsProductScanFragment_ViewBinding<T extends CouponsProductScanFragment> extends NavigationItemFragment_ViewBinding<T> {
  /**
   * Held only so unbind can remove the click listener it set.
   */
  private View view2131689894;

  @UiThread
  public CouponsProductScanFragment_ViewBinding(final T target, View source) {
    super(target, source);

    // Every lookup is required and throws, naming the quoted field, if the id is missing or the
    // view has another type.
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", SurfaceView.class);
    target.scanProductImageView = Utils.findRequiredViewAsType(source, R.id.scan_product_image, "field 'scanProductImageView'", ImageView.class);
    target.progressRelativeLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressRelativeLayout'", RelativeLayout.class);
    target.progressImageView = Utils.findRequiredViewAsType(source, R.id.progress_image, "field 'progressImageView'", ImageView.class);
    target.couponNotFoundLinearLayout = Utils.findRequiredViewAsType(source, R.id.coupon_not_found_layout, "field 'couponNotFoundLinearLayout'", LinearLayout.class);
    target.headerRelativeLayout = Utils.findRequiredViewAsType(source, R.id.textListHeader, "field 'headerRelativeLayout'", RelativeLayout.class);
    target.editLinearLayout = Utils.findRequiredViewAsType(source, R.id.edit_btn, "field 'editLinearLayout'", LinearLayout.class);
    target.editButton = Utils.findRequiredViewAsType(source, R.id.ivEdit, "field 'editButton'", Button.class);
    target.editIconImageView = Utils.findRequiredViewAsType(source, R.id.editIcon, "field 'editIconImageView'", ImageView.class);
    target.couponListLinearLayout = Utils.findRequiredViewAsType(source, R.id.coupon_list_layout, "field 'couponListLinearLayout'", LinearLayout.class);
    target.couponsRecyclerView = Utils.findRequiredViewAsType(source, R.id.coupons_recycler_view, "field 'couponsRecyclerView'", RecyclerView.class);
    view2131689894 = Utils.findRequiredView(source, R.id.imgBanner_list, "method 'onBackButtonClick'");
    // The debouncing listener suppresses rapid repeat taps, so onBackButtonClick is not run twice
    // for one quick double tap.
    view2131689894.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Read into a local before super.unbind() so the fields below can still be cleared afterwards.
    T target = this.target;

    super.unbind();

    target.cameraView = null;
    target.scanProductImageView = null;
    target.progressRelativeLayout = null;
    target.progressImageView = null;
    target.couponNotFoundLinearLayout = null;
    target.headerRelativeLayout = null;
    target.editLinearLayout = null;
    target.editButton = null;
    target.editIconImageView = null;
    target.couponListLinearLayout = null;
    target.couponsRecyclerView = null;

    // The listener is removed before the reference is dropped. Otherwise the view would keep a
    // listener that still reaches the fragment after unbinding.
    view2131689894.setOnClickListener(null);
    view2131689894 = null;
  }
}
