/*
 * Injects the coupon product scan presenter into a CouponsProductScanFragment. Each injection asks
 * the provider for a presenter and assigns it to the fragment's mPresenter field.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import com.ixvito.mobile.android.feature.coupons.presenter.CouponProductScanPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CouponsProductScanFragment_MembersInjector implements MembersInjector<CouponsProductScanFragment> {
    private final Provider<CouponProductScanPresenter> mPresenterProvider;

    public CouponsProductScanFragment_MembersInjector(Provider<CouponProductScanPresenter> mPresenterProvider) {
        // Checked only when Java assertions are enabled.
        assert mPresenterProvider != null;
        this.mPresenterProvider = mPresenterProvider;
    }

    public static MembersInjector<CouponsProductScanFragment> create(Provider<CouponProductScanPresenter> mPresenterProvider) {
        return new CouponsProductScanFragment_MembersInjector(mPresenterProvider);
    }

    @Override
    public void injectMembers(CouponsProductScanFragment instance) {
        // Rejects a null fragment before the provider is consulted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mPresenter = mPresenterProvider.get();
    }

    /**
     * Static variant for a single field. It has no null check on the instance.
     */
    public static void injectMPresenter(CouponsProductScanFragment instance, Provider<CouponProductScanPresenter> mPresenterProvider) {
        instance.mPresenter = mPresenterProvider.get();
    }
}
