/*
 * Base for navigation screens: it wires the header menu button, logo, overlay and shopping-list
 * shortcut, and reports taps to the host activity through listeners cast in onAttach. A menu or
 * logo tap disables that control, reports currentFragment to onMenuTouch, shows the overlay and
 * re-enables the controls after one second. An overlay tap reports onBackGroundTouch and hides the
 * overlay again. Subclasses must assign the views and currentFragment before calling the setup
 * methods, and can use the transaction helpers to swap screens into nav_item_fragment_container or
 * stack them in aux_container.
 */
package com.ixvito.mobile.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragment;
import com.ixvito.mobile.android.navigation.OnBackGroundTouchListener;
import com.ixvito.mobile.android.navigation.OnMenuButtonTouchListener;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;

public abstract class NavigationItemFragment extends BaseLocationFragment {

  private final String TAG = "NavigationItemFragment";

  /**
   * Nullable because a layout may lack these views; they are filled either by the view binding or
   * by subclasses assigning them directly.
   */
  @Nullable @BindView(R.id.imgBanner_list) protected Button menuButton;
  @Nullable @BindView(R.id.headerLogo) protected ImageView logoButton;

  protected ImageView progressImg;
  protected ImageView imgScanner;
  protected TextView progressText;
  protected View imgArch;
  @Nullable @BindView(R.id.navigation_item_overlay) protected View overlay;
  protected int currentFragment;
  @Nullable @BindView(R.id.icnlistoptions) protected ImageView shoppingListBtn;
  protected OnMenuButtonTouchListener menuTouchListener;
  private OnBackGroundTouchListener backGroundTouchListener;
  /**
   * Consumes only the first press of the Search key (repeat count 0); every other key is left
   * unhandled.
   */
  DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
        return true;
      }
      return false;
    }
  };

  // Container Activity must implement this interface

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);

    // A missing interface is silently ignored; because menuTouchListener is cast first, a failure
    // there leaves both listeners unset.
    try {
      menuTouchListener = (OnMenuButtonTouchListener) getActivity();
      backGroundTouchListener = (OnBackGroundTouchListener) getActivity();
    } catch (ClassCastException e) {
    }
  }

  public void setMenuTouchListener() {

    if (logoButton != null) {
      logoButton.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {

          logoClickHandler();
        }
      });
    }
    if (menuButton != null) {
      menuButton.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {

          // Hides the soft keyboard from whichever view has focus before the menu opens.
          InputMethodManager inputManager =
              (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

          View view = getActivity().getCurrentFocus();
          if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
            Log.v(TAG, "Keyboard hidden on menutap");
          } else {
            Log.v(TAG, "No Current Focus");
          }

          // Blocks repeated taps until delayReClick turns the button back on 1000 ms later.
          menuButton.setEnabled(false);
          menuButton.setClickable(false);

          resetImageArch();

          menuTouchListener.onMenuTouch(currentFragment);

          activateTouchOverlay();

          delayReClick(menuButton);
          delayReClick(overlay);
        }
      });
    }
  }

  /**
   * Protected so subclasses can replace what a logo tap does.
   */
  protected void logoClickHandler() {

    if (logoButton != null) {
      logoButton.setEnabled(false);
      logoButton.setClickable(false);
    }

    resetImageArch();

    menuTouchListener.onMenuTouch(currentFragment);

    activateTouchOverlay();

    delayReClick(logoButton);
    delayReClick(overlay);
  }

  /**
   * Does nothing unless a subclass has set imgArch; otherwise it also marks both
   * LandingPageFragment tabs closed through static fields.
   */
  private void resetImageArch() {
    if (imgArch != null) {
      Log.v("NAV ITEM", "RESETIMAGEARCH HIT");
      LandingPageFragment.storeTabIsClosed = true;
      LandingPageFragment.rewardsTabIsClosed = true;
      imgArch.setBackgroundResource(R.drawable.img_arch);
    }
  }

  public void launchNavigationItemFragment(Fragment fragment) {
    launchNavigationItemFragment(fragment, true, null);
  }

  /**
   * Replaces the current screen; commitAllowingStateLoss does not throw after the activity has
   * saved its state, but the change may then be lost on restore.
   */
  public void launchNavigationItemFragment(Fragment fragment, boolean addFragmentToBackStack,
      String fragmentTag) {

    FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
    fTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left,
        R.anim.out_to_right);

    fTransaction.replace(R.id.nav_item_fragment_container, fragment, fragmentTag);
    if (addFragmentToBackStack) {
      fTransaction.addToBackStack(null);
    }
    fTransaction.commitAllowingStateLoss();
  }

  /**
   * Adds on top of the current screen, which stays beneath it; plain commit() throws if called
   * after state is saved.
   */
  public void addFragment(Fragment fragment) {

    FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
    fTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.anim_static, R.anim.anim_static,
        R.anim.out_to_right);
    fTransaction.add(R.id.nav_item_fragment_container, fragment);
    fTransaction.addToBackStack(null);
    fTransaction.commit();
  }

  /**
   * Stacks into the separate aux_container under the tag "ShoppingListFragment", so it can later
   * be found by that tag.
   */
  public void launchShoppingListFragment(Fragment fragment) {
    FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
    fTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.anim_static, R.anim.anim_static,
        R.anim.out_to_right);
    fTransaction.add(R.id.aux_container, fragment, "ShoppingListFragment");
    fTransaction.addToBackStack(null);
    fTransaction.commit();
  }

  /**
   * Any exception in the handler is dropped, including a NullPointerException when
   * backGroundTouchListener was never set.
   */
  public void setOverlayTouchListener(final View overlay) {
    overlay.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        try {
          overlay.setEnabled(false);
          overlay.setClickable(false);

          backGroundTouchListener.onBackGroundTouch(currentFragment);

          overlay.setVisibility(View.GONE);

          delayReClick(overlay);
        } catch (Exception e) {
        }
      }
    });
  }

  /**
   * The Handler posts to the calling thread's looper, so this must run on a looper thread such as
   * the main thread; the view is held until the one-second delay ends, then re-enabled if not
   * null.
   */
  private void delayReClick(View menuTouch) {
    new Handler().postDelayed(new Runnable() {
      View button;

      {
        this.button = menuTouch;
      }

      @Override public void run() {
        if (button != null) {
          button.setEnabled(true);
          button.setClickable(true);
        }
      }
    }, 1000);
  }

  /**
   * Looks the overlay up from the current view rather than the field and skips everything once the
   * view is destroyed; the overlay stays disabled for its first second, so an immediate tap does
   * not close the menu.
   */
  private void activateTouchOverlay() {
    if (getView() != null) {
      View overlay = getView().findViewById(R.id.navigation_item_overlay);

      overlay.setEnabled(false);
      overlay.setClickable(false);

      overlay.setVisibility(View.VISIBLE);

      setOverlayTouchListener(overlay);
      delayReClick(overlay);
    }
  }

  /**
   * The module name only labels the analytics event; the list screen receives "settings" = "back"
   * and opens through launchShoppingListFragment.
   */
  protected void setShoppingListBtnOnClickLstner(final String module) {
    if (shoppingListBtn != null) {
      shoppingListBtn.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          FlurryTrackerHelper.onBannerShoppingListShortcutTap(module);
          Fragment fragment = new ShoppingListItemsFragment();
          Bundle bundle = new Bundle();
          bundle.putString("settings", "back");
          fragment.setArguments(bundle);
          launchShoppingListFragment(fragment);
        }
      });
    }
  }
}
