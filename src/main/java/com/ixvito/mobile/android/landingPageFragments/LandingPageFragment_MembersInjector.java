/*
 * Dagger members injector that sets LandingPageFragment.mLandingPagePresenter from a Provider of
 * LandingPagePresenter. The provider is captured once, and each injectMembers call asks it for a
 * presenter, so whether instances are shared depends on the provider's binding.
 */
package com.ixvito.mobile.android.landingPageFragments;

import com.ixvito.mobile.android.landingPageFragments.presenter.LandingPagePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LandingPageFragment_MembersInjector implements MembersInjector<LandingPageFragment> {
  private final Provider<LandingPagePresenter> mLandingPagePresenterProvider;

  public LandingPageFragment_MembersInjector(Provider<LandingPagePresenter> mLandingPagePresenterProvider) {  
    // Checked only when assertions are enabled; otherwise a null provider is stored and fails
    // later at get().
    assert mLandingPagePresenterProvider != null;
    this.mLandingPagePresenterProvider = mLandingPagePresenterProvider;
  }

  public static MembersInjector<LandingPageFragment> create(Provider<LandingPagePresenter> mLandingPagePresenterProvider) {  
      return new LandingPageFragment_MembersInjector(mLandingPagePresenterProvider);
  }

  @Override
  public void injectMembers(LandingPageFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mLandingPagePresenter = mLandingPagePresenterProvider.get();
  }

  /**
   * Does the same assignment as injectMembers, but without the null check on instance.
   */
  public static void injectMLandingPagePresenter(LandingPageFragment instance, Provider<LandingPagePresenter> mLandingPagePresenterProvider) {  
    instance.mLandingPagePresenter = mLandingPagePresenterProvider.get();
  }
}
