/*
 * Binds NavigationItemFragment's header views: the constructor looks up the menu button, logo,
 * shopping-list button and overlay in the source view and writes them into the target's fields.
 * Optional lookups leave a field null when the layout lacks that id. unbind clears those fields
 * and the target, and a second unbind throws IllegalStateException.
 */
package com.ixvito.mobile.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvito.mobile.android.R;

public class NavigationItemFragment_ViewBinding<T extends NavigationItemFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NavigationItemFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.menuButton = Utils.findOptionalViewAsType(source, R.id.imgBanner_list, "field 'menuButton'", Button.class);
    target.logoButton = Utils.findOptionalViewAsType(source, R.id.headerLogo, "field 'logoButton'", ImageView.class);
    target.shoppingListBtn = Utils.findOptionalViewAsType(source, R.id.icnlistoptions, "field 'shoppingListBtn'", ImageView.class);
    // Plain findViewById needs no type check for a View field and gives null when the id is
    // absent.
    target.overlay = source.findViewById(R.id.navigation_item_overlay);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.menuButton = null;
    target.logoButton = null;
    target.shoppingListBtn = null;
    target.overlay = null;

    this.target = null;
  }
}
