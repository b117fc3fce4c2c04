/*
 * Builds the landing page's dependency graph: the Builder takes a required AppComponent and an
 * optional LandingPageModule, and initialize wires providers in order. CouponsModel is fetched
 * from the AppComponent, the presenter comes from the module factory, and the members injector
 * sets the presenter into the fragment. inject only runs that injector, so each fragment injected
 * by one component gets the same graph.
 */
package com.ixvito.mobile.android.landingPageFragments.di;

import com.ixvito.mobile.android.di.AppComponent;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragment;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragment_MembersInjector;
import com.ixvito.mobile.android.landingPageFragments.presenter.LandingPagePresenter;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerLandingPageComponent implements LandingPageComponent {
  private Provider<CouponsModel> couponsModelProvider;

  private Provider<LandingPagePresenter> provideLandingPagePresenterProvider;

  private MembersInjector<LandingPageFragment> landingPageFragmentMembersInjector;

  private DaggerLandingPageComponent(Builder builder) {
    // Asserts run only when the JVM enables them; build always passes a non-null builder.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Asks the AppComponent each time get is called and throws if it returns null, since
    // couponsModel is not marked nullable.
    this.couponsModelProvider =
        new Factory<CouponsModel>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public CouponsModel get() {
            return Preconditions.checkNotNull(
                appComponent.couponsModel(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // DoubleCheck caches the first presenter it creates, so every fragment injected by this
    // component instance shares one presenter, in line with the module's scope.
    this.provideLandingPagePresenterProvider =
        DoubleCheck.provider(
            LandingPageModule_ProvideLandingPagePresenterFactory.create(
                builder.landingPageModule, couponsModelProvider));

    this.landingPageFragmentMembersInjector =
        LandingPageFragment_MembersInjector.create(provideLandingPagePresenterProvider);
  }

  @Override
  public void inject(LandingPageFragment landingPageFragment) {
    landingPageFragmentMembersInjector.injectMembers(landingPageFragment);
  }

  public static final class Builder {
    private LandingPageModule landingPageModule;

    private AppComponent appComponent;

    private Builder() {}

    public LandingPageComponent build() {
      // A missing module is replaced with a default one, because it has no state of its own; a
      // missing AppComponent cannot be replaced and stops the build.
      if (landingPageModule == null) {
        this.landingPageModule = new LandingPageModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerLandingPageComponent(this);
    }

    public Builder landingPageModule(LandingPageModule landingPageModule) {
      this.landingPageModule = Preconditions.checkNotNull(landingPageModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
