/*
 * Builds the shopping-list injection graph. Builder collects the two modules and the required
 * AppComponent, and the private constructor calls initialize once to wire every Provider and
 * MembersInjector. Objects owned by AppComponent are reached through anonymous Factory wrappers
 * that call the parent component on each get and reject null. Presenters come from
 * ShoppingListModule factories, and the weekly ad service and model come from WeeklyAdModule
 * factories built on the parent's Retrofit. Each inject method hands its target to the injector
 * prepared for that type.
 */
package com.ixvito.mobile.android.feature.shoppinglist.di;

import com.ixvito.mobile.android.HomeScreenWidget.MyShoppingListHomeWidgetFragment;
import com.ixvito.mobile.android.HomeScreenWidget.MyShoppingListHomeWidgetFragment_MembersInjector;
import com.ixvito.mobile.android.di.AppComponent;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.AllListsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListItemDetailsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.AllListsPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingBarcodePresenter;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListAddItemPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListItemDetailsPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListItemsPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.view.AllListsFragment;
import com.ixvito.mobile.android.feature.shoppinglist.view.AllListsFragment_MembersInjector;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListAddItemActivity;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListAddItemActivity_MembersInjector;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemDetailsActivity;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemDetailsActivity_MembersInjector;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment_MembersInjector;
import com.ixvito.mobile.android.feature.weeklyad.di.WeeklyAdModule;
import com.ixvito.mobile.android.feature.weeklyad.di.WeeklyAdModule_ProvideWeeklyAdModelFactory;
import com.ixvito.mobile.android.feature.weeklyad.di.WeeklyAdModule_ProvideWeeklyAdServiceFactory;
import com.ixvito.mobile.android.feature.weeklyad.model.WeeklyAdModel;
import com.ixvito.mobile.android.feature.weeklyad.service.WeeklyAdService;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings("unchecked")
public final class DaggerShoppingListComponent implements ShoppingListComponent {
  /**
   * Every provider and injector field is assigned once in initialize, and after that it is only
   * read by other providers or by the inject methods.
   */
  private Provider<ShoppingListModel> shoppingListmodelProvider;

  private Provider<AppPreferences> appPreferencesProvider;

  private Provider<ShoppingListItemsPresenter> provideShoppingListItemsPresenterProvider;

  private Provider<ShoppingBarcodePresenter> provideShoppingBarcodePresenterProvider;

  /**
   * This injector fills ShoppingListItemsFragment with both the items presenter and the barcode
   * presenter.
   */
  private MembersInjector<ShoppingListItemsFragment> shoppingListItemsFragmentMembersInjector;

  private Provider<ShoppingListItemDetailsModel> shoppingListItemDetailsModelProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<WeeklyAdService> provideWeeklyAdServiceProvider;

  private Provider<WeeklyAdModel> provideWeeklyAdModelProvider;

  private Provider<CouponsModel> couponsModelProvider;

  private Provider<ShoppingListItemDetailsPresenter>
      provideShoppingListItemDetailsPresenterProvider;

  private MembersInjector<ShoppingListItemDetailsActivity>
      shoppingListItemDetailsActivityMembersInjector;

  private Provider<ShoppingListAddItemPresenter> provideShoppingListAddItemPresenterProvider;

  private MembersInjector<ShoppingListAddItemActivity> shoppingListAddItemActivityMembersInjector;

  private Provider<AllListsModel> allListsModelProvider;

  private Provider<AllListsPresenter> provideAllListsPresenterProvider;

  private MembersInjector<AllListsFragment> allListsFragmentMembersInjector;

  private MembersInjector<MyShoppingListHomeWidgetFragment>
      myShoppingListHomeWidgetFragmentMembersInjector;

