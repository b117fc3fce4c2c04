/*
 * Sets CouponsFilterActivity's mPresenter from a Provider of CouponsFilterPresenter. injectMembers
 * rejects a null activity with NullPointerException and otherwise asks the provider for a
 * presenter on every call.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import com.ixvito.mobile.android.feature.coupons.presenter.CouponsFilterPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CouponsFilterActivity_MembersInjector implements MembersInjector<CouponsFilterActivity> {
  private final Provider<CouponsFilterPresenter> mPresenterProvider;

  public CouponsFilterActivity_MembersInjector(Provider<CouponsFilterPresenter> mPresenterProvider) {
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<CouponsFilterActivity> create(Provider<CouponsFilterPresenter> mPresenterProvider) {
    return new CouponsFilterActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(CouponsFilterActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection, so whether activities share one presenter depends on what
    // the provider returns.
    instance.mPresenter = mPresenterProvider.get();
  }

  /**
   * Static variant without the null check; a null instance fails on the field write instead.
   */
  public static void injectMPresenter(CouponsFilterActivity instance, Provider<CouponsFilterPresenter> mPresenterProvider) {
    instance.mPresenter = mPresenterProvider.get();
  }
}
