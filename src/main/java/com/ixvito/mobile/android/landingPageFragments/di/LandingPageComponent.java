/*
 * Dagger component for the landing page: it draws CouponsModel from AppComponent, adds
 * LandingPageModule, and injects the presenter into LandingPageFragment.
 */
package com.ixvito.mobile.android.landingPageFragments.di;

import com.ixvito.mobile.android.di.ActivityScope;
import com.ixvito.mobile.android.di.AppComponent;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragment;

import dagger.Component;

@ActivityScope
@Component(modules = LandingPageModule.class, dependencies = AppComponent.class)
public interface LandingPageComponent {
  void inject(LandingPageFragment landingPageFragment);
}
