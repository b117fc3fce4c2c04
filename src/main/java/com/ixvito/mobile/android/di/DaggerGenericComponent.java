/*
 * Injects dependencies into activities and fragments by borrowing objects from a parent
 * AppComponent. initialize wraps four AppComponent accessors (coupons model, app preferences, fuel
 * rewards model and shopping list model) in small Factory adapters. It then hands those adapters
 * to one MembersInjector per screen type. Each inject method forwards its argument to the matching
 * injector, which fills that screen's fields. The adapters cache nothing, so whether repeated
 * injections share an instance depends on the AppComponent; with DaggerAppComponent, each accessor
 * returns its single cached object.
 */
package com.ixvito.mobile.android.di;

import com.ixvito.mobile.android.HomeScreenWidget.ProductScanHomeWidgetFragment;
import com.ixvito.mobile.android.HomeScreenWidget.ProductScanHomeWidgetFragment_MembersInjector;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.fuelrewards.model.FuelRewardsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.fragments.MyRewardsFragment;
import com.ixvito.mobile.android.fragments.MyRewardsFragment_MembersInjector;
import com.ixvito.mobile.android.fragments.SelectStoreFragment;
import com.ixvito.mobile.android.fragments.SelectStoreFragment_MembersInjector;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsFragment;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsFragment_MembersInjector;
import com.ixvito.mobile.android.landingPageFragments.CubRewardsSlidingFragmentFullInfo;
import com.ixvito.mobile.android.landingPageFragments.CubRewardsSlidingFragmentFullInfo_MembersInjector;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.push.GcmMessageHandler;
import com.ixvito.mobile.android.push.GcmMessageHandler_NotificationActivity_MembersInjector;
import com.ixvito.mobile.android.signup.SignUpConfrimRewardsCardActivity;
import com.ixvito.mobile.android.signup.SignUpConfrimRewardsCardActivity_MembersInjector;
import com.ixvito.mobile.android.signup.SignUpStoreDetailActivity;
import com.ixvito.mobile.android.signup.SignUpStoreDetailActivity_MembersInjector;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity_MembersInjector;
import com.ixvito.mobile.android.signup_signin.SignUpActivity;
import com.ixvito.mobile.android.signup_signin.SignUpActivity_MembersInjector;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity_MembersInjector;
import com.ixvito.mobile.android.weeklyad.WeeklyAdDetailsActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdDetailsActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerGenericComponent implements GenericComponent {
  /**
   * The adapters and injectors are built once in initialize and reused for every inject call.
   */
  private Provider<CouponsModel> couponsModelProvider;
  private MembersInjector<SelectStoreFragment> selectStoreFragmentMembersInjector;
  private Provider<AppPreferences> appPreferencesProvider;
  private MembersInjector<StoreLocatorDetailsFragment> storeLocatorDetailsFragmentMembersInjector;
  private Provider<FuelRewardsModel> fuelRewardsModelProvider;
  private MembersInjector<CubRewardsSlidingFragmentFullInfo> cubRewardsSlidingFragmentFullInfoMembersInjector;
  private Provider<ShoppingListModel> shoppingListmodelProvider;
  private MembersInjector<SignInActivity> signInActivityMembersInjector;
  private MembersInjector<SignUpActivity> signUpActivityMembersInjector;
  private MembersInjector<ProductScanHomeWidgetFragment> productScanHomeWidgetFragmentMembersInjector;
  private MembersInjector<WeeklyAdActivity> weeklyAdActivityMembersInjector;
  private MembersInjector<WeeklyAdDetailsActivity> weeklyAdDetailsActivityMembersInjector;
  private MembersInjector<SignUpStoreDetailActivity> signUpStoreDetailActivityMembersInjector;
  private MembersInjector<MyRewardsFragment> myRewardsFragmentMembersInjector;
  private MembersInjector<GcmMessageHandler.NotificationActivity> notificationActivityMembersInjector;
  private MembersInjector<SignUpConfrimRewardsCardActivity> signUpConfrimRewardsCardActivityMembersInjector;
  private DaggerGenericComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }
  
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Each adapter copies builder.appComponent into its own field when created, so the component
   * does not depend on the Builder afterwards. The adapters must be assigned before the injectors
   * that use them, because create() receives the provider reference as it is at that moment.
   */
  private void initialize(final Builder builder) {  
    this.couponsModelProvider = new Factory<CouponsModel>() {
      private final AppComponent appComponent = builder.appComponent;
    
      @Override
      public CouponsModel get() {
        // A null from couponsModel() throws NullPointerException with this message on every get(),
        // so the failure shows where the value is requested.
        return Preconditions.checkNotNull(
            appComponent.couponsModel(), "Cannot return null from a non-@Nullable component method");
      }
    };
    
    // couponsModelProvider is shared by six injectors: select store, product scan, sign-in, weekly
    // ad, weekly ad details and the notification activity.
    this.selectStoreFragmentMembersInjector = SelectStoreFragment_MembersInjector.create(couponsModelProvider);
    // Like the coupons adapter, this one calls the parent on every get(). It feeds the store
    // locator details, sign-in, sign-up, both weekly-ad, SignUpStoreDetailActivity and
    // SignUpConfrimRewardsCardActivity injectors.
    this.appPreferencesProvider = new Factory<AppPreferences>() {
      private final AppComponent appComponent = builder.appComponent;
    
      @Override
      public AppPreferences get() {
        return Preconditions.checkNotNull(
            appComponent.appPreferences(), "Cannot return null from a non-@Nullable component method");
      }
    };
    
    this.storeLocatorDetailsFragmentMembersInjector = StoreLocatorDetailsFragment_MembersInjector.create(appPreferencesProvider);
    this.fuelRewardsModelProvider = new Factory<FuelRewardsModel>() {
      private final AppComponent appComponent = builder.appComponent;
    
      @Override
      public FuelRewardsModel get() {
        return Preconditions.checkNotNull(
            appComponent.fuelRewardsModel(), "Cannot return null from a non-@Nullable component method");
      }
    };
    
    // The fuel rewards adapter feeds only this injector and the MyRewardsFragment injector.
    this.cubRewardsSlidingFragmentFullInfoMembersInjector = CubRewardsSlidingFragmentFullInfo_MembersInjector.create(fuelRewardsModelProvider);
    this.shoppingListmodelProvider = new Factory<ShoppingListModel>() {
      private final AppComponent appComponent = builder.appComponent;
    
      @Override
      public ShoppingListModel get() {
        return Preconditions.checkNotNull(
            appComponent.shoppingListmodel(), "Cannot return null from a non-@Nullable component method");
      }
    };
    
    // Argument order follows each injector's create signature. Sign-in takes preferences, shopping
    // list model, then coupons, while the weekly-ad injectors take shopping list model, coupons,
    // then preferences; a mismatch fails to compile because the provider types differ.
    this.signInActivityMembersInjector = SignInActivity_MembersInjector.create(appPreferencesProvider, shoppingListmodelProvider, couponsModelProvider);
    this.signUpActivityMembersInjector = SignUpActivity_MembersInjector.create(appPreferencesProvider, shoppingListmodelProvider);
    this.productScanHomeWidgetFragmentMembersInjector = ProductScanHomeWidgetFragment_MembersInjector.create(couponsModelProvider);
    this.weeklyAdActivityMembersInjector = WeeklyAdActivity_MembersInjector.create(shoppingListmodelProvider, couponsModelProvider, appPreferencesProvider);
    this.weeklyAdDetailsActivityMembersInjector = WeeklyAdDetailsActivity_MembersInjector.create(shoppingListmodelProvider, couponsModelProvider, appPreferencesProvider);
    this.signUpStoreDetailActivityMembersInjector = SignUpStoreDetailActivity_MembersInjector.create(appPreferencesProvider);
    this.myRewardsFragmentMembersInjector = MyRewardsFragment_MembersInjector.create(fuelRewardsModelProvider);
    this.notificationActivityMembersInjector = GcmMessageHandler_NotificationActivity_MembersInjector.create(couponsModelProvider);
    this.signUpConfrimRewardsCardActivityMembersInjector = SignUpConfrimRewardsCardActivity_MembersInjector.create(appPreferencesProvider);
  }

  /**
   * Java picks the inject overload by the argument's static type, so passing a subclass through a
   * reference typed as one of these classes uses that class's injector.
   */
  @Override
  public void inject(SelectStoreFragment fragment) {
    selectStoreFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(StoreLocatorDetailsFragment fragment) {
    storeLocatorDetailsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CubRewardsSlidingFragmentFullInfo fragment) {
    cubRewardsSlidingFragmentFullInfoMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(SignInActivity activity) {
    signInActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SignUpActivity activity) {
    signUpActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ProductScanHomeWidgetFragment fragment) {
    productScanHomeWidgetFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(WeeklyAdActivity weeklyAdActivity) {
    weeklyAdActivityMembersInjector.injectMembers(weeklyAdActivity);
  }

  @Override
  public void inject(WeeklyAdDetailsActivity weeklyAdDetailsActivity) {
    weeklyAdDetailsActivityMembersInjector.injectMembers(weeklyAdDetailsActivity);
  }

  @Override
  public void inject(SignUpStoreDetailActivity activity) {
    signUpStoreDetailActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(MyRewardsFragment myRewardsFragment) {
    myRewardsFragmentMembersInjector.injectMembers(myRewardsFragment);
  }

  /**
   * The nested NotificationActivity's injector needs only the coupons model.
   */
  @Override
  public void inject(GcmMessageHandler.NotificationActivity notificationActivity) {
    notificationActivityMembersInjector.injectMembers(notificationActivity);
  }

  @Override
  public void inject(SignUpConfrimRewardsCardActivity signUpConfrimRewardsCardActivity) {
    signUpConfrimRewardsCardActivityMembersInjector.injectMembers(signUpConfrimRewardsCardActivity);
  }

  public static final class Builder {
    private AppComponent appComponent;
  
    private Builder() {  
    }
    
    /**
     * Throws IllegalStateException if appComponent() was never called, because every adapter reads
     * builder.appComponent.
     */
    public GenericComponent build() {  
      if (appComponent == null) {  
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerGenericComponent(this);
    }
  
    /**
     * checkNotNull rejects a null component here, rather than leaving it to fail at the first
     * injection.
     */
    public Builder appComponent(AppComponent appComponent) {  
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