  /**
   * Only Builder.build calls this, after the modules are defaulted and the AppComponent check has
   * passed; the assert runs only when assertions are enabled.
   */
  private DaggerShoppingListComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each create call receives the current value of the provider fields passed
   * to it, so a provider must be assigned before any line that consumes it. For example,
   * shoppingListmodelProvider and appPreferencesProvider must be set before
   * provideShoppingListItemsPresenterProvider, or that factory would be handed null.
   */
  private void initialize(final Builder builder) {

    this.shoppingListmodelProvider =
        new Factory<ShoppingListModel>() {
          // The AppComponent is captured when the factory is constructed, so later changes to the
          // builder do not reach it.
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public ShoppingListModel get() {
            // Each get asks the parent component again, and a null answer throws
            // NullPointerException with this message.
            return Preconditions.checkNotNull(
                appComponent.shoppingListmodel(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.appPreferencesProvider =
        new Factory<AppPreferences>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public AppPreferences get() {
            return Preconditions.checkNotNull(appComponent.appPreferences(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideShoppingListItemsPresenterProvider =
        ShoppingListModule_ProvideShoppingListItemsPresenterFactory.create(
            builder.shoppingListModule, shoppingListmodelProvider, appPreferencesProvider);

    // The barcode presenter provider is shared by the items-fragment injector and the home-widget
    // injector.
    this.provideShoppingBarcodePresenterProvider =
        ShoppingListModule_ProvideShoppingBarcodePresenterFactory.create(
            builder.shoppingListModule, shoppingListmodelProvider);

    this.shoppingListItemsFragmentMembersInjector =
        ShoppingListItemsFragment_MembersInjector.create(
            provideShoppingListItemsPresenterProvider, provideShoppingBarcodePresenterProvider);

    this.shoppingListItemDetailsModelProvider =
        new Factory<ShoppingListItemDetailsModel>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public ShoppingListItemDetailsModel get() {
            return Preconditions.checkNotNull(
                appComponent.shoppingListItemDetailsModel(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // The parent's Retrofit is the start of the weekly ad chain: Retrofit, then WeeklyAdService,
    // then WeeklyAdModel.
    this.retrofitProvider =
        new Factory<Retrofit>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public Retrofit get() {
            return Preconditions.checkNotNull(appComponent.retrofit(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideWeeklyAdServiceProvider =
        WeeklyAdModule_ProvideWeeklyAdServiceFactory.create(
            builder.weeklyAdModule, retrofitProvider);

    // The weekly ad model is built on the service provider just above, so that line must stay
    // before this one.
    this.provideWeeklyAdModelProvider =
        WeeklyAdModule_ProvideWeeklyAdModelFactory.create(
            builder.weeklyAdModule, provideWeeklyAdServiceProvider);

    this.couponsModelProvider =
        new Factory<CouponsModel>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public CouponsModel get() {
            return Preconditions.checkNotNull(appComponent.couponsModel(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // The details presenter draws on three sources: the details model and CouponsModel from the
    // parent, and WeeklyAdModel from WeeklyAdModule.
    this.provideShoppingListItemDetailsPresenterProvider =
        ShoppingListModule_ProvideShoppingListItemDetailsPresenterFactory.create(
            builder.shoppingListModule,
            shoppingListItemDetailsModelProvider,
            provideWeeklyAdModelProvider,
            couponsModelProvider);

    this.shoppingListItemDetailsActivityMembersInjector =
        ShoppingListItemDetailsActivity_MembersInjector.create(
            provideShoppingListItemDetailsPresenterProvider);

    // The add-item presenter reuses the same parent-backed shopping list model provider as the
    // items and barcode presenters.
    this.provideShoppingListAddItemPresenterProvider =
        ShoppingListModule_ProvideShoppingListAddItemPresenterFactory.create(
            builder.shoppingListModule, shoppingListmodelProvider);

    this.shoppingListAddItemActivityMembersInjector =
        ShoppingListAddItemActivity_MembersInjector.create(
            provideShoppingListAddItemPresenterProvider);

    this.allListsModelProvider =
        new Factory<AllListsModel>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public AllListsModel get() {
            return Preconditions.checkNotNull(
                appComponent.allListsModel(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // The all-lists presenter shares appPreferencesProvider with the items presenter.
    this.provideAllListsPresenterProvider =
        ShoppingListModule_ProvideAllListsPresenterFactory.create(
            builder.shoppingListModule, allListsModelProvider, appPreferencesProvider);

    this.allListsFragmentMembersInjector =
        AllListsFragment_MembersInjector.create(provideAllListsPresenterProvider);

    this.myShoppingListHomeWidgetFragmentMembersInjector =
        MyShoppingListHomeWidgetFragment_MembersInjector.create(
            provideShoppingBarcodePresenterProvider);
  }

  /**
   * Every inject overload only delegates; the injector pulls fresh values from its providers and
   * sets them on the given object.
   */
  @Override
  public void inject(ShoppingListItemsFragment shoppingListItemsFragment) {
    shoppingListItemsFragmentMembersInjector.injectMembers(shoppingListItemsFragment);
  }

  @Override
  public void inject(ShoppingListItemDetailsActivity shoppingListItemDetailsActivity) {
    shoppingListItemDetailsActivityMembersInjector.injectMembers(shoppingListItemDetailsActivity);
  }

  @Override
  public void inject(ShoppingListAddItemActivity shoppingListAddItemActivity) {
    shoppingListAddItemActivityMembersInjector.injectMembers(shoppingListAddItemActivity);
  }

  @Override
  public void inject(AllListsFragment allListsFragment) {
    allListsFragmentMembersInjector.injectMembers(allListsFragment);
  }

  @Override
  public void inject(MyShoppingListHomeWidgetFragment myShoppingListHomeWidgetFragment) {
    myShoppingListHomeWidgetFragmentMembersInjector.injectMembers(myShoppingListHomeWidgetFragment);
  }

  public static final class Builder {
    private ShoppingListModule shoppingListModule;

    private WeeklyAdModule weeklyAdModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * Missing modules default to new instances, but AppComponent has no default. For example,
     * builder().appComponent(c).build() succeeds with default modules, while builder().build()
     * throws IllegalStateException.
     */
    public ShoppingListComponent build() {
      if (shoppingListModule == null) {
        this.shoppingListModule = new ShoppingListModule();
      }
      if (weeklyAdModule == null) {
        this.weeklyAdModule = new WeeklyAdModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerShoppingListComponent(this);
    }

    /**
     * The setters reject null at once, so passing null does not fall back to the default module;
     * it throws instead.
     */
    public Builder shoppingListModule(ShoppingListModule shoppingListModule) {
      this.shoppingListModule = Preconditions.checkNotNull(shoppingListModule);
      return this;
    }

    public Builder weeklyAdModule(WeeklyAdModule weeklyAdModule) {
      this.weeklyAdModule = Preconditions.checkNotNull(weeklyAdModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
