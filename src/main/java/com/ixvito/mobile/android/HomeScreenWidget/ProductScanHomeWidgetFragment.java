/*
 * Starts the coupon scanner from a home page tile. onCreate injects the coupon model, and a tap
 * runs startProductScan, which either opens the store picker or, once camera permission is held,
 * subscribes to the coupon load. A permission granted later re-enters through
 * onRequestPermissionsResult. Both routes end in launchNavigationItemFragment, which keeps the
 * home page on the back stack, and onDestroy cancels a load that is still pending.
 */
package com.ixvito.mobile.android.HomeScreenWidget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.di.DaggerGenericComponent;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.view.CouponsProductScanFragment;
import com.ixvito.mobile.android.fragments.SelectStoreFragment;
import com.ixvito.mobile.android.utils.PermissionHandler;

import java.util.List;

import javax.inject.Inject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Home page widget that opens the coupon product scanner. Coupons belong to a store, so without a
 * store the store picker comes first (with the "ProductScanner" flag it continues to the scanner);
 * with one, the store's coupons are loaded before the scanner matches barcodes against them.
 */
public class ProductScanHomeWidgetFragment extends Fragment {

    @Inject
    CouponsModel mCouponsModel;

    private Subscription mCouponsSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen before any tap, because loadCouponsAndScan reads mCouponsModel;
        // the cast requires the application object to be a LocalDb.
        DaggerGenericComponent.builder()
                .appComponent(((LocalDb) getActivity().getApplication()).getAppComponent())
                .build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_scan_home_widget, container, false);
        view.findViewById(R.id.widget_product_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProductScan();
            }
        });
        return view;
    }

    private void startProductScan() {
        // -1 is the value checked here for no chosen store, so the picker opens instead of the
        // scanner.
        if (LocalDb.getStoreId() == -1) {
            SelectStoreFragment fragment = new SelectStoreFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(SelectStoreFragment.PRODUCT_SCANNER, true);
            // Gives the picker a back button instead of the menu button.
            bundle.putBoolean("navfrom", true);
            fragment.setArguments(bundle);
            launchNavigationItemFragment(fragment);
        } else if (PermissionHandler.checkAndRequestCameraPermission(getActivity(), this)) {
            loadCouponsAndScan();
        }
    }

    /**
     * getCoupons serves the local copy while it is fresh and downloads otherwise; the scanner
     * looks barcodes up in that local copy.
     */
    private void loadCouponsAndScan() {
        // The subscription is kept so onDestroy can cancel it. Loading runs on a new thread and
        // results come back on the main thread, where toasts and fragment transactions are
        // allowed.
        mCouponsSubscription = mCouponsModel.getCoupons()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Coupon>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The fragment may be detached by the time the load fails; without an
                        // activity there is no context for the toast, and getString would throw.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), Html.fromHtml(getString(R.string.coupons_not_available)), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(List<Coupon> coupons) {
                        // The same guard for success: a detached fragment has no fragment manager
                        // to open the scanner with.
                        if (getActivity() == null) {
                            return;
                        }
                        CouponsProductScanFragment fragment = new CouponsProductScanFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(SelectStoreFragment.PRODUCT_SCANNER, true);
                        fragment.setArguments(bundle);
                        launchNavigationItemFragment(fragment);
                    }
                });
    }

    private void launchNavigationItemFragment(Fragment fragment) {
        FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
        // The first pair animates the forward replace; the second pair plays when Back pops this
        // transaction.
        fTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left,
                R.anim.out_to_right);
        // replace swaps out whatever fragment the navigation container currently shows.
        fTransaction.replace(R.id.nav_item_fragment_container, fragment);
        // Back returns to the home page.
        fTransaction.addToBackStack(null);
        // This lets the commit go through even after the activity has saved its state, for example
        // when a load finishes in the background. Such a transaction can be lost if the activity
        // is later restored.
        fTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code, with results that PermissionHandler.verifyPermissions
        // accepts, starts the load; otherwise the screen stays as it is.
        if (requestCode == PermissionHandler.REQUEST_CAMERA && PermissionHandler.verifyPermissions(grantResults)) {
            loadCouponsAndScan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription is null when no load was ever started. Unsubscribing drops a pending
        // result so the callbacks do not run against a destroyed fragment.
        if (mCouponsSubscription != null) {
            mCouponsSubscription.unsubscribe();
        }
    }
}
