/*
 * Binds the coupon details fragment's views and click handlers from an inflated layout onto a
 * CouponDetailsFragment, and releases them again. The constructor lets the parent binding bind its
 * views first. It then looks up each coupon view by ID, casts it to the field's type, and attaches
 * debounced click listeners that call the target's handler methods. The four views that get
 * listeners are kept in fields so that unbind() can detach them. unbind() also nulls the target's
 * view fields, so the fragment stops referring to the layout.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.fragments.NavigationItemFragment_ViewBinding;

public class CouponDetailsFragment_ViewBinding<T extends CouponDetailsFragment> extends
        NavigationItemFragment_ViewBinding<T> {

    /**
     * These views are kept only so unbind() can remove their listeners, which drops each
     * listener's reference to the target.
     */
    private View couponDetailsButtonView;
    private View termsButtonView;
    private View addCouponButtonView;
    /**
     * The target has no back-button field, so this reference is unbind()'s only way to reach that
     * view.
     */
    private View backButtonView;

    @UiThread
    public CouponDetailsFragment_ViewBinding(final T target, View source) {
        super(target, source);

        // Each required lookup throws an exception if the ID is missing from the layout or the
        // view is not of the given class. The exception message uses the quoted description, so a
        // layout change that removes or retypes a view shows up at bind time.
        target.couponDetailsLinearLayout = Utils.findRequiredViewAsType(source, R.id.coupon_details_main_layout,
                "field 'couponDetailsLinearLayout'", LinearLayout.class);
        target.couponImageView = Utils.findRequiredViewAsType(source, R.id.image_coupon, "field 'couponImageView'",
                ImageView.class);
        target.couponNameTextView = Utils.findRequiredViewAsType(source, R.id.text_coupon_name,
                "field 'couponNameTextView'", TextView.class);
        target.saveOnTextView = Utils.findRequiredViewAsType(source, R.id.text_save_on,
                "field 'saveOnTextView'", TextView.class);
        target.stackableTextView = Utils.findRequiredViewAsType(source, R.id.text_stackable,
                "field 'stackableTextView'", TextView.class);
        target.couponValidityTextView = Utils.findRequiredViewAsType(source, R.id.text_coupon_validity,
                "field 'couponValidityTextView'", TextView.class);
        target.daysLeftTextView = Utils.findRequiredViewAsType(source, R.id.text_days_left,
                "field 'daysLeftTextView'", TextView.class);
        target.expiryRelativeLayout = Utils.findRequiredViewAsType(source, R.id.layout_expiry,
                "field 'expiryRelativeLayout'", RelativeLayout.class);
        target.expiryStatusTextView = Utils.findRequiredViewAsType(source, R.id.text_expiry_status,
                "field 'expiryStatusTextView'", TextView.class);
        // The button is looked up once as a plain View and then cast for the field. That same View
        // gets the listener and is stored for unbind(), and the description names both the field
        // and the handler.
        View view = Utils.findRequiredView(source, R.id.button_coupon_details,
                "field 'couponDetailsButton' and method 'onCouponDetailsButtonClick'");
        target.couponDetailsButton = Utils.castView(view, R.id.button_coupon_details, "field 'couponDetailsButton'",
                Button.class);
        couponDetailsButtonView = view;
        // DebouncingOnClickListener ignores a tap that arrives before the previous one has been
        // handled on the main thread, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCouponDetailsButtonClick();
            }
        });
        target.couponDetailsFooterView = Utils.findRequiredView(source, R.id.view_coupon_details_footer,
                "field 'couponDetailsFooterView'");
        // The variable view is reused for each button; its value is stored in the matching field
        // before the next lookup overwrites it.
        view = Utils.findRequiredView(source, R.id.button_terms, "field 'termsButton' and method 'onTermsButtonClick'");
        target.termsButton = Utils.castView(view, R.id.button_terms, "field 'termsButton'", Button.class);
        termsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTermsButtonClick();
            }
        });
        target.termsFooterView = Utils.findRequiredView(source, R.id.view_terms_footer,
                "field 'termsFooterView'");
        target.couponDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.text_coupon_description,
                "field 'couponDescriptionTextView'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar,
                "field 'progressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.button_add_coupon,
                "field 'addCouponButton' and method 'onAddCouponClick'");
        target.addCouponButton = Utils.castView(view, R.id.button_add_coupon, "field 'addCouponButton'", Button.class);
        addCouponButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddCouponClick();
            }
        });
        target.addCouponProgressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout_add_coupon,
                "field 'addCouponProgressLayout'", LinearLayout.class);
        // Only a listener is bound here, because there is no target field to fill.
        view = Utils.findRequiredView(source, R.id.button_back, "method 'onBackButtonClick'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is captured before super.unbind() runs, so the clearing below does not depend
        // on what the parent does to this.target.
        T target = this.target;

        super.unbind();

        target.couponDetailsLinearLayout = null;
        target.couponImageView = null;
        target.couponNameTextView = null;
        target.saveOnTextView = null;
        target.stackableTextView = null;
        target.couponValidityTextView = null;
        target.daysLeftTextView = null;
        target.expiryRelativeLayout = null;
        target.expiryStatusTextView = null;
        target.couponDetailsButton = null;
        target.couponDetailsFooterView = null;
        target.termsButton = null;
        target.termsFooterView = null;
        target.couponDescriptionTextView = null;
        target.progressBar = null;
        target.addCouponButton = null;
        target.addCouponProgressLayout = null;

        // Calling unbind() again would fail here, because these fields are already null after the
        // first call, so unbind() must run exactly once.
        couponDetailsButtonView.setOnClickListener(null);
        couponDetailsButtonView = null;
        termsButtonView.setOnClickListener(null);
        termsButtonView = null;
        addCouponButtonView.setOnClickListener(null);
        addCouponButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
