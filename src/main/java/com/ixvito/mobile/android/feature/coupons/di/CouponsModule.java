/*
 * Binds each coupon presenter interface to its implementation class, passing in the models and
 * preferences the enclosing component supplies. Every provider method is ActivityScope, so one
 * component instance constructs each presenter at most once and hands the same object to every
 * view it injects. The filter presenter takes only the coupons model, while the details and
 * product scan presenters also need the shopping list model and app preferences.
 */
package com.ixvito.mobile.android.feature.coupons.di;

import com.ixvito.mobile.android.di.ActivityScope;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponDetailsPresenter;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponDetailsPresenterImpl;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponProductScanPresenter;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponProductScanPresenterImpl;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponsFilterPresenter;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponsFilterPresenterImpl;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponsPresenter;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponsPresenterImpl;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.Provides;

@dagger.Module
public class CouponsModule {

    /**
     * The parameter list here must stay in step with the matching factory's constructor and create
     * method, which DaggerCouponsComponent calls with providers in this same order.
     */
    @Provides
    @ActivityScope
    CouponsPresenter provideCouponsPresenter (CouponsModel couponsModel, ShoppingListModel shoppingListModel) {
        return new CouponsPresenterImpl(couponsModel, shoppingListModel);
    }

    @Provides
    @ActivityScope
    CouponsFilterPresenter provideCouponsFilterPresenter (CouponsModel couponsModel) {
        return new CouponsFilterPresenterImpl(couponsModel);
    }

    @Provides
    @ActivityScope
    CouponDetailsPresenter provideCouponDetailsPresenter(CouponsModel couponsModel, ShoppingListModel shoppingListModel, AppPreferences appPreferences) {
        return new CouponDetailsPresenterImpl(couponsModel, shoppingListModel, appPreferences);
    }

    @Provides
    @ActivityScope
    CouponProductScanPresenter provideCouponProductScanPresenter(CouponsModel couponsModel, ShoppingListModel shoppingListModel, AppPreferences appPreferences) {
        return new CouponProductScanPresenterImpl(couponsModel, shoppingListModel, appPreferences);
    }
}
