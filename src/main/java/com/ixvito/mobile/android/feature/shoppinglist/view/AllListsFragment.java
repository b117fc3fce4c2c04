/*
 * Serves as the view for AllListsPresenter on the shopping lists screen, with two layouts. Signed
 * in, a RecyclerView shows every list, which can be added, edited, deleted and activated through
 * the presenter. Signed out, it edits a single active list name that is read from and written to
 * LocalDb directly. onCreate injects the presenter, and onCreateView binds the views, attaches
 * this view and calls onFirstLoad; the presenter then drives the screen through the AllListsView
 * methods. Work in progress is bracketed by showProgressAnimation, which blocks touches on the
 * whole window, and hideProgressAnimation, which restores them. Changes to the active list are
 * pushed to ShoppingListItemsFragment through refreshListName and synchronizeList.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.shoppinglist.di.DaggerShoppingListComponent;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.AllListsPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.ShoppingList;
import com.ixvito.mobile.android.fragments.NavigationItemFragment;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.utils.TileBackground;

import java.util.List;

import javax.inject.Inject;

/*
    This fragment is responsible for displaying all the shopping lists under a list.
    In case of sign in displays all shopping lists of the user through an updatable list but
    in case of sign out it displays only one shopping list that is saved in local storage.
 */
public class AllListsFragment extends NavigationItemFragment implements AllListsView, ShoppingListAdapter.ShoppingListListener {

    /**
     * Error key that showErrorPopup matches case-insensitively; onDeleteActiveList passes it, and
     * its popup only closes, without reloading lists from the database.
     */
    public static final String KEY_DELETE_ACTIVE_LIST = "deleteActiveShoppingList";
    /**
     * Created only in initRecyclerView, so showShoppingLists, setIsEditMode, the sign-in edit mode
     * setters and the sign-in save listener all need initRecyclerView to have run first, or this
     * is null.
     */
    private ShoppingListAdapter mShoppingListAdapter;

    @BindView(R.id.shopping_list_recycler_view)
    RecyclerView recyclerView;

    /**
     * setSignInLayout and setSignOutLayout each show one of this section and completeSignInLayout
     * and hide the other.
     */
    @BindView(R.id.bottom_layout_sign_out)
    LinearLayout completeSignOutLayout;

    @BindView(R.id.bottom_layout_sign_in)
    RelativeLayout completeSignInLayout;

    @BindView(R.id.textListHeader)
    RelativeLayout headerLayout;

    @BindView(R.id.up_action_new)
    Button backButton;

    @BindView(R.id.txtTitle)
    TextView headerText;

    @BindView(R.id.ivEdit)
    Button editButton;

    @BindView(R.id.sign_in_edit_list)
    ImageButton signInEditButton;

    @BindView(R.id.sign_in_edit_layout_header)
    TextView signInEditLayoutHeader;

    @BindView(R.id.sign_in_save_list)
    ImageButton signInSaveButton;

    @BindView(R.id.sign_in_img_cancel)
    ImageView signInCancelButton;

    @BindView(R.id.sign_out_img_cancel)
    ImageView signOutCancelButton;

    @BindView(R.id.sign_out_edit_list)
    ImageButton signOutEditButton;

    @BindView(R.id.sign_out_edit_layout_header)
    TextView signOutEditLayoutHeader;

    @BindView(R.id.sign_out_save_list)
    ImageButton signOutSaveButton;

    @BindView(R.id.list_name_editText_sign_out)
    EditText signOutNameEditText;

    @BindView(R.id.list_name_text_sign_out)
    TextView signOutNameText;

    @BindView(R.id.items_count_text_sign_out)
    TextView signOutItemsCountText;

    @BindView(R.id.btnSignIn)
    Button signInButton;

    @BindView(R.id.sign_in_add_new_list_text)
    TextView signInAddNewText;

    @BindView(R.id.sign_in_add_new_list_edit_text)
    EditText signInAddNewEditText;

    /**
     * Overlay shown by showProgressAnimation; progressImage must have an AnimationDrawable
     * background, because that method casts it.
     */
    @BindView(R.id.progress_layout)
    RelativeLayout progressLayout;

