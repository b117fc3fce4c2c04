/*
 * Binds the coupons screen's views into a CouponsFragment. The constructor lets the parent binding
 * handle the inherited fields, then looks up each view in source by its resource id and assigns it
 * to the matching target field. unbind clears those same fields again. The two must stay paired:
 * every field assigned at construction is set back to null in unbind, so the fragment keeps no
 * view references once its layout is gone.
 */
package com.ixvito.mobile.android.feature.coupons.view;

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
import com.ixvito.roboto.widgets.RobotoButton;

public class CouponsFragment_ViewBinding<T extends CouponsFragment> extends NavigationItemFragment_ViewBinding<T> {
  @UiThread
  public CouponsFragment_ViewBinding(T target, View source) {
    super(target, source);

    // Each lookup is required. If the id is absent or the view is not of the given class, Butter
    // Knife throws, and the quoted field description names the field in that error. The fragment's
    // layout must therefore contain all seventeen ids below.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.coupon_main, "field 'mainLayout'", RelativeLayout.class);
    target.signInButton = Utils.findRequiredViewAsType(source, R.id.sign_in_btn, "field 'signInButton'", Button.class);
    target.signInRelativeLayout = Utils.findRequiredViewAsType(source, R.id.sign_in_lable, "field 'signInRelativeLayout'", RelativeLayout.class);
    target.tabLinearLayout = Utils.findRequiredViewAsType(source, R.id.tabvw, "field 'tabLinearLayout'", LinearLayout.class);
    target.allCouponsButton = Utils.findRequiredViewAsType(source, R.id.btnAllCoupons, "field 'allCouponsButton'", RobotoButton.class);
    target.onMyCardButton = Utils.findRequiredViewAsType(source, R.id.btnOnMyCard, "field 'onMyCardButton'", RobotoButton.class);
    target.allCouponsFooterTextView = Utils.findRequiredViewAsType(source, R.id.allCoupons_footer_text, "field 'allCouponsFooterTextView'", TextView.class);
    target.myCardFooterTextView = Utils.findRequiredViewAsType(source, R.id.my_card_footer_text, "field 'myCardFooterTextView'", TextView.class);
    target.headerSearchBarRelativeLayout = Utils.findRequiredViewAsType(source, R.id.header_search_bar, "field 'headerSearchBarRelativeLayout'", RelativeLayout.class);
    target.searchCouponsEditText = Utils.findRequiredViewAsType(source, R.id.search_coupons, "field 'searchCouponsEditText'", EditText.class);
    target.scanCouponImageView = Utils.findRequiredViewAsType(source, R.id.img_scn, "field 'scanCouponImageView'", ImageView.class);
    target.filterCouponsImageView = Utils.findRequiredViewAsType(source, R.id.image_filter, "field 'filterCouponsImageView'", ImageView.class);
    target.couponsSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.coupons_swipe_refresh_layout, "field 'couponsSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.couponsRecyclerView = Utils.findRequiredViewAsType(source, R.id.coupons_recycler_view, "field 'couponsRecyclerView'", RecyclerView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", LinearLayout.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressTextView'", TextView.class);
    target.progressImageView = Utils.findRequiredViewAsType(source, R.id.progress_image, "field 'progressImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local first so the fields below can still be cleared after the
    // superclass has finished its own unbinding.
    T target = this.target;

    super.unbind();

    // Nulling these lets the detached views be collected. Any fragment code that runs after unbind
    // sees null in these fields.
    target.mainLayout = null;
    target.signInButton = null;
    target.signInRelativeLayout = null;
    target.tabLinearLayout = null;
    target.allCouponsButton = null;
    target.onMyCardButton = null;
    target.allCouponsFooterTextView = null;
    target.myCardFooterTextView = null;
    target.headerSearchBarRelativeLayout = null;
    target.searchCouponsEditText = null;
    target.scanCouponImageView = null;
    target.filterCouponsImageView = null;
    target.couponsSwipeRefreshLayout = null;
    target.couponsRecyclerView = null;
    target.progressLayout = null;
    target.progressTextView = null;
    target.progressImageView = null;
  }
}
