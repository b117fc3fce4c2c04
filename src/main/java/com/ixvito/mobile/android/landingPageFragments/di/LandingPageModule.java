/*
 * Dagger module that makes the landing page presenter from a CouponsModel. Its provider is scoped,
 * so the component creates the presenter once and reuses it.
 */
package com.ixvito.mobile.android.landingPageFragments.di;

import com.ixvito.mobile.android.di.ActivityScope;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.landingPageFragments.presenter.LandingPagePresenter;
import com.ixvito.mobile.android.landingPageFragments.presenter.LandingPagePresenterImpl;

import dagger.Module;
import dagger.Provides;

@Module
public class LandingPageModule {

  @Provides
  @ActivityScope
  LandingPagePresenter provideLandingPagePresenter(CouponsModel couponsModel) {
    // The scope is what limits creation to once per component; the method itself builds a new
    // presenter on every call.
    return new LandingPagePresenterImpl(couponsModel);
  }
}
