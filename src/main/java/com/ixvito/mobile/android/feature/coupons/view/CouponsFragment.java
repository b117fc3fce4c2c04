/*
 * Shows a list of coupons and passes user actions to an injected CouponsPresenter, which decides
 * what to display and calls back into the CouponsView methods implemented here: tabs, counts,
 * search bar, progress overlay, dialogs and navigation. The presenter is injected in onCreate. It
 * receives this view and the first-load arguments in onCreateView. The host activity must
 * implement CouponsListener, which onAttach checks. Tapping a coupon opens a details fragment and
 * saves the row position, so a later showCoupons(List) can scroll back near that row. The scan,
 * sign-in and details screens receive navigatedFrom and fromWeeklyAd, both read from this
 * fragment's arguments.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.di.DaggerCouponsComponent;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponsPresenter;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.fragments.NavigationItemFragment;
import com.ixvito.mobile.android.fragments.ecoupons.ExpiredCouponFragment;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;
import com.ixvito.roboto.widgets.RobotoButton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class CouponsFragment
    extends NavigationItemFragment
    implements CouponsView, CouponsAdapter.CouponListener
{
    /**
     * Argument key whose value is passed to the presenter's first load as the coupon id; it is
     * null when absent.
     */
    public static final String COUPON_ID_EXTRA = "couponId";
    public static final String COUPONS_SORT = "couponSort";
    public static final String COUPONS_CATEGORY = "couponCategory";
    /**
     * Key looked up in the couponDisplayDetails map, not in the arguments bundle; when it has a
     * value, that text fills the search box before the first load.
     */
    public static final String COUPONS_SEARCH_TEXT = "couponSearchText";

    @BindView(R.id.coupon_main)
    RelativeLayout mainLayout;

    @BindView(R.id.header_search_bar)
    RelativeLayout headerSearchBarRelativeLayout;

    /**
     * Its label is rewritten with a count by showAllCouponsCount and showSelectedCouponsCount, so
     * both methods share this one button.
     */
    @BindView(R.id.btnAllCoupons)
    RobotoButton allCouponsButton;

    /**
     * Acts as the underline of the All Coupons tab: the highlight methods set it to the banner
     * colour or to transparent, and always set the other footer to the opposite.
     */
    @BindView(R.id.allCoupons_footer_text)
    TextView allCouponsFooterTextView;

    @BindView(R.id.btnOnMyCard)
    RobotoButton onMyCardButton;

    @BindView(R.id.my_card_footer_text)
    TextView myCardFooterTextView;

    /**
     * Shares its place with signInRelativeLayout; initTabLayout and initSignInLayout each make one
     * visible and the other INVISIBLE, which keeps the space reserved.
     */
    @BindView(R.id.tabvw)
    LinearLayout tabLinearLayout;

    @BindView(R.id.search_coupons)
    EditText searchCouponsEditText;

    @BindView(R.id.image_filter)
    ImageView filterCouponsImageView;

    @BindView(R.id.img_scn)
    ImageView scanCouponImageView;

    @BindView(R.id.sign_in_lable)
    RelativeLayout signInRelativeLayout;

    @BindView(R.id.sign_in_btn)
    Button signInButton;

    /**
     * Disabled by initSwipeToRefreshLayout and enabled only in hideProgressAnimator, so
     * pull-to-refresh stays off until a progress overlay has been hidden once.
     */
    @BindView(R.id.coupons_swipe_refresh_layout)
    SwipeRefreshLayout couponsSwipeRefreshLayout;

    @BindView(R.id.coupons_recycler_view)
    RecyclerView couponsRecyclerView;

    @BindView(R.id.progress_layout)
    LinearLayout progressLayout;

    /**
     * Its background must be an AnimationDrawable, because showProgressAnimator casts it and a
     * different drawable throws ClassCastException.
     */
    @BindView(R.id.progress_image)
    ImageView progressImageView;

    @BindView(R.id.progress_text)
    TextView progressTextView;

    /**
     * Filled by the Dagger inject call in onCreate; it is null before then.
     */
    @Inject
    CouponsPresenter mCouponsPresenter;

    /**
     * The host activity, set in onAttach and cleared in onDetach; forcesStoreSelection is its only
     * use here.
     */
    private CouponsListener mCouponsListener;
    private CouponsAdapter mCouponsAdapter;
    /**
     * Adapter position of the last tapped coupon; 0 means there is nothing to restore, and
     * showCoupons(List) resets it to 0 after using it.
     */
    private int mScrollPosition;
    /**
     * Read from the arguments and forwarded to the scan, details, sign-in and sign-up screens.
     */
    private String navigatedFrom;
    private boolean fromWeeklyAd;

    public CouponsFragment()
    { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application object must be a LocalDb, or this cast throws; inject fills
        // mCouponsPresenter, so it must run before any presenter call below.
        DaggerCouponsComponent.builder()
                .appComponent(((LocalDb) getActivity().getApplication()).getAppComponent())
                .build().inject(this);

        // Runs once per fragment instance, unlike onCreateView, which runs again each time the
        // view is rebuilt when returning from the back stack.
        mCouponsPresenter.resetFilter();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement the interface fails at attach time, with the activity
            // named in the message, rather than later at first use.
            mCouponsListener = (CouponsListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement CouponsListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_coupons, container, false);

        // Binds every @BindView field; this must come before attachView, because the presenter's
        // view callbacks touch these fields.
        ButterKnife.bind(this, view);

        TileBackground.fixBackgroundRepeat(mainLayout);

        mCouponsPresenter.attachView(this);

        currentFragment = 2;

        Bundle bundle = getArguments();
        String couponId = null;
        boolean navFrom = false;
        boolean navFromCarousel = false;
        HashMap<String, String> couponDisplayDetails = null;

        // With no arguments, every value keeps its default: a null id and null maps and strings,
        // and false flags.
        if (bundle != null) {
            couponId = bundle.getString(COUPON_ID_EXTRA, null);
            navFrom = bundle.getBoolean("navfrom", false);
            fromWeeklyAd = bundle.getBoolean("weeklyAdFragment", false);
            navFromCarousel = bundle.getBoolean("navFromCarousel", false);
            navigatedFrom = bundle.getString("navigatedFrom");
            // Unchecked cast: a value of another Serializable type throws ClassCastException here.
            couponDisplayDetails = (HashMap<String, String>) bundle.getSerializable("couponDisplayDetails");
            // Emptying the arguments means a rebuilt view, for example after Back from coupon
            // details, reads only defaults. The first load then gets no coupon id or search text
            // again, and fromWeeklyAd and navigatedFrom become false and null.
            bundle.clear();
        }

        // The text is set before onFirstLoad, so the box already holds it when the presenter
        // starts loading.
        if (couponDisplayDetails != null && couponDisplayDetails.get(COUPONS_SEARCH_TEXT) != null) {
            setCouponsSearchText(couponDisplayDetails.get(COUPONS_SEARCH_TEXT));
        }

        mCouponsPresenter.onFirstLoad(couponId, navFrom, navFromCarousel, couponDisplayDetails);

        return view;
    }

    private void setCouponsSearchText(String searchText) {
        searchCouponsEditText.setText(searchText);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Also runs on return from activities this fragment starts, such as sign-in, sign-up and
        // the filter page.
        mCouponsPresenter.onResume();
    }

    @Override
    public void showBackButton()
    {
        // menuButton is inherited and may be null, in which case the back behaviour is not
        // installed.
        if (menuButton != null)
        {
            menuButton.setBackgroundResource(R.drawable.icn_back);
            menuButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void initTouchListeners()
    {
        setMenuTouchListener();
        setOverlayTouchListener(overlay);
        setShoppingListBtnOnClickLstner("Coupons");
    }

    @Override
    public void initSwipeToRefreshLayout()
    {
        int arrowColor = ContextCompat.getColor(getActivity(), R.color.banner_color);
        // The same colour fills all four spinner colour slots, so the spinner never changes
        // colour.
        couponsSwipeRefreshLayout.setColorSchemeColors(arrowColor, arrowColor, arrowColor, arrowColor);
        couponsSwipeRefreshLayout.setEnabled(false);
        couponsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // After a 600 ms delay, the spinner is stopped and the presenter reloads with
                // true; refreshCoupons passes false for the same call.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        couponsSwipeRefreshLayout.setRefreshing(false);
                        mCouponsPresenter.onRefreshCoupons(true);
                    }
                }, 600);
            }
        });
    }

    @Override
    public void initCouponsRecyclerView()
    {
        couponsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets this fragment as its CouponListener, so row taps arrive in
        // onCouponClick and onAddToCardClick.
        mCouponsAdapter = new CouponsAdapter(getActivity(), this);
        couponsRecyclerView.setAdapter(mCouponsAdapter);
    }

    /**
     * Public entry point for a reload from outside the fragment; it passes false, while
     * pull-to-refresh passes true.
     */
    public void refreshCoupons() {
        mCouponsPresenter.onRefreshCoupons(false);
    }

    @Override
    public void initTabLayout()
    {
        tabLinearLayout.setVisibility(View.VISIBLE);
        signInRelativeLayout.setVisibility(View.INVISIBLE);

        allCouponsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCouponsPresenter.onAllCouponsTabClick(false);
            }
        });

        onMyCardButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCouponsPresenter.onCouponsOnMyCardTabClick();
            }
        });
    }

    @Override
    public void highlightAllCouponsTab()
    {
        allCouponsFooterTextView.setBackgroundResource(R.color.banner_color);
        myCardFooterTextView.setBackgroundResource(R.color.transparent);
    }

    @Override
    public void highlightCouponsOnMyCardTab()
    {
        myCardFooterTextView.setBackgroundResource(R.color.banner_color);
        allCouponsFooterTextView.setBackgroundResource(R.color.transparent);
    }

    @Override
    public void initSignInLayout()
    {
        tabLinearLayout.setVisibility(View.INVISIBLE);
        signInRelativeLayout.setVisibility(View.VISIBLE);

        signInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSignInPage();
            }
        });
    }

    @Override
    public void initSearchCouponsView()
    {
        searchCouponsEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
                // Not required
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // Not required
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Every change reaches the presenter, including text set in code, such as by
                // setCouponsSearchText.
                mCouponsPresenter.onSearchTextChanged(editable.toString());
            }
        });

        searchCouponsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                boolean handled = false;
                // Only the Search key is consumed; other editor actions return false, so the
                // EditText's default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        searchCouponsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    hideKeyboard();
                }
            }
        });
    }

    private void hideKeyboard()
    {
        // Uses the search box's window token, so it needs an attached activity; onCouponClick
        // calls it too, before navigating away.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchCouponsEditText.getWindowToken(), 0);
    }

    @Override
    public void initScanCouponView()
    {
        scanCouponImageView.setVisibility(View.VISIBLE);
        scanCouponImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Nothing opens here when this returns false; the scan screen is then opened from
                // onRequestPermissionsResult once the grant results are verified.
                if (PermissionHandler.checkAndRequestCameraPermission(getActivity(), CouponsFragment.this))
                {
                    CouponsProductScanFragment scanCouponsFragment = new CouponsProductScanFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromWeeklyAd", fromWeeklyAd);
                    bundle.putString("navigatedFrom", navigatedFrom);
                    scanCouponsFragment.setArguments(bundle);
                    launchNavigationItemFragment(scanCouponsFragment);
                }
            }
        });
    }

    @Override
    public void initFilterCouponsView()
    {
        filterCouponsImageView.setVisibility(View.VISIBLE);
        filterCouponsImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mCouponsPresenter.onFilterCouponsClick();
            }
        });
    }

    @Override
    public void showLoadingProgressAnimator()
    {
        showProgressAnimator(R.string.loading_coupons);
    }

    @Override
    public void showRefreshingProgressAnimator()
    {
        showProgressAnimator(R.string.refreshing_coupons);
    }

    /**
     * progressText is a string resource id. Six inputs are disabled so that no tap or edit reaches
     * the presenter during a load; hideProgressAnimator re-enables the same six and also the swipe
     * layout.
     */
    private void showProgressAnimator(int progressText)
    {
        progressLayout.setVisibility(View.VISIBLE);
        progressTextView.setText(progressText);
        // The animation is started here, but hideProgressAnimator only hides its layout and does
        // not call stop.
        AnimationDrawable animationDrawable = (AnimationDrawable) progressImageView.getBackground();
        animationDrawable.start();

        signInButton.setEnabled(false);
        allCouponsButton.setEnabled(false);
        onMyCardButton.setEnabled(false);
        searchCouponsEditText.setEnabled(false);
        scanCouponImageView.setEnabled(false);
        filterCouponsImageView.setEnabled(false);
    }

    @Override
    public void hideProgressAnimator()
    {
        progressLayout.setVisibility(View.GONE);
        couponsSwipeRefreshLayout.setEnabled(true);

        signInButton.setEnabled(true);
        allCouponsButton.setEnabled(true);
        onMyCardButton.setEnabled(true);
        searchCouponsEditText.setEnabled(true);
        scanCouponImageView.setEnabled(true);
        filterCouponsImageView.setEnabled(true);
    }

    @Override
    public void showCoupons(List<Coupon> coupons, boolean scrollCoupons)
    {
        // true delegates to the overload that restores the saved tap position; false jumps to the
        // top and leaves mScrollPosition unchanged for a later restore.
        if (scrollCoupons)
        {
            showCoupons(coupons);
        }
        else
        {
            mCouponsAdapter.setCouponsDataSet(coupons);
            mCouponsAdapter.notifyDataSetChanged();
            couponsRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void showCoupons(List<Coupon> coupons)
    {
        mCouponsAdapter.setCouponsDataSet(coupons);
        mCouponsAdapter.notifyDataSetChanged();
        // Restores to one row above the tapped one: a tap on position 7 scrolls to 6, and the
        // position is reset to 0 so later updates don't jump again. A tap on position 0 stores 0,
        // so nothing is restored.
        if (mScrollPosition > 0)
        {
            couponsRecyclerView.scrollToPosition(mScrollPosition - 1);
            mScrollPosition = 0;
        }
    }

    @Override
    public void showAllCouponsCount(int count)
    {
        // Locale.US keeps the count in ASCII digits; for example, a count of 12 appends " (12)" to
        // the label.
        allCouponsButton.setText(String.format(Locale.US, "%s (%d)", getString(R.string.allcoupons_cap), count));
    }

    @Override
    public void showSelectedCouponsCount(int count)
    {
        allCouponsButton.setText(String.format(Locale.US, "%s (%d)", getString(R.string.selected_coupons), count));
    }

    @Override
    public void showCouponsOnMyCardCount(int count)
    {
        onMyCardButton.setText(String.format(Locale.US, "%s (%d)", getString(R.string.on_my_rewards_device), count));
    }

    @Override
    public void showFilterIcon()
    {
        filterCouponsImageView.setImageResource(R.drawable.icn_filter_sort);
    }

    @Override
    public void showFilterSelectedIcon()
    {
        filterCouponsImageView.setImageResource(R.drawable.icn_filtered_sort);
    }

    @Override
    public void showSearchBar()
    {
        headerSearchBarRelativeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearchBar()
    {
        headerSearchBarRelativeLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSearchAllCouponsHint()
    {
        searchCouponsEditText.setHint(R.string.searchAllCouponsHint);
    }

    @Override
    public void showSearchSelectedCouponsHint()
    {
        searchCouponsEditText.setHint(R.string.search_selected_coupons_hint);
    }

    @Override
    public void showSignInPage()
    {
        Intent signInIntent = new Intent(getActivity(), SignInActivity.class);

        // The caller's navigatedFrom is passed on only when this screen was opened from the weekly
        // ad; otherwise the fixed value "Coupons" is sent.
        if(fromWeeklyAd){
            signInIntent.putExtra("navigatedFrom",navigatedFrom);
        }else {
            signInIntent.putExtra("navigatedFrom","Coupons");
        }

        getActivity().startActivity(signInIntent);
        // Must follow startActivity directly for the slide-up animation to apply to that launch.
        getActivity().overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
    }

    @Override
    public void showSignUpPage()
    {
        Intent intent = new Intent(getActivity(), SignUpCardPrefActivity.class);

        if(fromWeeklyAd){
            intent.putExtra("navigatedFrom",navigatedFrom);
        }else {
            intent.putExtra("navigatedFrom","Coupons");
        }

        // Sends the sign-up screen the extra fromBargainModule set to true, in addition to
        // navigatedFrom.
        intent.putExtra("fromBargainModule",true);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
    }

    @Override
    public void showRetrieveCouponsFailure()
    {

        // Any exception while building or showing the dialog is printed and swallowed, so in that
        // case no dialog appears.
        try
        {
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null)
            {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // The root is null because setContentView gives the dialog its parent.
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_account_failure, null);
            TextView errorMessage = (TextView) dialogView.findViewById(R.id.imgCardLessHelpOverlay);
            // The message resource is parsed as HTML, so markup inside it is rendered.
            errorMessage.setText(Html.fromHtml(getString(R.string.coupons_not_available)));

            Button btnCancel = (Button) dialogView.findViewById(R.id.close_btn);
            dialog.setContentView(dialogView);

            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialog.dismiss();   //dismiss the dialog
                    // The tap can come after the fragment has been detached, so the activity is
                    // checked before going back.
                    if(getActivity() != null){
                        getActivity().onBackPressed();
                    }

                }
            });

            // Back and outside taps cannot close it; only the close button dismisses it.
            dialog.setCancelable(false);
            dialog.show();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void showAddCouponFailure(Coupon coupon)
    {
        try
        {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null)
            {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.coupon_failure, null);
            TextView addCouponErrorTextView = (TextView) dialogView.findViewById(R.id.coupon_error_msg);
            ImageView couponImageView = (ImageView) dialogView.findViewById(R.id.coupon_img);
            String displayText;
            // With a null coupon, the layout's own text and image are shown unchanged.
            if (coupon != null)
            {
                String displayName = coupon.displayName;
                // Long names are cut to 30 characters plus "...": a 45-character name becomes 33
                // characters.
                if (displayName != null && displayName.length() > 30)
                {
                    displayName = displayName.substring(0, 30).concat("...");
                }
                displayText = "<b>" + displayName + "</b>" + " can't be added";
                addCouponErrorTextView.setText(Html.fromHtml(displayText));

                // Shows the placeholder until the logo loads; the logo is loaded straight into the
                // dialog's image view.
                Picasso.with(getActivity()).load(coupon.logoUrl).placeholder(R.drawable.image_comingsoon).into(couponImageView);

            }

            Button btnCancel = (Button) dialogView.findViewById(R.id.close_btn);
            dialog.setContentView(dialogView);

            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialog.dismiss();   //dismiss the dialog
                }
            });

            dialog.setCancelable(false);
            dialog.show();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void showCouponsFilterPage()
    {
        Intent intent = new Intent(getActivity(), CouponsFilterActivity.class);
        // Started from the activity with request code 1, so the result goes to the activity's
        // onActivityResult, not to this fragment; onCouponFilterSelected is the public method that
        // passes a filter choice to the presenter.
        getActivity().startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
    }

    @Override
    public void onCouponClick(Coupon coupon, int position)
    {
        // Saved before leaving, so that showCoupons(List) can scroll back near this row after
        // Back.
        mScrollPosition = position;
        hideKeyboard();

        CouponDetailsFragment couponDetailsFragment = new CouponDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Coupon", coupon);
        bundle.putBoolean("fromWeeklyad", fromWeeklyAd);
        bundle.putString("navigatedFrom", navigatedFrom);
        couponDetailsFragment.setArguments(bundle);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so Back slides in the
        // opposite direction.
        ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        // Inside WeeklyAdActivity, the details go into its coupon container and its icons switch;
        // elsewhere they go into the navigation item container.
        if (fromWeeklyAd && getActivity() instanceof WeeklyAdActivity)
        {
            ((WeeklyAdActivity) getActivity()).changeIcons("allCoupons");
            ft.replace(R.id.coupon_fragment_container, couponDetailsFragment);
        }
        else
        {
            ft.replace(R.id.nav_item_fragment_container, couponDetailsFragment);
        }
        // Back returns to this fragment, which rebuilds its view through onCreateView.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void showExpiredCoupon()
    {
        ExpiredCouponFragment expiredCouponFragment=new ExpiredCouponFragment();
        FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        // Unlike onCouponClick, this always uses the navigation item container, whatever the host
        // activity is.
        fragmentTransaction.replace(R.id.nav_item_fragment_container,expiredCouponFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onAddToCardClick(Coupon coupon)
    {
        mCouponsPresenter.onAddToCardClick(coupon);
    }

    public void onCouponFilterSelected()
    {
        mCouponsPresenter.onCouponFilterSelected();
    }

    @Override
    public void forcesStoreSelection()
    {
        // Fails with a NullPointerException if called after onDetach, because the listener is null
        // by then.
        mCouponsListener.forceStoreSelection(false);
    }

    @Override
    public void setnotOnMyCardFilter(boolean notOnCardSelected)
    {
        mCouponsAdapter.setNotOnCardFilterSelected(notOnCardSelected);
    }

    @Override
    public boolean checkNetwork()
    {
        return NetworkUtils.isConnectionAvailable(getActivity());
    }

    @Override
    public void showNoInternetAlert()
    {
        Utils.showAlert(getActivity(),getString(R.string.no_internet));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // camera permission request
            case 0:
                // Opens the same scan screen, with the same two arguments as initScanCouponView,
                // when the grants pass; a denial does nothing.
                if (PermissionHandler.verifyPermissions(grantResults))
                {
                    CouponsProductScanFragment scanCouponsFragment = new CouponsProductScanFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromWeeklyAd", fromWeeklyAd);
                    bundle.putString("navigatedFrom", navigatedFrom);
                    scanCouponsFragment.setArguments(bundle);
                    launchNavigationItemFragment(scanCouponsFragment);
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the reference to the activity so that it is not kept after detach.
        mCouponsListener = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The presenter is told only here, while attachView runs again in each onCreateView, so it
        // keeps this view across view rebuilds.
        mCouponsPresenter.onDestroy();
    }
}
