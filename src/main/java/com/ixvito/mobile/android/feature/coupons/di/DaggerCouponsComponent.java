/*
 * Implements CouponsComponent by wiring providers once, at construction, then handing each view to
 * a per-type members injector. Builder collects a CouponsModule, defaulting to a new one, and a
 * required AppComponent. initialize() builds adapters that read the coupons model, shopping list
 * model and app preferences from AppComponent on every get(), feeds them to the module factories,
 * and wraps each presenter factory in DoubleCheck. As a result each presenter is constructed at
 * most once per component instance, lazily on the first injection that needs it, and later
 * injections share it.
 */
package com.ixvito.mobile.android.feature.coupons.di;

import com.ixvito.mobile.android.di.AppComponent;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponDetailsPresenter;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponProductScanPresenter;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponsFilterPresenter;
import com.ixvito.mobile.android.feature.coupons.presenter.CouponsPresenter;
import com.ixvito.mobile.android.feature.coupons.view.CouponDetailsFragment;
import com.ixvito.mobile.android.feature.coupons.view.CouponDetailsFragment_MembersInjector;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFilterActivity;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFilterActivity_MembersInjector;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment_MembersInjector;
import com.ixvito.mobile.android.feature.coupons.view.CouponsProductScanFragment;
import com.ixvito.mobile.android.feature.coupons.view.CouponsProductScanFragment_MembersInjector;
import com.ixvito.mobile.android.feature.shoppinglist.di.ShoppingListModule;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerCouponsComponent implements CouponsComponent {
  /**
   * Adapter over AppComponent.couponsModel(); it does no caching, so any sharing of the model
   * depends on what AppComponent returns.
   */
  private Provider<CouponsModel> couponsModelProvider;

  private Provider<ShoppingListModel> shoppingListmodelProvider;

  private Provider<CouponsPresenter> provideCouponsPresenterProvider;

  private MembersInjector<CouponsFragment> couponsFragmentMembersInjector;

  private Provider<CouponsFilterPresenter> provideCouponsFilterPresenterProvider;

  private MembersInjector<CouponsFilterActivity> couponsFilterActivityMembersInjector;

  private Provider<AppPreferences> appPreferencesProvider;

  private Provider<CouponDetailsPresenter> provideCouponDetailsPresenterProvider;

  private MembersInjector<CouponDetailsFragment> couponDetailsFragmentMembersInjector;

  private Provider<CouponProductScanPresenter> provideCouponProductScanPresenterProvider;

  private MembersInjector<CouponsProductScanFragment> couponsProductScanFragmentMembersInjector;

  /**
   * Private: instances come only from Builder.build(), which has already checked that appComponent
   * is set.
   */
  private DaggerCouponsComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each field is assigned before any later line passes it on; for example,
   * appPreferencesProvider is created before the details and product scan factories that take it.
   * Reading a field before its assignment would hand null to a factory.
   */
  private void initialize(final Builder builder) {
    this.couponsModelProvider = new Factory<CouponsModel>() {
      // The AppComponent reference is copied into each adapter, so later changes to the Builder do
      // not affect a built component.
      private final AppComponent appComponent = builder.appComponent;

      @Override
      public CouponsModel get() {
        // AppComponent is asked again on every get(); a null from it becomes NullPointerException
        // with this message.
        return Preconditions.checkNotNull(
            appComponent.couponsModel(), "Cannot return null from a non-@Nullable component method");
      }
    };

    this.shoppingListmodelProvider = new Factory<ShoppingListModel>() {
      private final AppComponent appComponent = builder.appComponent;

      @Override
      public ShoppingListModel get() {
        return Preconditions.checkNotNull(
            appComponent.shoppingListmodel(), "Cannot return null from a non-@Nullable component method");
      }
    };

    // DoubleCheck memoizes the first presenter the factory returns and hands that same object back
    // on later calls. This is how ActivityScope takes effect per component.
    this.provideCouponsPresenterProvider = DoubleCheck.provider(
        CouponsModule_ProvideCouponsPresenterFactory.create(
            builder.couponsModule, couponsModelProvider, shoppingListmodelProvider));

    // Every CouponsFragment injected through this component gets its presenter from the cached
    // provider above.
    this.couponsFragmentMembersInjector =
        CouponsFragment_MembersInjector.create(provideCouponsPresenterProvider);

    this.provideCouponsFilterPresenterProvider = DoubleCheck.provider(
        CouponsModule_ProvideCouponsFilterPresenterFactory.create(
            builder.couponsModule, couponsModelProvider));

    this.couponsFilterActivityMembersInjector =
        CouponsFilterActivity_MembersInjector.create(provideCouponsFilterPresenterProvider);

    this.appPreferencesProvider = new Factory<AppPreferences>() {
      private final AppComponent appComponent = builder.appComponent;

      @Override
      public AppPreferences get() {
        return Preconditions.checkNotNull(
            appComponent.appPreferences(), "Cannot return null from a non-@Nullable component method");
      }
    };

    // Details and product scan presenters come from separate factories and are cached separately,
    // so they are two distinct objects even though they take the same three inputs.
    this.provideCouponDetailsPresenterProvider = DoubleCheck.provider(
        CouponsModule_ProvideCouponDetailsPresenterFactory.create(
            builder.couponsModule,
            couponsModelProvider,
            shoppingListmodelProvider,
            appPreferencesProvider));

    this.couponDetailsFragmentMembersInjector =
        CouponDetailsFragment_MembersInjector.create(provideCouponDetailsPresenterProvider);

    this.provideCouponProductScanPresenterProvider = DoubleCheck.provider(
        CouponsModule_ProvideCouponProductScanPresenterFactory.create(
            builder.couponsModule,
            couponsModelProvider,
            shoppingListmodelProvider,
            appPreferencesProvider));

    this.couponsProductScanFragmentMembersInjector =
        CouponsProductScanFragment_MembersInjector.create(provideCouponProductScanPresenterProvider);
  }

  /**
   * The first injection creates the presenter; later calls, for any CouponsFragment, reuse it.
   */
  @Override
  public void inject(CouponsFragment fragment) {
    couponsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CouponsFilterActivity activity) {
    couponsFilterActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(CouponDetailsFragment fragment) {
    couponDetailsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CouponsProductScanFragment fragment) {
    couponsProductScanFragmentMembersInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private CouponsModule couponsModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * A missing module is replaced by a default. A missing AppComponent fails, since models and
     * preferences cannot be made here. Example message:
     * "com.ixvito.mobile.android.di.AppComponent must be set".
     */
    public CouponsComponent build() {
      if (couponsModule == null) {
        this.couponsModule = new CouponsModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerCouponsComponent(this);
    }

    /**
     * Optional: supplying a module replaces the default one built in build(); passing null throws
     * NullPointerException immediately.
     */
    public Builder couponsModule(CouponsModule couponsModule) {
      this.couponsModule = Preconditions.checkNotNull(couponsModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder shoppingListModule(ShoppingListModule shoppingListModule) {
      // This still throws NullPointerException on null even though the instance is discarded; the
      // shopping list model is taken from AppComponent instead.
      Preconditions.checkNotNull(shoppingListModule);
      return this;
    }

    /**
     * Required before build(); a null argument throws NullPointerException here rather than at
     * build time.
     */
    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
