/*
 * Connects each annotated field of the details activity to its view in the inflated layout and
 * clears them again on unbind. The constructor looks up every view by its id under source and
 * assigns it to the matching field. unbind sets the same fields back to null and drops the target.
 * After that, a second unbind fails.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvito.mobile.android.R;

/**
 * T lets this binding serve the activity or any subclass of it, which keeps the same fields.
 */
public class ShoppingListItemDetailsActivity_ViewBinding<T extends ShoppingListItemDetailsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ShoppingListItemDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.backButton = Utils.findRequiredViewAsType(source, R.id.up_action, "field 'backButton'", Button.class);
    target.previewImage = Utils.findRequiredViewAsType(source, R.id.preview_img, "field 'previewImage'", ImageView.class);
    target.itemNameText = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemNameText'", TextView.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'priceText'", TextView.class);
    target.couponClipImage = Utils.findRequiredViewAsType(source, R.id.coupon_clip_image, "field 'couponClipImage'", ImageView.class);
    target.shoppingListView = Utils.findRequiredViewAsType(source, R.id.shopping_list_view, "field 'shoppingListView'", RelativeLayout.class);
    target.dealDetailsView = Utils.findRequiredViewAsType(source, R.id.deal_details_view, "field 'dealDetailsView'", RelativeLayout.class);
    target.shoppingListButon = Utils.findRequiredViewAsType(source, R.id.btnshopping_list, "field 'shoppingListButon'", Button.class);
    target.ShoppingListButtonFooter = Utils.findRequiredViewAsType(source, R.id.shopping_list_footer_text, "field 'ShoppingListButtonFooter'", TextView.class);
    target.dealDetailsButton = Utils.findRequiredViewAsType(source, R.id.btn_deal_details, "field 'dealDetailsButton'", Button.class);
    target.dealDetailsFooter = Utils.findRequiredViewAsType(source, R.id.deals_footer_text, "field 'dealDetailsFooter'", TextView.class);
    target.quantityLayout = Utils.findRequiredViewAsType(source, R.id.quantity_layout, "field 'quantityLayout'", RelativeLayout.class);
    target.decrementButton = Utils.findRequiredViewAsType(source, R.id.decrement_btn, "field 'decrementButton'", Button.class);
    target.incrementButton = Utils.findRequiredViewAsType(source, R.id.increment_btn, "field 'incrementButton'", Button.class);
    target.quantityText = Utils.findRequiredViewAsType(source, R.id.quantity_text, "field 'quantityText'", EditText.class);
    target.dealDetailsText = Utils.findRequiredViewAsType(source, R.id.deal_details_text, "field 'dealDetailsText'", TextView.class);
    target.expiryDate = Utils.findRequiredViewAsType(source, R.id.expiry_date, "field 'expiryDate'", TextView.class);
    target.couponClipLayout = Utils.findRequiredViewAsType(source, R.id.coupon_clip_layout, "field 'couponClipLayout'", RelativeLayout.class);
    target.dealsLayout = Utils.findRequiredViewAsType(source, R.id.deal_view, "field 'dealsLayout'", LinearLayout.class);
  }

  /**
   * Nulling the fields lets the views be garbage collected even if the activity object is kept
   * alive. The IllegalStateException guards against a double unbind, because target is cleared at
   * the end.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backButton = null;
    target.previewImage = null;
    target.itemNameText = null;
    target.priceText = null;
    target.couponClipImage = null;
    target.shoppingListView = null;
    target.dealDetailsView = null;
    target.shoppingListButon = null;
    target.ShoppingListButtonFooter = null;
    target.dealDetailsButton = null;
    target.dealDetailsFooter = null;
    target.quantityLayout = null;
    target.decrementButton = null;
    target.incrementButton = null;
    target.quantityText = null;
    target.dealDetailsText = null;
    target.expiryDate = null;
    target.couponClipLayout = null;
    target.dealsLayout = null;

    this.target = null;
  }
}
