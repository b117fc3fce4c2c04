/*
 * Binds the all-lists screen's views onto the target fragment's fields and clears them again on
 * unbind. The constructor first lets the parent binding wire its views, then resolves each id
 * within source and casts it to the field's widget type. So every id here must exist in the
 * inflated layout with a matching class. unbind releases the same fields so the fragment holds no
 * views after its layout is gone, and the two methods must name the same set of fields.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.fragments.NavigationItemFragment_ViewBinding;

/**
 * Generic in T so that subclasses of the fragment reuse these bindings. Extending the parent
 * binding means the views it binds are bound and released together with these.
 */
public class AllListsFragment_ViewBinding<T extends AllListsFragment> extends NavigationItemFragment_ViewBinding<T> {
  @UiThread
  public AllListsFragment_ViewBinding(T target, View source) {
    super(target, source);

    // Each lookup is required: a missing id, or a view of another class, fails here with the
    // quoted field name in the message instead of leaving the field null.
    target.backButton = Utils.findRequiredViewAsType(source, R.id.up_action_new, "field 'backButton'", Button.class);
    target.editButton = Utils.findRequiredViewAsType(source, R.id.ivEdit, "field 'editButton'", Button.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.textListHeader, "field 'headerLayout'", RelativeLayout.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'headerText'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.shopping_list_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.progressImage = Utils.findRequiredViewAsType(source, R.id.progress_image, "field 'progressImage'", ImageView.class);
    // The sign-out panel and its controls. Its container is a LinearLayout while the sign-in
    // container below is a RelativeLayout, so each field type must match its own layout tag.
    target.completeSignOutLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout_sign_out, "field 'completeSignOutLayout'", LinearLayout.class);
    target.signOutCancelButton = Utils.findRequiredViewAsType(source, R.id.sign_out_img_cancel, "field 'signOutCancelButton'", ImageView.class);
    target.signOutEditLayoutHeader = Utils.findRequiredViewAsType(source, R.id.sign_out_edit_layout_header, "field 'signOutEditLayoutHeader'", TextView.class);
    target.signOutEditButton = Utils.findRequiredViewAsType(source, R.id.sign_out_edit_list, "field 'signOutEditButton'", ImageButton.class);
    target.signOutSaveButton = Utils.findRequiredViewAsType(source, R.id.sign_out_save_list, "field 'signOutSaveButton'", ImageButton.class);
    target.signOutNameEditText = Utils.findRequiredViewAsType(source, R.id.list_name_editText_sign_out, "field 'signOutNameEditText'", EditText.class);
    target.signOutNameText = Utils.findRequiredViewAsType(source, R.id.list_name_text_sign_out, "field 'signOutNameText'", TextView.class);
    target.signOutItemsCountText = Utils.findRequiredViewAsType(source, R.id.items_count_text_sign_out, "field 'signOutItemsCountText'", TextView.class);
    // Sign-in panel controls, including an add-new-list text and edit text pair that the sign-out
    // panel lacks.
    target.signInButton = Utils.findRequiredViewAsType(source, R.id.btnSignIn, "field 'signInButton'", Button.class);
    target.completeSignInLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout_sign_in, "field 'completeSignInLayout'", RelativeLayout.class);
    target.signInCancelButton = Utils.findRequiredViewAsType(source, R.id.sign_in_img_cancel, "field 'signInCancelButton'", ImageView.class);
    target.signInEditLayoutHeader = Utils.findRequiredViewAsType(source, R.id.sign_in_edit_layout_header, "field 'signInEditLayoutHeader'", TextView.class);
    target.signInEditButton = Utils.findRequiredViewAsType(source, R.id.sign_in_edit_list, "field 'signInEditButton'", ImageButton.class);
    target.signInSaveButton = Utils.findRequiredViewAsType(source, R.id.sign_in_save_list, "field 'signInSaveButton'", ImageButton.class);
    target.signInAddNewText = Utils.findRequiredViewAsType(source, R.id.sign_in_add_new_list_text, "field 'signInAddNewText'", TextView.class);
    target.signInAddNewEditText = Utils.findRequiredViewAsType(source, R.id.sign_in_add_new_list_edit_text, "field 'signInAddNewEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    // target is read into a local before super.unbind(), so the fields below can still be nulled
    // even if the parent's unbind clears its stored target.
    T target = this.target;
    super.unbind();

    // Nulling every field lets the views and their layout be collected while the fragment instance
    // lives on. The fragment must not touch these fields after unbind.
    target.backButton = null;
    target.editButton = null;
    target.headerLayout = null;
    target.headerText = null;
    target.recyclerView = null;
    target.progressLayout = null;
    target.progressText = null;
    target.progressImage = null;
    target.completeSignOutLayout = null;
    target.signOutCancelButton = null;
    target.signOutEditLayoutHeader = null;
    target.signOutEditButton = null;
    target.signOutSaveButton = null;
    target.signOutNameEditText = null;
    target.signOutNameText = null;
    target.signOutItemsCountText = null;
    target.signInButton = null;
    target.completeSignInLayout = null;
    target.signInCancelButton = null;
    target.signInEditLayoutHeader = null;
    target.signInEditButton = null;
    target.signInSaveButton = null;
    target.signInAddNewText = null;
    target.signInAddNewEditText = null;
  }
}
