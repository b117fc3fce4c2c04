/*
 * On first load, and only when the stored store id is not -1, reads the saved coupons off the main
 * thread and passes the first eight coupon logo URLs to the attached view. attachView has to be
 * called before the result arrives, because onNext uses the view field without a null check.
 * Errors and completion are ignored, so a failed query leaves the view unchanged.
 */
package com.ixvito.mobile.android.landingPageFragments.presenter;

import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.landingPageFragments.view.LandingPageView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LandingPagePresenterImpl implements LandingPagePresenter {

    private LandingPageView mView;
    private CouponsModel mCouponsModel;

    public LandingPagePresenterImpl(CouponsModel couponsModel) {
        this.mCouponsModel = couponsModel;
    }

    @Override
    public void attachView(LandingPageView view) {
        mView = view;
    }

    @Override
    public void onFirstLoad() {
        // A store id of -1 skips the load, and the view receives nothing.
        if (LocalDb.getStoreId() != -1) {
            // The query runs on a new thread, and results are delivered on the Android main
            // thread, where the view may be updated.
            mCouponsModel.getAllCouponsFromDatabase()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Coupon>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(List<Coupon> coupons) {
                            // A null list or one with fewer than eight coupons shows no grid; with
                            // twelve coupons only indices 0 to 7 are used.
                            if (coupons != null && coupons.size() >= 8) {
                                List<String> couponUrls = new ArrayList<>();
                                for (int i = 0; i < 8; i++) {
                                    couponUrls.add(coupons.get(i).logoUrl);
                                }
                                mView.showCouponsGrid(couponUrls);
                            }
                        }
                    });
        }
    }
}