    @BindView(R.id.progress_text)
    TextView progressText;

    @BindView(R.id.progress_image)
    ImageView progressImage;

    /**
     * Package-private so that AllListsFragment_MembersInjector, in the same package, can assign it
     * during inject in onCreate.
     */
    @Inject
    AllListsPresenter mAllListsPresenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen here, before onCreateView uses mAllListsPresenter; the cast needs
        // the app's Application to be LocalDb, or it throws ClassCastException.
        DaggerShoppingListComponent.builder().appComponent(((LocalDb) getActivity().getApplication()).getAppComponent())
                .build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_lists, container, false);
        // Binding comes before attachView and onFirstLoad, so any view call the presenter makes
        // during the first load finds bound views.
        ButterKnife.bind(this, view);
        mAllListsPresenter.attachView(this);
        TileBackground.fixBackgroundRepeat(completeSignInLayout);
        // Runs after attachView, so the presenter can call back into this fragment while loading.
        mAllListsPresenter.onFirstLoad();
        return view;
    }

    @Override
    public void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This fragment is the ShoppingListListener, so row taps and delete icon taps come back to
        // onItemClick, onDeleteIconClick and onDeleteActiveList.
        mShoppingListAdapter = new ShoppingListAdapter(this, false);
        recyclerView.setAdapter(mShoppingListAdapter);
    }

    @Override
    public void showShoppingLists(List<ShoppingList> shoppingLists) {
        // The whole data set is replaced and every row redrawn with notifyDataSetChanged; there is
        // no per-item diffing.
        mShoppingListAdapter.setShoppingListItemsDataSet(shoppingLists);
        mShoppingListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAddingProgress() {
        // The show*Progress methods differ only in the string resource handed to
        // showProgressAnimation.
        showProgressAnimation(R.string.addingList);
    }

    @Override
    public void showLoadingProgress() {
        showProgressAnimation(R.string.loading);
    }

    @Override
    public void showActivatingProgress() {
        showProgressAnimation(R.string.activating);
    }

    @Override
    public void showDeletingProgress() {
        showProgressAnimation(R.string.deleting);
    }

    @Override
    public void showRenamingProgress() {
        showProgressAnimation(R.string.renaming);
    }

    @Override
    public void backPressed() {
        getActivity().onBackPressed();
    }

    @Override
    public String getBannerName() {
        // The banner id comes from the string resource banner_id.
        return getResources().getString(R.string.banner_id);
    }

    //To refresh the shopping list header after the active list is changed
    @Override
    public void refreshListName() {
        // The items fragment is found by the tag "ShoppingListFragment"; if no fragment has that
        // tag, or it has another type, nothing is refreshed.
        Fragment shoppingListFragment = getFragmentManager().findFragmentByTag("ShoppingListFragment");
        if (shoppingListFragment != null && shoppingListFragment instanceof ShoppingListItemsFragment) {
            ((ShoppingListItemsFragment) shoppingListFragment).setShoppingListHeader();
        }
    }

    @Override
    public void showProgressAnimation(int progressMessage) {
        progressText.setText(progressMessage);
        progressLayout.setVisibility(android.view.View.VISIBLE);
        // The cast assumes the progress image background is an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        AnimationDrawable animation = (AnimationDrawable) progressImage.getBackground();
        animation.start();
        // Blocks touches on the whole activity window until hideProgressAnimation calls
        // enableTouch, so every show must be paired with a hide or the screen stays unresponsive.
        disableTouch();
    }

    @Override
    public void hideProgressAnimation() {
        progressLayout.setVisibility(android.view.View.GONE);
        enableTouch();
    }

    public void disableTouch() {
        // Passing FLAG_NOT_TOUCHABLE as both value and mask sets just that bit and leaves the
        // window's other flags as they are.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableTouch() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void showErrorPopup(String error) {
        // Any exception while building or showing the dialog is printed and swallowed, so no popup
        // appears and the caller is not told.
        try {
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated without a parent because setContentView below gives the view its place in
            // the dialog.
            View view = inflater.inflate(R.layout.sync_list_failed, null);
            TextView header = (TextView) view.findViewById(R.id.heading_text);
            TextView tv = (TextView) view.findViewById(R.id.error_message);
            Button btnCancel = (Button) view.findViewById(R.id.close_btn);
            dialog.setContentView(view);
            // By default, closing the popup also reloads the lists from the database through the
            // presenter, so the screen goes back to the stored state after a failed operation.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    mAllListsPresenter.getShoppingListsFromDB();
                }
            });
            // Keys are compared ignoring case; an unmatched key still shows the dialog, with no
            // header or message set here and with the reloading close button.
            if ("activatingShoppingList".equalsIgnoreCase(error)) {
                header.setText(getString(R.string.activationError));
                tv.setText(Html.fromHtml(getString(R.string.errorInActivating)));
            } else if ("creatingShoppingList".equalsIgnoreCase(error)) {
                header.setText(getString(R.string.additionError));
                tv.setText(Html.fromHtml(getString(R.string.errorInAdding)));
            } else if ("deletingShoppingList".equalsIgnoreCase(error)) {
                header.setText(getString(R.string.deleteError));
                tv.setText(Html.fromHtml(getString(R.string.errorInDeleting)));
            } else if ("renamingShoppingList".equalsIgnoreCase(error)) {
                header.setText(getString(R.string.renameError));
                tv.setText(Html.fromHtml(getString(R.string.errorInRenaming)));
            } else if ("emptyShoppingListName".equalsIgnoreCase(error)) {
                header.setText(getString(R.string.invalidListName));
                tv.setText(Html.fromHtml(getString(R.string.emptyListName)));
            } else if (KEY_DELETE_ACTIVE_LIST.equalsIgnoreCase(error)) {
                header.setText(getString(R.string.error));
                tv.setText(Html.fromHtml(getString(R.string.deleteActiveList)));
                // For the active-list key the close listener is replaced, so closing only
                // dismisses and does not reload.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            // Not cancelable, so back or an outside tap cannot dismiss it; the close button is the
            // only way out.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //To synchronize the items shown in the shopping list fragment
    @Override
    public void synchronizeList() {
        // Same tag lookup as refreshListName; nothing happens if the items fragment is absent or
        // of another type.
        Fragment shoppingListFragment = getFragmentManager().findFragmentByTag("ShoppingListFragment");
        if (shoppingListFragment != null && shoppingListFragment instanceof ShoppingListItemsFragment) {
            ((ShoppingListItemsFragment) shoppingListFragment).synchronizeFromAllLists();
        }
    }

    @Override
    public void setSignInLayout() {
        completeSignOutLayout.setVisibility(View.GONE);
        completeSignInLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSignOutLayout() {
        // While signed out, the only list shown is the active list name stored in LocalDb.
        signOutNameText.setText(LocalDb.getActiveShoppingList());
        completeSignOutLayout.setVisibility(View.VISIBLE);
        completeSignInLayout.setVisibility(View.GONE);
    }

    @Override
    public void setSignOutEditMode() {
        signOutEditButton.setVisibility(View.GONE);
        signOutSaveButton.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the header's space in the layout, where GONE would collapse it; the name
        // text and count are swapped for the edit field, which is prefilled with the current name.
        signOutEditLayoutHeader.setVisibility(View.INVISIBLE);
        signOutCancelButton.setVisibility(View.VISIBLE);
        signOutNameText.setVisibility(View.GONE);
        signOutItemsCountText.setVisibility(View.GONE);
        signOutNameEditText.setText(LocalDb.getActiveShoppingList());
        signOutNameEditText.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetSignOutEditMode() {
        signOutEditButton.setVisibility(View.VISIBLE);
        signOutSaveButton.setVisibility(View.GONE);
        signOutEditLayoutHeader.setVisibility(View.VISIBLE);
        signOutCancelButton.setVisibility(View.GONE);
        // The name is read back from LocalDb, so after cancel the typed text is dropped and after
        // save the new name appears.
        signOutNameText.setText(LocalDb.getActiveShoppingList());
        signOutNameText.setVisibility(View.VISIBLE);
        signOutItemsCountText.setVisibility(View.VISIBLE);
        signOutNameEditText.setVisibility(View.GONE);
    }

    @Override
    public void setCount(int count) {
        // For example, a count of 3 shows "( 3 items )"; the text is fixed English, not a string
        // resource.
        signOutItemsCountText.setText("( " + count + " items )");
    }

    @Override
    public void initSignOutTouchListeners() {
        // Wires every signed-out control; the header listener is shared with
        // initSignInTouchListeners.
        setHeaderLayoutTouchListener();
        setSignOutEditButtonTouchListener();
        setSignOutCancelButtonTouchListener();
        setSignOutSaveButtonTouchListener();
        setSignOutNameEditTextTouchListener();
        setSignOutNameEditTextEditorAction();
        setSignInButtonTouchListener();
    }

    @Override
    public void setHeaderLayout() {
        backButton.setVisibility(View.INVISIBLE);
        editButton.setVisibility(View.INVISIBLE);
        headerText.setText(getString(R.string.selectList));
    }

    //To finish the list name view with a back press
    private void setHeaderLayoutTouchListener() {
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header works like the back key.
                getActivity().onBackPressed();
            }
        });
    }

    private void setSignOutCancelButtonTouchListener() {
        signOutCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSignOutEditMode();
                hideKeyboard();
            }
        });
    }

    private void setSignOutEditButtonTouchListener() {
        signOutEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSignOutEditMode();
            }
        });
    }

    private void setSignOutSaveButtonTouchListener() {
        signOutSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing with "" only rejects a fully empty field; a whitespace-only name
                // passes here, unlike the signed-in add field, which trims.
                if ("".equalsIgnoreCase(signOutNameEditText.getText().toString()))
                    Toast.makeText(getContext(), "Please enter valid list name", Toast.LENGTH_SHORT).show();
                else {
                    // The name goes straight to LocalDb without the presenter; refreshListName
                    // then updates the items fragment's header, and resetSignOutEditMode reads the
                    // new name back.
                    LocalDb.setActiveShoppingList(signOutNameEditText.getText().toString());
                    refreshListName();
                    resetSignOutEditMode();
                    hideKeyboard();
                }
            }
        });
    }

    private void setSignInButtonTouchListener() {
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignInActivity.class);
                intent.putExtra("navigatedFrom", "ShoppingList");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
            }
        });
    }

    private void setSignOutNameEditTextEditorAction() {
        signOutNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action runs the same save path as the save button; returning
                // false lets the default handling of the action run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if ("".equalsIgnoreCase(signOutNameEditText.getText().toString()))
                        Toast.makeText(getContext(), "Please enter valid list name", Toast.LENGTH_SHORT).show();
                    else {
                        LocalDb.setActiveShoppingList(signOutNameEditText.getText().toString());
                        refreshListName();
                        resetSignOutEditMode();
                        hideKeyboard();
                    }
                }
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setSignOutNameEditTextTouchListener() {
        signOutNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch sets the cancel icon as the right compound drawable, which is index
                // 2 of getCompoundDrawables read below.
                signOutNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_text_field_cancel, 0);
                // Clear the text when the touch ends on the cancel icon at the right edge
                if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= (signOutNameEditText.getWidth() - signOutNameEditText.getCompoundDrawables()[2].getBounds().width())) {
                    // For example, with a field 600 px wide and a 48 px icon, a touch ending at x
                    // 552 or beyond clears the text, and returning true consumes the event.
                    signOutNameEditText.setText("");
                    return true;
                }
                // Other touches return false, so the EditText still handles focus and cursor
                // placement itself.
                return false;
            }
        });
    }

    private void hideKeyboard() {
        // The window token comes from the focused view; if nothing has focus the keyboard is left
        // as it is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInputFromWindow switches the keyboard state, so it opens the keyboard only
        // when it is currently hidden; it is called after requestFocus on the add field.
        inputMethodManager.toggleSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void initSignInTouchListeners() {
        // Wires every signed-in control, sharing only the header listener with the signed-out set.
        setHeaderLayoutTouchListener();
        setSignInCancelButtonTouchListener();
        setSignInEditButtonTouchListener();
        setSignInSaveButtonTouchListener();
        setSignInAddNewTextTouchListener();
        setSignInAddNewEditTextTouchListener();
        setSignInAddNewEditTextFocusChangeListener();
    }

    @Override
    public void setIsEditMode(boolean isEditMode) {
        // Only the adapter's flag changes here; rows pick it up when setSignInEditMode or
        // resetSignInEditMode calls notifyDataSetChanged.
        mShoppingListAdapter.setIsEditMode(isEditMode);
    }

    @Override
    public void setSignInEditMode() {
        signInEditButton.setVisibility(View.GONE);
        signInSaveButton.setVisibility(View.VISIBLE);
        signInEditLayoutHeader.setVisibility(View.INVISIBLE);
        signInCancelButton.setVisibility(View.VISIBLE);
        // Redraws every row so it renders with the adapter's current edit mode flag.
        mShoppingListAdapter.notifyDataSetChanged();
    }

    @Override
    public void resetSignInEditMode() {
        signInEditButton.setVisibility(View.VISIBLE);
        signInSaveButton.setVisibility(View.GONE);
        signInEditLayoutHeader.setVisibility(View.VISIBLE);
        signInCancelButton.setVisibility(View.GONE);
        mShoppingListAdapter.notifyDataSetChanged();
    }

    private void setSignInCancelButtonTouchListener() {
        signInCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves edit mode and reloads the lists from the database, so the rows
                // again show the stored names.
                mAllListsPresenter.resetEditMode();
                mAllListsPresenter.getShoppingListsFromDB();
                hideKeyboard();
            }
        });
    }

    private void setSignInEditButtonTouchListener() {
        signInEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAllListsPresenter.setEditMode();
            }
        });
    }

    private void setSignInSaveButtonTouchListener() {
        signInSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAllListsPresenter.resetEditMode();
                // Edit mode is reset first, then the adapter's current data set, including any
                // edited names, goes to the presenter for validation.
                mAllListsPresenter.isEditedNamesValid(mShoppingListAdapter.getShoppingListDataSet());
                hideKeyboard();
            }
        });
    }

    private void setSignInAddNewTextTouchListener() {
        signInAddNewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInAddNewText.setVisibility(View.GONE);
                signInAddNewEditText.setVisibility(View.VISIBLE);
                signInAddNewEditText.requestFocus();
                showKeyboard(signInAddNewEditText);
            }
        });
    }

    private void setSignInAddNewEditTextTouchListener() {
        signInAddNewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The name is trimmed: "   " is rejected with a toast, and "  Milk " creates a
                    // list named "Milk"; in both cases the keyboard closes and the add text
                    // returns.
                    if (v.getText().toString().trim().length() == 0)
                        Toast.makeText(getContext(), "Please enter valid list name", Toast.LENGTH_SHORT).show();
                    else
                        mAllListsPresenter.createList(v.getText().toString().trim());
                    hideKeyboard();
                    signInAddNewText.setVisibility(View.VISIBLE);
                    signInAddNewEditText.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    private void setSignInAddNewEditTextFocusChangeListener() {
        signInAddNewEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the edit field back to the add-new text, the same as
                // after Done.
                if (!hasFocus) {
                    hideKeyboard();
                    signInAddNewText.setVisibility(View.VISIBLE);
                    signInAddNewEditText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onItemClick(ShoppingList shoppingList) {
        // Tapping a row asks the presenter to make that list the active one.
        mAllListsPresenter.activateList(shoppingList);
    }

    @Override
    public void onDeleteIconClick(ShoppingList shoppingList, int count) {
        // The list goes to the presenter's addToDeleteList; the count argument is not passed on.
        mAllListsPresenter.addToDeleteList(shoppingList);
    }

    @Override
    public void onDeleteActiveList() {
        // The adapter reports an attempt to delete the active list; it gets the popup whose close
        // button does not reload.
        showErrorPopup(KEY_DELETE_ACTIVE_LIST);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter's onDestroy runs after the fragment's own teardown.
        mAllListsPresenter.onDestroy();
    }

    @Override
    public void onResume() {
        // The presenter's onResume runs before super.onResume.
        mAllListsPresenter.onResume();
        super.onResume();
    }
}
