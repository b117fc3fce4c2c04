/*
 * Landing screen for users who are not signed in: it inflates the signed-out layout, wires the
 * sign-in button and the store tab, and fills two pagers, an ad carousel and a home-widget pager.
 * setUIreferences looks up the views and loads the weekly-ad thumbnail, and the listener setters
 * called in onCreateView use the views it found. sendRequest shows the offline image and starts a
 * CarouselJSONParser; setCarouselData installs an ImageSliderAdapter for a received list and
 * starts a self-reposting runnable that advances the carousel every 5000 ms. The chosen widget
 * page is saved in LocalDb and restored on resume, and once the user is logged in, onResume swaps
 * in a LandingPageFragment.
 */
package com.ixvito.mobile.android.landingPageFragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.landingPageNetworkTasks.CarouselImageData;
import com.ixvito.mobile.android.landingPageNetworkTasks.CarouselJSONParser;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.landingpageCarousel.ImageSliderAdapter;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.weeklyad.WeeklyAdService;
import com.viewpagerindicator.LinePageIndicator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class LandingPageFragmentLoggedOut extends LandingPageFragment {

  private static final String TAG = LandingPageFragmentLoggedOut.class.getSimpleName();
  /**
   * Created once, when the class is loaded, so every getInstance call returns this same fragment
   * object.
   */
  private static final Fragment instance = new LandingPageFragmentLoggedOut();
  private RelativeLayout myStoreTab;
  private ViewPager viewPager;
  private Button signIn;
  private boolean isJustAfterResume = false;
  static int ITEMS = 3;
  ViewPager mPager;
  ArrayList<String> fragmentClasses;

  public static Fragment getInstance() {
    return instance;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // WeeklyAdService is started each time the view is created, not only on first launch.
    getActivity().startService(
        new Intent(getActivity().getApplicationContext(), WeeklyAdService.class));
    // signIn and myStoreTab are assigned only in setUIreferences, so these setters need it to have
    // run before this point.
    setSignInBtnClickListener();
    setWeeklyAdClickListener();
    setCouponClickListener();
    // Calls the parent version on purpose, because this class overrides
    // setViewPagerMotionListeners as a no-op.
    super.setViewPagerMotionListeners(viewPager);
    setMenuTouchListener();
    setTabClickListener();
    return view;
  }

  /**
   * Signed Out Main ViewImage Inflater
   */
  @Override
  protected void inflateFragmentView(LayoutInflater inflater, ViewGroup container) {
    view = inflater.inflate(R.layout.landing_signed_out, container, false);
    RelativeLayout thisLayout = (RelativeLayout) view
        .findViewById(R.id.landingpage_logged_out_parent_layout);
    TileBackground.fixBackgroundRepeat(thisLayout);
    // imgArch and myStoreTab both resolve to R.id.frag_tab, so toggleStoreTabIndicator repaints
    // the same view the user tapped.
    imgArch = view.findViewById(R.id.frag_tab);
  }

  /**
   * Method to set signIn button on click listener
   */
  private void setSignInBtnClickListener() {

    signIn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The map carries a single "Module" = "Home" entry; the Flurry event is logged after
        // SignInActivity has been started with a slide-up transition.
        HashMap<String, String> params = new HashMap<>();
        final Intent intent = new Intent(getActivity(), SignInActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
        params.put("Module", "Home");
        FlurryAgent.logEvent("Sign In - Go to Sign In Screen", params);
      }
    });

  }

  private void setTabClickListener() {

    myStoreTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // LandingPageBaseActivity.onTabSelectionListener treats 1 as the store tab, opening it if
        // closed and closing it if open; the arch image is then flipped to match.
        tabSelection = 1;
        tabSelectionListener.onTabSelectionListener(tabSelection);
        toggleStoreTabIndicator(1);

      }
    });
  }

  /**
   * Initialize UI Elements && Layout references
   */
  @SuppressLint("WrongViewCast")
  @Override
  protected void setUIreferences() {
    viewPager = (ViewPager) view.findViewById(R.id.home_carousel);
    indicator = (LinePageIndicator) view.findViewById(R.id.image_slider_indicator);
    mHomeScreenWidgetIndicator = (LinePageIndicator) view.findViewById(R.id.homeWidgetIndicator);
    signIn = (Button) view.findViewById(R.id.landingpg_sign_in_btn);
    shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);
    myStoreTab = (RelativeLayout) view.findViewById(R.id.frag_tab);
    menuButton = (Button) view.findViewById(R.id.imgBanner_list);
    logoButton = (ImageView) view.findViewById(R.id.headerLogo);
    addedItemConfirmation = view.findViewById(R.id.addedItemConfirmation);
    imgScanner = (ImageView) view.findViewById(R.id.imgScannerNotLoggedIn);
    weeklyAdImg = (ImageView) view.findViewById(R.id.weeklyad_img);
    defaultWelcomeMsg = (ImageView) view.findViewById(R.id.landing_page_default_img);
    setWeeklyAdThumbNail();
    // Shows the weekly-ad image only when a URL is known and does not appear in urls; a URL found
    // in urls, or none at all, falls back to img_ad_default.
    if (imgUrl != null && (urls == null || !urls.contains(imgUrl))) {
      Picasso.with(getActivity()).load(imgUrl).transform(new MyTransformTop())
          .error(R.drawable.img_ad_default).into(weeklyAdImg);
    } else {
      Picasso.with(getActivity()).load(R.drawable.img_ad_default).into(weeklyAdImg);
    }

    setWeeklyAdClickListener();
    couponsRecyclerView = (RecyclerView) view.findViewById(R.id.coupons_recycler_view);

    couponsPlaceholderImg = (ImageView) view.findViewById(R.id.feat_coupons);
    // Whenever product scan is unsupported, the refill setting does not change the result: the
    // pager gets only the shopping-list widget and the indicator is hidden, as there is one page.
    // Otherwise both widgets are shown, product scan first.
    if (!LocalDb.getBannerSupportProductScan() && LocalDb.getBannerSupportRefillPrescriptions().equalsIgnoreCase("false")) {
      fragmentClasses = new ArrayList<>();
      fragmentClasses.add("com.ixvito.mobile.android.HomeScreenWidget.MyShoppingListHomeWidgetFragment");
      mHomeScreenWidgetIndicator.setVisibility(View.GONE);
    } else if (!LocalDb.getBannerSupportProductScan() && !LocalDb.getBannerSupportRefillPrescriptions().equalsIgnoreCase("false")) {
      fragmentClasses = new ArrayList<>();
      fragmentClasses.add("com.ixvito.mobile.android.HomeScreenWidget.MyShoppingListHomeWidgetFragment");
      mHomeScreenWidgetIndicator.setVisibility(View.GONE);
    } else {
      fragmentClasses = new ArrayList<>();
      fragmentClasses.add("com.ixvito.mobile.android.HomeScreenWidget.ProductScanHomeWidgetFragment");
      fragmentClasses.add("com.ixvito.mobile.android.HomeScreenWidget.MyShoppingListHomeWidgetFragment");
    }
    //create view pager for the home page widget indicator
    mPager = (ViewPager) view.findViewById(R.id.vpHomePageWidget);
    mPager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {

      @Override
      public Fragment getItem(int position) {
        // Pages are built by class name via Fragment.instantiate; a position outside the list
        // yields null. getCount returns 1 or 2, depending on the branch above.
        Fragment fragmentAtPosition = null;
        if (fragmentClasses != null && fragmentClasses.size() > 0 && position >= 0 &&
                position < fragmentClasses.size()) {
          fragmentAtPosition =
            Fragment.instantiate(getContext(), fragmentClasses.get(position));
        }
        return fragmentAtPosition;
      }

      @Override
      public int getCount() {
        return fragmentClasses.size();
      }
    });
    mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i2) {
      }

      // Storing the index lets onResume reopen the same widget page, e.g. returning to page 1
      // after the user swiped to the shopping list.
      @Override
      public void onPageSelected(int position) {
        //save the value of the selected page via sharedpreference
        LocalDb.setViewPagerInt(position);
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });
    mHomeScreenWidgetIndicator.setViewPager(mPager);

  }

  private void setWeeklyAdThumbNail() {
    try {  //weeklyAdBundle info.
      // A store id of -1 means no store is chosen; then imgUrl keeps whatever value it had. With a
      // store and a non-empty bundle, "WeeklyAdThumbnail" is preferred and "0FirstThumbnail" is
      // the fallback.
      if (LocalDb.getStoreId() != -1) {
        if (weeklyAdBundle != null && !weeklyAdBundle.isEmpty()) {
          if (!Utils.isStringNull(weeklyAdBundle.getString("WeeklyAdThumbnail"))) {
            Log.e("BANNER ID SET: ", weeklyAdBundle.getString("WeeklyAdThumbnail"));
            imgUrl = weeklyAdBundle.getString("WeeklyAdThumbnail");
          } else {
            imgUrl = weeklyAdBundle.getString("0FirstThumbnail");
          }
        }
      }
      if (urls != null) {
        if (urls.contains(imgUrl)) {
          Picasso.with(getActivity()).load(R.drawable.img_ad_default).into(weeklyAdImg);
        } else {
          Picasso.with(getActivity()).load(imgUrl).transform(new MyTransformTop())
              .error(R.drawable.img_ad_default).into(weeklyAdImg);
        }
      } else {
        Picasso.with(getActivity()).load(imgUrl).transform(new MyTransformTop())
            .error(R.drawable.img_ad_default).into(weeklyAdImg);
      }
    } catch (Exception e) {
      // Any failure here, such as a missing view, is printed and ignored, leaving the thumbnail as
      // it was.
      e.printStackTrace();

    }
  }

  /**
   * Instantiate CarouselJSONParser Class && Execute Asynchronous Task
   */
  @Override
  protected void sendRequest() {
    // ask for carousel info over network
    if (NetworkUtils.isConnectionAvailable(activity)) {
      // Both branches show the default offline image first, so the screen has content while the
      // request runs or when there is no connection.
      setDefaultOfflineImage();

      jsonParser = new CarouselJSONParser(this);
      jsonParser.execute();
    } else {
      setDefaultOfflineImage();
        weeklyAdImg.setImageResource(R.drawable.img_ad_default);
    }
  }

  /**
   * Get data in the ArrayList imageDatas using customer JavaBean CarouselImageData
   * Initialize ImageSliderAdapter && indicator bar
   *
   */
  @Override
  public void setCarouselData(ArrayList<CarouselImageData> imageDatas) {

      Log.v(TAG, "Set Carousel Data hit");

    if (imageDatas != null) {

      //define variable for runnable method
      advertisements = imageDatas;

      //Necessary functional variables to move default view off-screen and replace with carousel data
      runnable(advertisements.size());
      // runnable(size) must run before this post so animateViewPager is already built; the first
      // auto-advance comes 5000 ms after the data arrives.
      handler.postDelayed(animateViewPager, 5000);
      viewPager.setAdapter(new ImageSliderAdapter(activity, imageDatas, this, weeklyAdBundle));
      indicator.setViewPager(viewPager);
      defaultWelcomeMsg.setVisibility(View.GONE);
      // On first launch the welcome message fades in; a returning user sees the carousel and
      // indicator at once.
      if (isFirstTimeLaunched) {
        fadeInWelcomMsg();
          Log.v(TAG,"first time launched, welcome message initaited");

      } else {
        defaultWelcomeMsg.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        defaultWelcomeMsg.setVisibility(View.GONE);
          Log.v(TAG, "Returning user, viewpager set visible");

      }

    } else {
      // A null list leaves the offline image in place and starts no auto-advance.
      setDefaultOfflineImage();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Once signed in, this fragment replaces itself with the logged-in LandingPageFragment, so no
    // state restore is done here.
    if (LocalDb.isLoggedIn()) {
      Fragment fragment = new LandingPageFragment();
      launchNavigationItemFragment(fragment, false, null);
    } else {
      if(viewPager==null){  viewPager = (ViewPager) view.findViewById(R.id.home_carousel);
        defaultWelcomeMsg.setVisibility(View.INVISIBLE);}
      // ViewPager clamps an index past its last page, so a saved 1 with only one widget page lands
      // on page 0.
      mPager.setCurrentItem(LocalDb.getViewPagerInt());
      Log.d(TAG, "onResume: " + LocalDb.getViewPagerInt()+" is this overriding?");

    }

  }

  @Override
  void runnable(final int size) {
    handler = new Handler();
    animateViewPager = new Runnable() {
      public void run() {
        // Each run moves one page and reposts itself; with size 3 the order is 0, 1, 2, then back
        // to 0. If pageIsSliding is true when it fires, it does not repost, so the auto-advance
        // stops until something posts it again.
        if (!pageIsSliding) {
          if (viewPager.getCurrentItem() == size - 1) {
            viewPager.setCurrentItem(0);
          } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
          }
          handler.postDelayed(animateViewPager, 5000);
        }
      }
    };
  }

  @Override
  void toggleStoreTabIndicator(int tab) {
    // The tab argument is ignored; the shared storeTabIsClosed flag is flipped, and
    // LandingPageBaseActivity.resetHomeTab sets it back to true when the dark background closes
    // the tab.
    if (storeTabIsClosed) {
      storeTabIsClosed = false;
      imgArch.setBackgroundResource(R.drawable.img_arch_single_my_store);
    } else {
      storeTabIsClosed = true;
      imgArch.setBackgroundResource(R.drawable.img_arch);
    }
  }

  /**
   * Left empty so the parent's behaviour does not run for the signed-out layout.
   */
  @Override
  protected void setFontsOnTextViews(View view) {
  }

  @Override
  protected void setTabClickListeners() {
  }

  /**
   * A no-op on this class; onCreateView reaches the parent's listeners through super instead.
   */
  @Override
  public void setViewPagerMotionListeners(ViewPager vPager) {

  }
}
