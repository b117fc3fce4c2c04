/*
 * Scans a product barcode with the camera and shows the coupons a presenter finds for it. The
 * fragment is a passive view: it forwards lifecycle events, scan results and list clicks to
 * CouponProductScanPresenter, and renders whatever that presenter asks for through the
 * CouponProductScanView methods. Dagger injects the presenter in onCreate, onAttach captures the
 * host activity as a CouponsListener, and onCreateView binds views before attaching the presenter.
 * Barcode detections arrive off the main thread and are posted to the UI thread before they reach
 * the presenter. onDestroyView releases the detector and the presenter.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.di.DaggerCouponsComponent;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponProductScanPresenter;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.fragments.NavigationItemFragment;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.utils.TileBackground;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

public class CouponsProductScanFragment extends NavigationItemFragment implements CouponProductScanView, CouponsAdapter.CouponListener {

    /**
     * Set by the Dagger component in onCreate, which runs before onCreateView, so the presenter
     * exists when the view is first built.
     */
    @Inject
    CouponProductScanPresenter mPresenter;

    @BindView(R.id.scan_product_image)
    ImageView scanProductImageView;

    @BindView(R.id.progress_layout)
    RelativeLayout progressRelativeLayout;

    @BindView(R.id.progress_image)
    ImageView progressImageView;

    @BindView(R.id.coupon_not_found_layout)
    LinearLayout couponNotFoundLinearLayout;

    @BindView(R.id.textListHeader)
    RelativeLayout headerRelativeLayout;

    @BindView(R.id.edit_btn)
    LinearLayout editLinearLayout;

    @BindView(R.id.ivEdit)
    Button editButton;

    @BindView(R.id.editIcon)
    ImageView editIconImageView;

    @BindView(R.id.coupon_list_layout)
    LinearLayout couponListLinearLayout;

    @BindView(R.id.coupons_recycler_view)
    RecyclerView couponsRecyclerView;

    @BindView(R.id.camera_view)
    SurfaceView cameraView;

    /**
     * Host activity, used to ask for store selection.
     */
    private CouponsListener mCouponsListener;
    private CouponsAdapter mCouponsAdapter;

    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * Both read from the fragment arguments in onCreateView. They decide which origin the sign-in
     * and sign-up screens are told about.
     */
    private boolean fromWeeklyAd;
    private String navigatedFrom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be a LocalDb, because its app component supplies the
        // dependencies for the coupons component.
        DaggerCouponsComponent.builder()
                .appComponent(((LocalDb) getActivity().getApplication()).getAppComponent())
                .build().inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement CouponsListener. Otherwise attaching fails at once with a
            // message naming the activity, instead of failing later in forcesStoreSelection.
            mCouponsListener = (CouponsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CouponsListener");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // Inflated with the container but not attached, because the fragment manager adds the
        // returned view itself.
        View rootView = layoutInflater.inflate(R.layout.fragment_coupons_product_scan, viewGroup, false);
        TileBackground.fixBackgroundRepeat(rootView);
        if (getArguments() != null) {
            fromWeeklyAd = getArguments().getBoolean("fromWeeklyAd");
            navigatedFrom = getArguments().getString("navigatedFrom");
        }
        // Views are bound before the presenter is attached and loaded. Any view callback the
        // presenter makes during onFirstLoad then finds its fields set.
        ButterKnife.bind(this, rootView);
        mPresenter.attachView(this);
        mPresenter.onFirstLoad();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @OnClick(R.id.imgBanner_list)
    void onBackButtonClick() {
        getActivity().onBackPressed();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void hideHeaderLayout() {
        headerRelativeLayout.setVisibility(View.GONE);
        editLinearLayout.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        editIconImageView.setVisibility(View.GONE);
    }

    @Override
    public void initBackButton() {
        // menuButton is inherited and may be absent, so the icon is swapped only when it exists.
        if (menuButton != null) {
            menuButton.setBackgroundResource(R.drawable.icn_back);
        }
    }

    @Override
    public void initBarcode() {
        // The detector is built with default options and no format restriction. The format switch
        // below therefore sees any barcode type.
        barcodeDetector = new BarcodeDetector.Builder(getContext()).build();
        cameraSource = new CameraSource.Builder(getContext(), barcodeDetector)
                .setRequestedFps(30.0f)
                .setAutoFocusEnabled(true)
                .build();
        // The camera starts only once the preview surface exists and stops when it is destroyed.
        // This ties capture to the surface's lifetime rather than to the fragment's.
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // No permission is requested here. Without CAMERA permission the preview
                    // simply never starts, and an IOException from start is only logged.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED &&
                            cameraSource != null && cameraView != null && cameraView.getHolder() != null) {
                        cameraSource.start(cameraView.getHolder());
                    }
                } catch (IOException ioException) {
                    Log.e("CAMERA SOURCE", ioException.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (cameraSource != null) {
                    cameraSource.stop();
                }
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(final Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes != null && barcodes.size() > 0) {
                    int barcodeType;
                    // Maps the detected format to the presenter's numeric type: UPC_A gives 1,
                    // UPC_E gives 2, EAN_13 gives 3, and anything else gives 0. For example, an
                    // EAN-13 code reaches onProductScanned as type 3 with its raw digits.
                    switch (barcodes.valueAt(0).format) {
                        case Barcode.UPC_A:
                            barcodeType = 1;
                            break;
                        case Barcode.UPC_E:
                            barcodeType = 2;
                            break;
                        case Barcode.EAN_13:
                            barcodeType = 3;
                            break;
                        default:
                            barcodeType = 0;
                            break;
                    }
                    // Copied into a final local because the anonymous Runnable can only capture
                    // effectively final variables.
                    final int finalBarcodeType = barcodeType;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.onProductScanned(finalBarcodeType, barcodes.valueAt(0).rawValue);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initRecyclerView() {
        couponsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets this fragment as its CouponListener, so row and add-to-card clicks come
        // back through onCouponClick and onAddToCardClick.
        mCouponsAdapter = new CouponsAdapter(getActivity(), this);
        couponsRecyclerView.setAdapter(mCouponsAdapter);
    }

    @Override
    public void showProgress() {
        // INVISIBLE keeps each view's layout space, so switching between the scan image, list,
        // not-found and progress states does not shift the layout. The progress image's background
        // must be an AnimationDrawable for the cast below.
        scanProductImageView.setVisibility(View.INVISIBLE);
        couponListLinearLayout.setVisibility(View.INVISIBLE);
        couponNotFoundLinearLayout.setVisibility(View.INVISIBLE);
        progressRelativeLayout.setVisibility(View.VISIBLE);
        ((AnimationDrawable) progressImageView.getBackground()).start();
    }

    @Override
    public void hideProgress() {
        // Only the overlay is hidden. Which content shows afterwards is left to showCoupons or
        // showCouponNotFound.
        progressRelativeLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showCoupons(List<Coupon> coupons) {
        scanProductImageView.setVisibility(View.INVISIBLE);
        couponNotFoundLinearLayout.setVisibility(View.INVISIBLE);
        couponListLinearLayout.setVisibility(View.VISIBLE);
        mCouponsAdapter.setCouponsDataSet(coupons);
        // Add-to-card is enabled on every row, whatever the coupon's state.
        mCouponsAdapter.setShowAddToCardOption(); // always show add to card option
        mCouponsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showCouponDetails(Coupon coupon) {
        // The coupon travels as a Parcelable under the key "Coupon". The transaction replaces the
        // shared container and is added to the back stack, so pressing back returns to this scan
        // screen with the pop animations.
        CouponDetailsFragment fragment = new CouponDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Coupon", coupon);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        fragmentTransaction.replace(R.id.nav_item_fragment_container, fragment, "CouponsFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void showCouponNotFound() {
        scanProductImageView.setVisibility(View.INVISIBLE);
        couponListLinearLayout.setVisibility(View.INVISIBLE);
        couponNotFoundLinearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSignInPage() {
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        // A screen opened from the weekly ad passes on its own origin string, and every other case
        // reports "Coupons". If fromWeeklyAd was set without navigatedFrom, the extra is null.
        if (fromWeeklyAd) {
            intent.putExtra("navigatedFrom", navigatedFrom);
        } else {
            intent.putExtra("navigatedFrom", "Coupons");
        }
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
    }

    @Override
    public void showSignUpPage() {
        // Same origin rule as sign-in, plus a fromBargainModule flag. This path starts the
        // activity without a custom transition.
        Intent intent = new Intent(getActivity(), SignUpCardPrefActivity.class);
        if (fromWeeklyAd) {
            intent.putExtra("navigatedFrom", navigatedFrom);
        } else {
            intent.putExtra("navigatedFrom", "Coupons");
        }
        intent.putExtra("fromBargainModule", true);
        startActivity(intent);
    }

    @Override
    public void onCouponClick(Coupon coupon, int position) {
        // The list position is not needed; the presenter decides between details and sign-in.
        mPresenter.onCouponClick(coupon);
    }

    @Override
    public void onAddToCardClick(Coupon coupon) {
        mPresenter.onAddCouponClick(coupon);
    }

    @Override
    public void showAddCouponFailure(Coupon coupon) {
        try {
            // A title-less dialog with a transparent window background, so only the inflated
            // coupon_failure layout is visible.
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View currentView = layoutInflater.inflate(R.layout.coupon_failure, null);

            TextView addCouponErrorTextView = (TextView) currentView.findViewById(R.id.coupon_error_msg);
            ImageView couponImageView = (ImageView) currentView.findViewById(R.id.coupon_img);

            String message;
            // With a null coupon the message and image keep whatever the layout defines.
            if (coupon != null) {
                String displayName = coupon.displayName;
                // Long names are cut to 30 characters plus an ellipsis. A 42-character name shows
                // its first 30 characters followed by "...", in bold. A null name prints as
                // "null".
                if (displayName != null && displayName.length() > 30) {
                    displayName = displayName.substring(0, 30).concat("...");
                }
                message = "<b>" + displayName + "</b> can't be added";
                addCouponErrorTextView.setText(Html.fromHtml(message));
                Picasso.with(getActivity()).load(coupon.logoUrl).placeholder(R.drawable.image_comingsoon).into(couponImageView);
            }

            Button cancelButton = (Button) currentView.findViewById(R.id.close_btn);

            dialog.setContentView(currentView);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Not cancelable, so only the close button dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void forcesStoreSelection() {
        // Defaults to false when there are no arguments or no "ProductScanner" key. The host
        // activity receives this flag.
        boolean isProductScanner = false;
        Bundle args = getArguments();
        if (args != null) {
            isProductScanner = args.getBoolean("ProductScanner", false);
        }
        mCouponsListener.forceStoreSelection(isProductScanner);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the detector ends barcode processing. The camera itself is stopped by
        // surfaceDestroyed when the preview surface goes away.
        if (barcodeDetector != null) {
            barcodeDetector.release();
        }
        if (mPresenter != null) {
            mPresenter.onRelease();
        }
    }
}
