/*
 * Dagger MembersInjector for CouponDetailsFragment that fills the fragment's package-visible
 * mPresenter field from a Provider, calling get() on every injection. injectMembers rejects a null
 * fragment with a NullPointerException, while the static injectMPresenter makes the same
 * assignment without that check.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import com.ixvito.mobile.android.feature.coupons.presenter.CouponDetailsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CouponDetailsFragment_MembersInjector implements MembersInjector<CouponDetailsFragment> {
    private final Provider<CouponDetailsPresenter> mPresenterProvider;

    public CouponDetailsFragment_MembersInjector(Provider<CouponDetailsPresenter> mPresenterProvider) {
        // This check runs only when the VM has assertions enabled.
        assert mPresenterProvider != null;
        this.mPresenterProvider = mPresenterProvider;
    }

    public static MembersInjector<CouponDetailsFragment> create(Provider<CouponDetailsPresenter> mPresenterProvider) {
        return new CouponDetailsFragment_MembersInjector(mPresenterProvider);
    }

    @Override
    public void injectMembers(CouponDetailsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Whether each fragment gets a new or a shared presenter depends on the provider's scope.
        instance.mPresenter = mPresenterProvider.get();
    }

    public static void injectMPresenter(CouponDetailsFragment instance, Provider<CouponDetailsPresenter> mPresenterProvider) {
        instance.mPresenter = mPresenterProvider.get();
    }
}
