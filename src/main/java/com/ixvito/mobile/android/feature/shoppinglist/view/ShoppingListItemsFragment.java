/*
 * Shows the active shopping list's items in a RecyclerView and passes each user action to two
 * injected presenters. The methods marked as overrides implement ShoppingListItemsView and
 * ShoppingBarcodeView, the interfaces through which this fragment is attached to those presenters.
 * onCreate injects the presenters. onCreateView then binds the views, attaches this fragment to
 * both presenters and asks the items presenter for the first load, so the presenters must exist
 * before any view callback runs. Edit mode is one flag kept in step across this fragment, the
 * adapter and the touch helper, and it swaps the header, save, cancel and delete controls. Items
 * added, edited or scanned elsewhere come back through activity results or barcode callbacks,
 * which lead to a sync or a reload from the local database.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.vision.barcode.Barcode;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.barcode.BarcodeScanner;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.shoppinglist.di.DaggerShoppingListComponent;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingBarcodePresenter;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListItemsPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.fragments.NavigationItemFragment;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;

import java.util.List;

import javax.inject.Inject;

public class ShoppingListItemsFragment extends NavigationItemFragment implements ShoppingListItemsView, ShoppingListItemsAdapter.ShoppingListItemListener, ShoppingBarcodeView {

    /**
     * Request code for the details screen; onActivityResult branches only on the result code,
     * never on this value, so results from the add and details screens are handled alike.
     */
    private final static int KEY_DETAILS_REQUEST_CODE = 1;
    public final static String KEY_EDIT_MODE_ON = "KEY_EDIT_MODE_ON";
    /**
     * Extra key under which onItemClicked hands the tapped item to the details activity.
     */
    public final static String KEY_ITEM_EXTRA = "shoppingListItem";
    /**
     * Filled by Dagger in onCreate and null until then, so no view callback may run before
     * onCreate.
     */
    @Inject ShoppingListItemsPresenter mshoppingListItemsPresenter;
    @Inject ShoppingBarcodePresenter mShoppingBarcodePresenter;
    @BindView (R.id.imgCross) ImageView cancelImage;
    @BindView (R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.tab_view) LinearLayout tabView;
    @BindView(R.id.image_scanner) ImageView imageScanner;
    @BindView(R.id.addItemsEditText) EditText addItemsEditText;
    @BindView(R.id.textListHeader) RelativeLayout textListHeader;
    @BindView(R.id.editIcon) ImageView editIcon;
    @BindView(R.id.delete_item_button) Button deleteItemButton;
    @BindView(R.id.delete_all_items_button) Button deleteAllItemsButton;
    @BindView(R.id.txtTitle) TextView shoppingListTitle;
    @BindView(R.id.shopping_list_recycler_view) RecyclerView recyclerView;
    private ItemTouchHelper mItemTouchHelper;
    @BindView(R.id.no_items_text) TextView noItemsText;
    @BindView(R.id.ivsave) Button saveButton;
    @BindView(R.id.items_edit_layout) RelativeLayout itemsEditLayout;
    @BindView(R.id.main_layout) RelativeLayout mainLayout;
    @BindView(R.id.loader_view) ImageView loaderView;
    @BindView(R.id.progress_layout) RelativeLayout progressLayout;
    @BindView(R.id.progress_image) ImageView progressImage;
    @BindView(R.id.progress_text) TextView progressText;
    private ShoppingListItemsAdapter shoppingListItemsAdapter;
    /**
     * Local copy of edit mode, written only by setIsEditMode; resetNoItemsView reads it to keep
     * the edit icon hidden while editing.
     */
    private boolean mIsEditMode;
    private ShoppingListItemTouchHelper shoppingListItemTouchHelper;
    /**
     * True only when the "settings" argument equals "back", ignoring case; it is passed to the
     * presenter's first load.
     */
    private boolean showBackButton;
    /**
     * When true and the host is a WeeklyAdActivity, opening all lists also registers the new
     * fragment with that activity.
     */
    private boolean fromWeeklyAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the feature component from the application-wide one, which requires the
        // application object to be a LocalDb, then injects both presenters.
        DaggerShoppingListComponent
                .builder()
                .appComponent(((LocalDb)getActivity().getApplication()).getAppComponent())
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_list_items, container, false);
        ButterKnife.bind(this, view);
        TileBackground.fixBackgroundRepeat(mainLayout);
        currentFragment = 6;
        Bundle bundle = getArguments();

        // Without arguments both flags stay false, so the plain menu button is used and no weekly
        // ad link is made.
        if (bundle != null) {
            String setting = bundle.getString("settings");
            showBackButton = "back".equalsIgnoreCase(setting);
            fromWeeklyAd = bundle.getBoolean("fromWeeklyAd", false);
        }

        // Both presenters are attached before onFirstLoad, so any view callbacks raised by the
        // first load find a view in place.
        mShoppingBarcodePresenter.attachView(this);
        mshoppingListItemsPresenter.attachView(this);

        mshoppingListItemsPresenter.onFirstLoad(showBackButton);

        return view;
    }

    @Override
    public void showBackButton() {
        // menuButton comes from the base fragment and may be null, so every use of it here is
        // guarded.
        if(menuButton != null) {
            menuButton.setBackgroundResource(R.drawable.icn_back);
            // Replaces the menu behaviour with a back action that is delegated to the host
            // activity.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void showMenuButton() {
        if(menuButton != null) {
            menuButton.setBackgroundResource(R.drawable.list);
        }
    }

    @Override
    public void initTouchListeners() {
        setMenuTouchListener();
        setOverlayTouchListener(overlay);
        setEditButtonClickListener();
        setCancelImageClickListener();
        setSaveButtonClickListener();
        setHeaderTextClickListener();
        setAddItemsEditTextClickListener();
        setImageScannerClickListener();
        setDeleteItemButtonClickListener();
        setDeleteAllItemsButtonClickListener();
    }

    @Override
    public void intiSwipeToRefreshLyout() {
        // Passing the same colour four times gives a single-colour spinner; pull to refresh is
        // enabled only for a logged-in user.
        final int arrowColor = ContextCompat.getColor(getActivity(), R.color.banner_color);
        swipeRefreshLayout.setColorSchemeColors(arrowColor, arrowColor, arrowColor, arrowColor);
        swipeRefreshLayout.setEnabled(LocalDb.isLoggedIn());

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the built-in spinner after 600 ms and only then asks the presenter to sync
                // the active list.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        mshoppingListItemsPresenter.synchroniseActiveShoppingList();
                    }
                }, 600);
            }
        });
    }

    @Override
    public void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter and the touch helper both start with edit mode off; setIsEditMode later
        // updates both together.
        shoppingListItemsAdapter = new ShoppingListItemsAdapter(this, false);
        recyclerView.setAdapter(shoppingListItemsAdapter);
        shoppingListItemTouchHelper = new ShoppingListItemTouchHelper(shoppingListItemsAdapter, false, getContext());
        // The helper is kept in a field so that onStartDrag can start drags requested by the
        // adapter.
        mItemTouchHelper = new ItemTouchHelper(shoppingListItemTouchHelper);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void setShoppingListHeader() {
        shoppingListTitle.setText(LocalDb.getActiveShoppingList());
    }

    @Override
    public void showShoppingListItems(List<ShoppingListItem> shoppingListItems) {
        // Replaces the whole data set and redraws every row at once.
        shoppingListItemsAdapter.setShoppingListItemsDataSet(shoppingListItems);
        shoppingListItemsAdapter.notifyDataSetChanged();
    }

    private void setEditButtonClickListener() {
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before entering edit mode, all delete marks are cleared and the items are saved,
                // so edit mode begins with no item marked for delete.
                mshoppingListItemsPresenter.updateAllDeleteItemToFalse();
                mshoppingListItemsPresenter.saveItems();
                mshoppingListItemsPresenter.setEditMode();
            }
        });
    }

    private void setCancelImageClickListener() {
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the edits by resetting the items and then leaves edit mode.
                mshoppingListItemsPresenter.resetItems();
                mshoppingListItemsPresenter.resetEditMode();
            }
        });
    }

    private void setSaveButtonClickListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save clears the delete marks and leaves edit mode, then lets the presenter
                // either sync or just show the items.
                mshoppingListItemsPresenter.updateAllDeleteItemToFalse();
                mshoppingListItemsPresenter.resetEditMode();
                mshoppingListItemsPresenter.syncOrShowItems();
            }
        });
    }

    private void setHeaderTextClickListener() {
        textListHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllListsFragment fragment = new AllListsFragment();
                // Only a weekly ad host is told about the new fragment; any other host just gets
                // the transaction.
                if(fromWeeklyAd && getActivity() instanceof WeeklyAdActivity) {
                    ((WeeklyAdActivity) getActivity()).setActiveShopListInstance(fragment);
                }
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
                // Replacing into the list container and adding to the back stack lets back return
                // here; the same slide animations are used for entering, exiting and popping.
                fragmentTransaction.replace(R.id.shopping_list_fragment_container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    private void setAddItemsEditTextClickListener() {
        addItemsEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(getActivity(),ShoppingListAddItemActivity.class);
                // Request code 0; what comes back is handled by its result code in
                // onActivityResult.
                startActivityForResult(addIntent,0);
            }
        });
    }

    private void setImageScannerClickListener() {
        imageScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new scanner is created on each tap, and each scanned raw value goes straight
                // to the barcode presenter for lookup.
                BarcodeScanner mBarcodeScanner = new BarcodeScanner(getActivity(),
                        new BarcodeScanner.ScannerListener() {
                            @Override
                            public void onScanned(Barcode code) {
                                mShoppingBarcodePresenter.getUpcItem(code.rawValue);
                            }
                        });
                mBarcodeScanner.startScan();
            }
        });
    }

    private void setDeleteItemButtonClickListener() {
        deleteItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mshoppingListItemsPresenter.updateSelectedItemStatusToDelete();
            }
        });
    }

    private void setDeleteAllItemsButtonClickListener() {
        deleteAllItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting all items needs confirmation first, while deleting the selected items
                // acts at once.
                showConfirmationDialog();
            }
        });
    }

    @Override
    public void setEditModeView() {
        // Pull to refresh is off while editing; resetEditModeView restores it according to login
        // state.
        swipeRefreshLayout.setEnabled(false);
        editIcon.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        if(menuButton != null)
            menuButton.setVisibility(View.GONE);
        cancelImage.setVisibility(View.VISIBLE);
        tabView.setVisibility(View.VISIBLE);
        textListHeader.setVisibility(View.GONE);
        itemsEditLayout.setVisibility(View.GONE);
        // Rows redraw from the adapter's own edit flag, which is set in setIsEditMode, so rows
        // change only once that flag is set.
        shoppingListItemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void resetEditModeView() {
        swipeRefreshLayout.setEnabled(LocalDb.isLoggedIn());
        editIcon.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        if(menuButton != null)
            menuButton.setVisibility(View.VISIBLE);
        cancelImage.setVisibility(View.GONE);
        tabView.setVisibility(View.GONE);
        textListHeader.setVisibility(View.VISIBLE);
        itemsEditLayout.setVisibility(View.VISIBLE);
        shoppingListItemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadingProgress() {
        showProgressAnimation(R.string.loading);
    }

    @Override
    public void showSynchronisingProgress() {
        showProgressAnimation(R.string.synchronising);
    }

    @Override
    public void setNoItemsView() {
        noItemsText.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the icon's space in the layout, whereas GONE would remove it.
        editIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void resetNoItemsView() {
        noItemsText.setVisibility(View.GONE);
        // In edit mode the icon stays hidden, matching setEditModeView.
        if(!mIsEditMode) {
            editIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showConfirmationDialog() {
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(getActivity());
        alertbuilder.setTitle(getResources().getString(R.string.delete));
        alertbuilder.setMessage(R.string.deleteAllItems);
        alertbuilder.setIcon(R.drawable.ic_dialog_alert_holo_light);
        // The positive button is labelled cancel and does nothing; the destructive action is on
        // the negative button.
        alertbuilder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        alertbuilder.setNegativeButton(getResources().getString(R.string.delete_all), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Marks every item for delete through the presenter.
                mshoppingListItemsPresenter.setAllItemsStatusToDelete();
            }
        });
        alertbuilder.show();
    }

    @Override
    public void disableDeleteButton() {
        deleteItemButton.setEnabled(false);
        // Grey text shows the disabled state; enableDeleteButton restores white.
        deleteItemButton.setTextColor(Color.parseColor("#999999"));
    }

    @Override
    public void enableDeleteButton() {
        deleteItemButton.setEnabled(true);
        deleteItemButton.setTextColor(Color.WHITE);
    }

    @Override
    public void refreshList() {
        mshoppingListItemsPresenter.getShoppingListItemsFromDB();
    }

    @Override
    public void synchronizeFromAllLists() {
        // Reloads the title for the newly active list, syncs it, and reads login state again for
        // pull to refresh.
        shoppingListTitle.setText(LocalDb.getActiveShoppingList());
        mshoppingListItemsPresenter.synchroniseActiveShoppingList();
        swipeRefreshLayout.setEnabled(LocalDb.isLoggedIn());
    }

    @Override
    public void setIsEditMode(boolean isEditMode) {
        // Fragment, adapter and touch helper must agree, otherwise rows or drag handling would act
        // in the wrong mode.
        this.mIsEditMode = isEditMode;
        shoppingListItemsAdapter.setmIsEditMode(isEditMode);
        shoppingListItemTouchHelper.setmIsEditMode(isEditMode);
    }

    @Override
    public void showSyncFailed() {
        // Any exception while building or showing the dialog is only printed, so a failure here
        // does not propagate to the caller.
        try{
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (dialog.getWindow() != null) {
                // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }

            LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.sync_list_failed, null);

            TextView tv = (TextView) view.findViewById(R.id.error_message);
            // The message string is parsed as HTML so that its markup is rendered.
            tv.setText(Html.fromHtml(getString(R.string.sync_failed)));

            Button btnCancel;
            btnCancel = (Button)view.findViewById(R.id.close_btn);

            dialog.setContentView(view);

            btnCancel.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing reloads items from the local database, so the list shows local data
                    // after a failed sync.
                    dialog.dismiss();
                    mshoppingListItemsPresenter.getShoppingListItemsFromDB();
                }
            });

            // Not cancelable, so the close button, along with its reload, is the only way out.
            dialog.setCancelable(false);
            dialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showProgressAnimation(int progressMessage) {
        progressText.setText(progressMessage);
        progressLayout.setVisibility(View.VISIBLE);
        // Relies on the progress image's background being an AnimationDrawable; any other
        // background makes this cast throw.
        AnimationDrawable animationDrawable = (AnimationDrawable) progressImage.getBackground();
        animationDrawable.start();
        // Each show must be matched by hideProgressAnimation, which clears the flag; until then
        // the whole window ignores touches.
        disableTouch();
    }

    @Override
    public void hideProgressAnimation() {
        progressLayout.setVisibility(View.GONE);
        enableTouch();
    }

    public void disableTouch() {
        // The flag is set on the activity window, so input is blocked for every view in the host,
        // not only this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableTouch() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onPurchaseCheckBoxChecked(ShoppingListItem shoppingListItem, boolean checked) {
        boolean setStatus = false;
        // setStatus is true unless the status equals "+1" ignoring case; for example "+1" gives
        // false, while "0" or null gives true, because equalsIgnoreCase(null) returns false.
        if(!"+1".equalsIgnoreCase(shoppingListItem.itemStatus)){
            setStatus = true;
        }
        // The checked state is sent as the string "true" or "false", not as a boolean.
        mshoppingListItemsPresenter.updatePurchaseFlag(shoppingListItem._id, checked ? "true" :
                "false", setStatus);

    }

    @Override
    public void onDeleteCheckBoxEditModeChecked(ShoppingListItem shoppingListItem, boolean checked) {
        mshoppingListItemsPresenter.updateDeleteItem(shoppingListItem._id, checked ? "true" :
                "false");
    }

    @Override
    public void onItemClicked(ShoppingListItem shoppingListItem) {
        Intent intent = new Intent(getActivity(), ShoppingListItemDetailsActivity.class);
        intent.putExtra(ShoppingListItemsFragment.KEY_ITEM_EXTRA, shoppingListItem);
        // The details screen reports back through onActivityResult, where result code 3 reloads
        // items from the database.
        startActivityForResult(intent, KEY_DETAILS_REQUEST_CODE);
    }

    @Override
    public void updateDisplayOrder(List<ShoppingListItem> shoppingListItems) {
        mshoppingListItemsPresenter.updateDisplayOrder(shoppingListItems);
    }

    @Override
    public void updateItemStatusToDelete(ShoppingListItem shoppingListItem) {
        mshoppingListItemsPresenter.updateSingleItemStatusToDelete(shoppingListItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mshoppingListItemsPresenter.onDestroy();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Uses the helper created in initRecyclerView, so that method must have run first.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 is treated as an added item, and 3 reloads from the local database; every
        // other code, including a cancel, does nothing.
        if(resultCode == 2) {
            onItemAdded();
        }else if(resultCode == 3) {
            mshoppingListItemsPresenter.getShoppingListItemsFromDB();
        }
    }

    @Override
    public void onItemAdded() {
        // Logged-in users get a sync of the active list; otherwise only the local database is read
        // again.
        if(LocalDb.isLoggedIn()) {
            mshoppingListItemsPresenter.synchroniseActiveShoppingList();
        } else {
            mshoppingListItemsPresenter.getShoppingListItemsFromDB();
        }
    }

    @Override
    public void showInvalidBarcodeAlert() {
        // A short toast asks the user to scan again.
        Toast.makeText(getActivity(), getResources().getString(R.string.try_scannin_again), Toast.LENGTH_SHORT).show();
    }
}
