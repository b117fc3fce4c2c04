package com.ixvito.mobile.android.landingPageFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.BannerServices;

/**
 * Hosts the landing page in R.id.nav_item_fragment_container and slides tab fragments into
 * R.id.sliding_tab over it. The tab open flags are static, so every instance of every subclass
 * shares them.
 */
public abstract class LandingPageBaseActivity extends FragmentActivity implements FragmentOnTabSelectionListener {

  /**
   * At most one of the two flags is true at a time, because every toggle also sets the other one
   * to false.
   */
  protected static Boolean isStoreTabOpen = false;
  protected static Boolean isRewardsTabOpen = false;
  protected FragmentManager mFragmentManager;
  /**
   * Static so that switchFragment can replace it without an activity instance. It is read from the
   * container again before each background listener is set.
   */
  private static Fragment landingPageFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      resetTabState();
    }

    BannerServices.bannerConfiguarationDetails(this, null);
    // This must be assigned before the calls below: setLandingPageFragment reads the container
    // through it.
    mFragmentManager = getSupportFragmentManager();
    launchInitialFragment();
    // Runs after launchInitialFragment, so it can find whatever that call placed in the container.
    setLandingPageFragment();
  }

  /**
   * Launches the first fragment shown by the activity.
   */
  protected abstract void launchInitialFragment();

  protected void setContentViewAsset() {
    setContentView(R.layout.activity_landing_page_test);
  }

  private void setLandingPageFragment() {
    landingPageFragment = mFragmentManager.findFragmentById(R.id.nav_item_fragment_container);
  }

  /**
   * Handler responsible for expanding and collapsing tabs on the LandingPage screen.
   */
  @Override
  public void onTabSelectionListener(Integer tabSelection) {

      // Each tap creates one transaction, which the open or close path commits. tabSelection must
      // not be null, since the switch unboxes it. Any value other than 1 or 2 commits nothing.
      FragmentTransaction transaction = mFragmentManager.beginTransaction();
      Fragment convertTo;
      switch (tabSelection) {
        case 1:
          // A store id of -1 counts as no store chosen.
          if (LocalDb.getStoreId() != -1) {
            convertTo = new MyStoreSlidingFragmentStoreSelected();
          } else {
            convertTo = new MyStoreSlidingFragmentNoStorePicked();
          }

          toggleStoreTab(transaction, convertTo);
          setBackgroundListener(convertTo);
          break;

        case 2:
          convertTo = new CubRewardsSlidingFragmentFullInfo();
          toggleRewardsTab(transaction, convertTo);
          setBackgroundListener(convertTo);
          break;

      }
    }

  /**
   * When tabs are expanded, set a listener to the fragments background so we can close the tabs when/if we tap on the dark background.
   *
   * @param tab the tab to collapse when the background is tapped
   */
  private void setBackgroundListener(final Fragment tab) {

    // Read again because the container may have changed since onCreate. The close listener goes on
    // that fragment's dark background.
    landingPageFragment = mFragmentManager.findFragmentById(R.id.nav_item_fragment_container);

    // If there is no fragment or view yet, the failure is only logged and the background does not
    // close the tab.
    try {
      landingPageFragment.getView().findViewById(R.id.home_alpha_background).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          resetHomeTab(tab);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * When a user taps the expanded tab bar in the LandingPage screen, this method will be called. It will ensure the tab collapses, and reset things back to
   * normal.
   *
   * @param tab = the tab we wish to collapse
   */
  protected void resetHomeTab(Fragment tab) {
    // Marks both tabs and both fragments' indicator flags as closed, so the next tap on either tab
    // opens it.
    isRewardsTabOpen = false;
    isStoreTabOpen = false;
    LandingPageFragment.rewardsTabIsClosed = true;
    LandingPageFragment.storeTabIsClosed = true;
    LandingPageFragmentLoggedOut.storeTabIsClosed = true;
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    if (landingPageFragment.getView() != null) {
      landingPageFragment.getView().findViewById(R.id.frag_tab).setBackgroundResource(
          R.drawable.img_arch);
    }
    closeTab(transaction, tab);
    removeDarkBackground();
  }

  /**
   * RewardsTab Boolean Toggle
   */
  private void toggleRewardsTab(FragmentTransaction transaction, Fragment tab) {
    // If the tab is closed, open it. If it is open, close it and mark both tabs closed.
    if (!isRewardsTabOpen) {
      isRewardsTabOpen = true;
      isStoreTabOpen = false;
      openRewardsTab(transaction, tab);
    } else {
      isRewardsTabOpen = false;
      isStoreTabOpen = false;
      closeTab(transaction, tab);
    }
  }

  /**
   * StoreTab Boolean Toggle
   */
  private void toggleStoreTab(FragmentTransaction transaction, Fragment tab) {
    if (!isStoreTabOpen) {
      isStoreTabOpen = true;
      isRewardsTabOpen = false;
      openMyStoreTab(transaction, tab);
    } else {
      isStoreTabOpen = false;
      isRewardsTabOpen = false;
      closeTab(transaction, tab);
    }
  }

  /**
   * Reset all tab open/close boolean values to false
   */
  private static void resetTabState() {
    isRewardsTabOpen = false;
    isStoreTabOpen = false;
  }

  /**
   * Called when another fragment takes the container. Both tabs are marked closed, so the next tap
   * opens one.
   */
  public static void switchFragment(Fragment newFragment) {
    resetTabState();
    landingPageFragment = newFragment;
  }

  /**
   * Close tab animation
   *
   * @param transaction = hides and commits the sliding tab
   * @param tab         = the fragment we wish to close
   */
  protected void closeTab(final FragmentTransaction transaction, Fragment tab) {

    // Hides whatever fragment is in R.id.sliding_tab at this moment.
    final Fragment slidingTab = mFragmentManager.findFragmentById(R.id.sliding_tab);
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.exit_to_bottom);
    // A 50 ms duration replaces the resource's duration, so closing is almost instant.
    animation.setDuration(50);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      // Hide and commit wait for the animation to end, so the tab stays visible while it slides
      // out. If the tab has no view, the animation never starts and nothing is committed.
      @Override
      public void onAnimationEnd(Animation animation) {
        try {
          transaction.hide(slidingTab);
          transaction.commitAllowingStateLoss();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    try {
      if (slidingTab.getView() != null) {
        slidingTab.getView().startAnimation(animation);
        // The dark background is removed when the slide starts, not when it ends.
        removeDarkBackground();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.v("CloseTab: ", "Fragment Closed");
  }

  /**
   * Show the MyStoreTab when user taps the MyStore tab button
   */
  private void openMyStoreTab(FragmentTransaction transaction, Fragment tab) {
    // Only the entering fragment is animated. An exit of 0 means the fragment being replaced just
    // disappears.
    transaction.setCustomAnimations(R.anim.enter_in_from_bottom, 0);
    // replace drops any tab already in R.id.sliding_tab, so only one tab fragment is ever attached
    // there.
    transaction.replace(R.id.sliding_tab, tab, "myStoreTab");
    transaction.commit();
    setDarkBackgrounnd();
    Log.v("OpenTab: ", "Fragment Opened");
  }

  /**
   * Show the Rewards Tab when user taps the Rewards tab button
   */
  private void openRewardsTab(FragmentTransaction transaction, Fragment tab) {
    transaction.setCustomAnimations(R.anim.enter_in_from_bottom, 0);
    transaction.replace(R.id.sliding_tab, tab, "rewardsTab");
    transaction.commit();
    setDarkBackgrounnd();
    Log.v("OpenTab: ", "Fragment Opened");
  }

  /**
   * Hide the dark background UI element
   */
  private void removeDarkBackground() {
    if (landingPageFragment.getView() != null) {
      landingPageFragment.getView().findViewById(R.id.home_alpha_background).setVisibility(
          View.GONE);
    }
  }

  /**
   * Display the dark background UI element
   */
  private void setDarkBackgrounnd() {
    // Unlike removeDarkBackground, this reads the container each time and tolerates a missing
    // fragment or view.
    View background = null;
    Fragment fragment = getSupportFragmentManager()
        .findFragmentById(R.id.nav_item_fragment_container);
    if (fragment != null && fragment.getView() != null) {
      background = fragment.getView().findViewById(R.id.home_alpha_background);
    }
    if (background != null) {
      background.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    if (landingPageFragment != null && landingPageFragment.getActivity() == this) {
      landingPageFragment = null;
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // Runs after the default handling, which has already popped one entry. If that left the back
    // stack empty, the activity finishes.
    super.onBackPressed();
    mFragmentManager = getSupportFragmentManager();
    if (mFragmentManager.getBackStackEntryCount() == 0) {
      finish();
    }

  }
}
