/*
 * Home page card for the active shopping list: tapping the header stacks the list screen over the
 * page, tapping the add field opens the add-item screen for a result, and the scan button reads a
 * barcode whose raw value goes to the injected presenter. The fragment is the presenter's view, so
 * item-added and invalid-barcode notices appear as short toasts, and onActivityResult reuses the
 * same item-added toast. The list name label is refreshed on each resume.
 */
package com.ixvito.mobile.android.HomeScreenWidget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.barcode.BarcodeScanner;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.shoppinglist.di.DaggerShoppingListComponent;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingBarcodePresenter;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingBarcodeView;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListAddItemActivity;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;

import javax.inject.Inject;

/**
 * Home page widget of the active shopping list: type an item (ShoppingListAddItemActivity), scan
 * one (the barcode presenter adds it), or open the list itself.
 */
public class MyShoppingListHomeWidgetFragment extends Fragment implements ShoppingBarcodeView {

    /**
     * Lets onActivityResult tell this fragment's own add-item result apart from others.
     */
    private static final int ADD_ITEM_REQUEST_CODE = 0;

    @Inject
    ShoppingBarcodePresenter mShoppingBarcodePresenter;

    private TextView listNameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here, before onCreateView uses the presenter; the activity's Application
        // must be LocalDb or the cast fails.
        DaggerShoppingListComponent
                .builder()
                .appComponent(((LocalDb) getActivity().getApplication()).getAppComponent())
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_shopping_list_home_widget, container, false);
        // Kept as a field because onResume fills it after the view exists.
        listNameText = (TextView) view.findViewById(R.id.widget_list_name);

        view.findViewById(R.id.widget_shopping_list_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShoppingList();
            }
        });

        // The field only opens the add-item screen; typing happens there, with autocomplete.
        view.findViewById(R.id.widget_add_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is tracked before the add screen opens.
                FlurryTrackerHelper.onHomeShoppingListWidgetTap();
                Intent addIntent = new Intent(getActivity(), ShoppingListAddItemActivity.class);
                // Started from the fragment, not the activity, so the result comes back to this
                // fragment's onActivityResult.
                startActivityForResult(addIntent, ADD_ITEM_REQUEST_CODE);
            }
        });

        view.findViewById(R.id.widget_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new scanner is made on each tap, and only the scanned barcode's raw value is
                // passed on.
                BarcodeScanner barcodeScanner = new BarcodeScanner(getActivity(),
                        new BarcodeScanner.ScannerListener() {
                            @Override
                            public void onScanned(Barcode code) {
                                mShoppingBarcodePresenter.getUpcItem(code.rawValue);
                            }
                        });
                barcodeScanner.startScan();
            }
        });

        // Registers this fragment as the presenter's view each time the view is created.
        mShoppingBarcodePresenter.attachView(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The active list can change on the all-lists screen, so its name is read on every resume.
        listNameText.setText(LocalDb.getActiveShoppingList());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ShoppingListAddItemActivity answers 2 once the item is on the active list.
        if (requestCode == ADD_ITEM_REQUEST_CODE && resultCode == ShoppingListAddItemActivity.RESULT_ITEM_ADDED) {
            onItemAdded();
        }
    }

    @Override
    public void onItemAdded() {
        // A callback can arrive after the fragment has left its activity; without one there is no
        // context for the toast, so nothing is shown.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.widget_item_added, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showInvalidBarcodeAlert() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.try_scannin_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the list the way the header shortcut does: over the page in aux_container, with a
     * back button.
     */
    private void openShoppingList() {
        Fragment fragment = new ShoppingListItemsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("settings", "back");
        fragment.setArguments(bundle);
        FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
        // On enter the list slides in from the right over a still page; on back it slides out to
        // the right.
        fTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.anim_static, R.anim.anim_static,
                R.anim.out_to_right);
        // add rather than replace keeps the home page underneath; the tag names the stacked list.
        fTransaction.add(R.id.aux_container, fragment, "ShoppingListFragment");
        // Back pops this transaction and removes the list.
        fTransaction.addToBackStack(null);
        fTransaction.commit();
    }
}
