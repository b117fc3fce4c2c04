/*
 * Shows one coupon's detail screen and forwards the details, terms and add-coupon taps to an
 * injected CouponDetailsPresenter, which calls back through the CouponDetailsView methods to fill
 * and update the views. onCreate injects the presenter, onAttach requires the host Activity to
 * implement CouponsListener, and onCreateView binds the views, attaches this fragment to the
 * presenter and hands it the Coupon taken from the arguments. The presenter is released in
 * onDestroyView and the listener dropped in onDetach. The sign-in and sign-up screens receive a
 * navigatedFrom extra that depends on the arguments.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.di.DaggerCouponsComponent;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponDetailsPresenter;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.fragments.NavigationItemFragment;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

public class CouponDetailsFragment extends NavigationItemFragment implements CouponDetailsView {

    /**
     * Argument key under which onCreateView reads the Coupon Parcelable; whoever creates this
     * fragment must store the coupon under this exact key.
     */
    public static final String COUPON_EXTRA = "Coupon";
    @BindView(R.id.image_coupon)
    ImageView couponImageView;
    @BindView(R.id.text_coupon_name)
    TextView couponNameTextView;
    @BindView(R.id.text_save_on)
    TextView saveOnTextView;
    @BindView(R.id.text_stackable)
    TextView stackableTextView;
    @BindView(R.id.text_coupon_validity)
    TextView couponValidityTextView;
    @BindView(R.id.text_days_left)
    TextView daysLeftTextView;
    @BindView(R.id.layout_expiry)
    RelativeLayout expiryRelativeLayout;
    @BindView(R.id.text_expiry_status)
    TextView expiryStatusTextView;
    @BindView(R.id.button_coupon_details)
    Button couponDetailsButton;
    @BindView(R.id.view_coupon_details_footer)
    View couponDetailsFooterView;
    @BindView(R.id.text_coupon_description)
    TextView couponDescriptionTextView;
    @BindView(R.id.button_terms)
    Button termsButton;
    @BindView(R.id.view_terms_footer)
    View termsFooterView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.button_add_coupon)
    Button addCouponButton;
    @BindView(R.id.coupon_details_main_layout)
    LinearLayout couponDetailsLinearLayout;
    @BindView(R.id.progress_layout_add_coupon)
    LinearLayout addCouponProgressLayout;

    /**
     * Read from the argument key spelled "fromWeeklyad"; it is false when that key is absent. When
     * true, the sign-in and sign-up screens get navigatedFrom as passed in, otherwise they get
     * "Coupons".
     */
    private boolean fromWeeklyAd;

    /**
     * Is null when the "navigatedFrom" argument is missing, and in that case a null extra is
     * forwarded whenever fromWeeklyAd is true.
     */
    private String navigatedFrom;

    @Inject
    CouponDetailsPresenter mPresenter;

    /**
     * The host activity, set in onAttach and cleared in onDetach; only forcesStoreSelection uses
     * it.
     */
    private CouponsListener mCouponsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the feature component from the app-wide component, which is reached by casting
        // the Application to LocalDb, and injects mPresenter here so that it is ready before
        // onCreateView calls attachView.
        DaggerCouponsComponent
                .builder()
                .appComponent(((LocalDb) getActivity()
                        .getApplication())
                        .getAppComponent())
                .build()
                .inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement CouponsListener fails right away with a
        // ClassCastException whose message names the activity.
        try {
            mCouponsListener = (CouponsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CouponsListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_details, container, false);
        // Views must be bound before the presenter runs, because attachView and onFirstLoad may
        // call the show methods that write to them.
        ButterKnife.bind(this, view);
        mPresenter.attachView(this);
        // getArguments() must not be null here; a missing coupon only skips onFirstLoad, which
        // leaves the views unfilled.
        Coupon coupon = getArguments().getParcelable(COUPON_EXTRA);

        fromWeeklyAd = getArguments().getBoolean("fromWeeklyad");
        navigatedFrom = getArguments().getString("navigatedFrom");

        // onFirstLoad runs on every view creation, so returning from the back stack loads the
        // coupon again into the new views.
        if (coupon != null) {
            mPresenter.onFirstLoad(coupon);
        }
        // No click on details layout
        couponDetailsLinearLayout.setOnClickListener(null);

        //Setting Coupon as the Coming from screen for shopping list
        setShoppingListBtnOnClickLstner("Coupons");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the presenter refresh state each time the screen returns to the foreground, not
        // only on first load.
        mPresenter.onResume();
    }

    @OnClick(R.id.button_coupon_details_back)
    void onBackButtonClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void showCouponImage(String imageUrl) {
        Picasso
                .with(getActivity())
                .load(imageUrl)
                .placeholder(R.drawable.image_comingsoon)
                .into(couponImageView);
    }

    @Override
    public void showCouponName(String couponName) {
        couponNameTextView.setText(couponName);
    }

    @Override
    public void showSaveOn(String saveOnText) {
        saveOnTextView.setText(saveOnText);
    }

    @Override
    public void showStackable() {
        stackableTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCouponValidity(String validityText) {
        couponValidityTextView.setText(validityText);
    }

    @Override
    public void showDaysLeft(int daysLeft) {
        daysLeftTextView.setVisibility(View.VISIBLE);
        // Zero days shows the "expires today" text; any other count shows the number followed by
        // the plural form chosen for it, for example 3 gives "3 " plus the text for a quantity of
        // 3.
        if (daysLeft == 0) {
            daysLeftTextView.setText(R.string.coupon_expires_today);
        } else {
            String days = String.format("%s %s", Integer.toString(daysLeft),
                    getResources().getQuantityText(R.plurals.coupon_expiry_status, daysLeft).toString());
            daysLeftTextView.setText(days);
        }

    }

    @Override
    public void showExpiryStatus(String expiryStatus) {
        // The expiry row is made visible here and nowhere else in this class.
        expiryRelativeLayout.setVisibility(View.VISIBLE);
        expiryStatusTextView.setText(expiryStatus);
    }

    @OnClick(R.id.button_coupon_details)
    void onCouponDetailsButtonClick() {
        mPresenter.onCouponDetailsClick();
    }

    @Override
    public void highlightCouponDetailsTab() {
        // Colors the details underline with the banner color and clears the terms underline;
        // highlightTermsTab does the reverse, so these two calls mark which tab is shown.
        couponDetailsFooterView.setBackgroundResource(R.color.banner_color);
        termsFooterView.setBackgroundResource(R.color.transparent);
    }

    @Override
    public void showCouponDescription(String couponDescription) {
        couponDescriptionTextView.setText(couponDescription);
    }

    @OnClick(R.id.button_terms)
    void onTermsButtonClick() {
        mPresenter.onTermsClick();
    }

    @Override
    public void highlightTermsTab() {
        termsFooterView.setBackgroundResource(R.color.banner_color);
        couponDetailsFooterView.setBackgroundResource(R.color.transparent);
    }

    @Override
    public void showLegalTermsNotAvailable() {
        // Uses the same text view as the coupon description, so terms and description replace each
        // other in one place.
        couponDescriptionTextView.setText(getResources().getString(R.string.legal_terms_not_available));
    }

    @Override
    public void showLegalTerms(String legalTerms) {
        // The terms arrive as HTML, and fromHtml turns their tags into styled text.
        couponDescriptionTextView.setText(Html.fromHtml(legalTerms));
    }

    @Override
    public void showProgressBar() {
        // Touch is disabled only when the host is a LocusActivity, and only hideProgressBar turns
        // it back on, so each show needs a matching hide.
        progressBar.setVisibility(View.VISIBLE);
        if (getActivity() instanceof LocusActivity) {
            ((LocusActivity) getActivity()).disableTouch();
        }
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        if (getActivity() instanceof LocusActivity) {
            ((LocusActivity) getActivity()).enableTouch();
        }
    }

    @Override
    public void showLegalTermsRetrievalFailure() {
        // An untitled dialog with a transparent window background, so only the inflated layout is
        // drawn; setCancelable(false) makes the close button the only way to dismiss it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
        }
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_help_new, null);
        TextView tv = (TextView) v.findViewById(R.id.imgCardLessHelpOverlay);
        tv.setText(Html.fromHtml(" \t Legal terms are currently unavailable.Please try again"));
        Button btncancel = (Button) v.findViewById(R.id.close_btn);
        dialog.setContentView(v);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void showSignInPage() {
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        // For example, arriving with fromWeeklyAd true and navigatedFrom "WeeklyAd" forwards
        // "WeeklyAd"; otherwise "Coupons" is always sent.
        if (fromWeeklyAd) {
            intent.putExtra("navigatedFrom", navigatedFrom);
        } else {
            intent.putExtra("navigatedFrom", "Coupons");
        }

        getActivity().startActivity(intent);
        // Must follow startActivity so the sign-in screen slides in from the bottom while the
        // current screen stays still.
        getActivity().overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
    }

    @Override
    public void showSignUpPage() {
        Intent intent = new Intent(getActivity(), SignUpCardPrefActivity.class);
        if (fromWeeklyAd) {
            intent.putExtra("navigatedFrom", navigatedFrom);
        } else {
            intent.putExtra("navigatedFrom", "Coupons");
        }
        // Always set to true for sign-up from this screen, and started through the fragment
        // without a custom transition.
        intent.putExtra("fromBargainModule", true);
        startActivity(intent);
    }

    @Override
    public void showCouponAdded() {
        // Disables the button and shows the added text in the disabled color; only
        // showAddCouponFailure restores it.
        addCouponButton.setEnabled(false);
        addCouponButton.setActivated(false);
        addCouponButton.setText(getString(R.string.item_added));
        addCouponButton.setBackgroundColor(getResources().getColor(
                R.color.banner_color_disable));
    }

    @Override
    public void showAddCouponProgressBar() {
        // Swaps the button for its progress layout and sets the shared static
        // LocusActivity.LOADER_FINISH to false; hideAddCouponProgressBar swaps back and sets it to
        // true.
        addCouponButton.setVisibility(View.GONE);
        addCouponProgressLayout.setVisibility(View.VISIBLE);
        if (getActivity() instanceof LocusActivity) {
            ((LocusActivity) getActivity()).disableTouch();
        }
        LocusActivity.LOADER_FINISH = false;
    }

    @Override
    public void hideAddCouponProgressBar() {
        addCouponButton.setVisibility(View.VISIBLE);
        addCouponProgressLayout.setVisibility(View.GONE);
        if (getActivity() instanceof LocusActivity) {
            ((LocusActivity) getActivity()).enableTouch();
        }
        LocusActivity.LOADER_FINISH = true;
    }

    @OnClick(R.id.button_add_coupon)
    void onAddCouponClick() {
        mPresenter.onAddCouponClick();
    }

    @Override
    public void showAddCouponFailure(String error, String imageUrl) {
        // Nothing happens while the fragment is not visible, including the button reset, so a
        // failure that arrives after leaving the screen is dropped.
        if (isVisible()) {
            if (addCouponButton != null) {
                addCouponButton.setEnabled(true);
                addCouponButton.setActivated(true);
                addCouponButton.setText(getString(R.string.addItem));
                addCouponButton.setBackgroundColor(getResources().getColor(
                        R.color.banner_color));
            }
            try {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            Color.TRANSPARENT));
                }
                View v = getActivity().getLayoutInflater().inflate(R.layout.coupon_failure, null);

                TextView addCouponPopOverTV = (TextView) v.findViewById(R.id.coupon_error_msg);
                ImageView couponImageView = (ImageView) v.findViewById(R.id.coupon_img);
                //restricting the coupon title char count to 30.
                if (error != null && error.length() > 30) {
                    error = error.substring(0, 30);
                    error = error.concat("...");
                }
                // The name is shown in bold, then " can't be added", through Html.fromHtml.
                String data = "<b>" + error + "</b>" + " can't be added";

                addCouponPopOverTV.setText(Html.fromHtml(data));
                Picasso
                        .with(getActivity())
                        .load(imageUrl)
                        .placeholder(R.drawable.image_comingsoon)
                        .into(couponImageView);

                Button btncancel = (Button) v.findViewById(R.id.close_btn);
                dialog.setContentView(v);
                btncancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void showCouponsScreen() {
        // Leaving to the coupon list takes the same path as the back button.
        onBackButtonClick();
    }

    @Override
    public void forcesStoreSelection() {
        // Asks the host to force a store choice, always passing false.
        mCouponsListener.forceStoreSelection(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Release matches the attachView in onCreateView, so each view lifetime attaches and
        // releases the presenter once.
        mPresenter.onRelease();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference, so a forcesStoreSelection call after detach would hit a
        // null listener.
        mCouponsListener = null;
    }
}
