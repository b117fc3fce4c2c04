/*
 * Injects the fuel rewards model into the rewards fragment. create wraps a provider, and each
 * injectMembers call asks the provider for a model and assigns it to the fragment's field.
 */
package com.ixvito.mobile.android.landingPageFragments;

import com.ixvito.mobile.android.feature.fuelrewards.model.FuelRewardsModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CubRewardsSlidingFragmentFullInfo_MembersInjector implements MembersInjector<CubRewardsSlidingFragmentFullInfo> {
  private final Provider<FuelRewardsModel> mFuelRewardsModelProvider;

  public CubRewardsSlidingFragmentFullInfo_MembersInjector(Provider<FuelRewardsModel> mFuelRewardsModelProvider) {  
    assert mFuelRewardsModelProvider != null;
    this.mFuelRewardsModelProvider = mFuelRewardsModelProvider;
  }

  public static MembersInjector<CubRewardsSlidingFragmentFullInfo> create(Provider<FuelRewardsModel> mFuelRewardsModelProvider) {  
      return new CubRewardsSlidingFragmentFullInfo_MembersInjector(mFuelRewardsModelProvider);
  }

  @Override
  public void injectMembers(CubRewardsSlidingFragmentFullInfo instance) {  
    // A null fragment fails at once with NullPointerException instead of being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mFuelRewardsModel = mFuelRewardsModelProvider.get();
  }

  /**
   * Static form that fills just this one field from any provider, without an injector instance and
   * without the null check.
   */
  public static void injectMFuelRewardsModel(CubRewardsSlidingFragmentFullInfo instance, Provider<FuelRewardsModel> mFuelRewardsModelProvider) {  
    instance.mFuelRewardsModel = mFuelRewardsModelProvider.get();
  }
}
