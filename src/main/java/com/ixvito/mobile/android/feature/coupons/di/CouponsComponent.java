/*
 * Dagger component for four coupon view classes: it draws presenters from CouponsModule and models
 * and preferences from AppComponent, then injects them through one overload per class.
 */
package com.ixvito.mobile.android.feature.coupons.di;

import com.ixvito.mobile.android.di.ActivityScope;
import com.ixvito.mobile.android.di.AppComponent;
import com.ixvito.mobile.android.feature.coupons.view.CouponDetailsFragment;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFilterActivity;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment;
import com.ixvito.mobile.android.feature.coupons.view.CouponsProductScanFragment;
import com.ixvito.mobile.android.feature.shoppinglist.di.ShoppingListModule;

import dagger.Component;

/**
 * ActivityScope makes each presenter binding built at most once per component instance, so views
 * injected from one instance share presenters.
 */
@ActivityScope
@Component(modules = {CouponsModule.class, ShoppingListModule.class}, dependencies = AppComponent.class)
public interface CouponsComponent {

    void inject (CouponsFragment fragment);
    void inject (CouponsFilterActivity activity);
    void inject (CouponDetailsFragment fragment);
    void inject (CouponsProductScanFragment fragment);
}
