/*
 * Sets CouponsFragment's presenter field from a Dagger Provider. injectMembers rejects a null
 * fragment and then writes the field. The static injectMCouponsPresenter writes the same field
 * without that null check. Each call takes a fresh get() from the provider, so whether instances
 * repeat depends on the provider's scope.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import com.ixvito.mobile.android.feature.coupons.presenter.CouponsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CouponsFragment_MembersInjector implements MembersInjector<CouponsFragment> {
  private final Provider<CouponsPresenter> mCouponsPresenterProvider;

  public CouponsFragment_MembersInjector(Provider<CouponsPresenter> mCouponsPresenterProvider) {
    // The assert is checked only when the JVM runs with assertions enabled; otherwise a null
    // provider is stored and fails at the first injection.
    assert mCouponsPresenterProvider != null;
    this.mCouponsPresenterProvider = mCouponsPresenterProvider;
  }

  public static MembersInjector<CouponsFragment> create(
      Provider<CouponsPresenter> mCouponsPresenterProvider) {
    return new CouponsFragment_MembersInjector(mCouponsPresenterProvider);
  }

  @Override
  public void injectMembers(CouponsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on every injection, so injecting twice may replace the presenter with another
    // instance.
    instance.mCouponsPresenter = mCouponsPresenterProvider.get();
  }

  public static void injectMCouponsPresenter(
      CouponsFragment instance, Provider<CouponsPresenter> mCouponsPresenterProvider) {
    instance.mCouponsPresenter = mCouponsPresenterProvider.get();
  }
}
