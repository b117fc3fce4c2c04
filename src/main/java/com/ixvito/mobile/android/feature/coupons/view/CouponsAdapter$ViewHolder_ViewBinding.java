/*
 * Binds the eleven views of one coupon list row onto a CouponsAdapter.ViewHolder and clears them
 * again. The constructor stores the target and fills each view field by ID. It throws an exception
 * naming the field if a view is missing or is of the wrong class. unbind() nulls those fields and
 * then the stored target, so each binding can be unbound only once.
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

public class CouponsAdapter$ViewHolder_ViewBinding<T extends CouponsAdapter.ViewHolder> implements Unbinder {
  /**
   * Non-null from construction until unbind(); a null value is how unbind() detects that the
   * bindings were already cleared.
   */
  protected T target;

  @UiThread
  public CouponsAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.couponRelativeLayout = Utils.findRequiredViewAsType(source, R.id.coupon_layout, "field 'couponRelativeLayout'", RelativeLayout.class);
    target.couponImageView = Utils.findRequiredViewAsType(source, R.id.coupon_image, "field 'couponImageView'", ImageView.class);
    target.couponNameTextView = Utils.findRequiredViewAsType(source, R.id.coupon_name, "field 'couponNameTextView'", TextView.class);
    target.couponValueTextView = Utils.findRequiredViewAsType(source, R.id.coupon_value, "field 'couponValueTextView'", TextView.class);
    target.addToMyCardImageView = Utils.findRequiredViewAsType(source, R.id.add_to_card, "field 'addToMyCardImageView'", ImageView.class);
    target.stackableTextView = Utils.findRequiredViewAsType(source, R.id.stackable_text, "field 'stackableTextView'", TextView.class);
    target.futureAvailableCouponRelativeLayout = Utils.findRequiredViewAsType(source, R.id.future_available_coupon_layout, "field 'futureAvailableCouponRelativeLayout'", RelativeLayout.class);
    target.futureAvailableCouponStatusTextView = Utils.findRequiredViewAsType(source, R.id.future_available_coupon_status, "field 'futureAvailableCouponStatusTextView'", TextView.class);
    target.couponNearingExpiryRelativeLayout = Utils.findRequiredViewAsType(source, R.id.nearing_expiry_layout, "field 'couponNearingExpiryRelativeLayout'", RelativeLayout.class);
    target.daysLeftToExpireTextView = Utils.findRequiredViewAsType(source, R.id.days_left_to_expire_text, "field 'daysLeftToExpireTextView'", TextView.class);
    target.daysLeftTextView = Utils.findRequiredViewAsType(source, R.id.days_left_text, "field 'daysLeftTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() call throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.couponRelativeLayout = null;
    target.couponImageView = null;
    target.couponNameTextView = null;
    target.couponValueTextView = null;
    target.addToMyCardImageView = null;
    target.stackableTextView = null;
    target.futureAvailableCouponRelativeLayout = null;
    target.futureAvailableCouponStatusTextView = null;
    target.couponNearingExpiryRelativeLayout = null;
    target.daysLeftToExpireTextView = null;
    target.daysLeftTextView = null;

    // The target is cleared last, which releases the holder and makes any later unbind() throw.
    this.target = null;
  }
}
