/*
 * Dagger component interface that injects dependencies into twelve target classes, one inject
 * overload per class. It declares no modules, so every binding it supplies must come from what
 * AppComponent exposes or from classes with @Inject constructors. It must therefore be built with
 * an AppComponent instance.
 */
package com.ixvito.mobile.android.di;

import com.ixvito.mobile.android.HomeScreenWidget.ProductScanHomeWidgetFragment;
import com.ixvito.mobile.android.fragments.MyRewardsFragment;
import com.ixvito.mobile.android.fragments.SelectStoreFragment;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsFragment;
import com.ixvito.mobile.android.landingPageFragments.CubRewardsSlidingFragmentFullInfo;
import com.ixvito.mobile.android.push.GcmMessageHandler;
import com.ixvito.mobile.android.signup.SignUpConfrimRewardsCardActivity;
import com.ixvito.mobile.android.signup.SignUpStoreDetailActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.signup_signin.SignUpActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdDetailsActivity;

import dagger.Component;

@Component (dependencies = AppComponent.class)
@ActivityScope
public interface GenericComponent {

    // Overloads are chosen by the argument's static type, and only members of that type and its
    // supertypes are filled, so a subclass with extra @Inject members needs its own overload.
    void inject (SignUpActivity activity);
    void inject (SignInActivity activity);
    void inject (WeeklyAdActivity activity);
    void inject (WeeklyAdDetailsActivity activity);
    void inject (SignUpStoreDetailActivity activity);
    void inject (SignUpConfrimRewardsCardActivity activity);
    void inject (CubRewardsSlidingFragmentFullInfo fragment);
    void inject (MyRewardsFragment fragment);
    void inject (GcmMessageHandler.NotificationActivity activity);
    void inject (SelectStoreFragment fragment);
    void inject (StoreLocatorDetailsFragment fragment);
    void inject (ProductScanHomeWidgetFragment fragment);
}
