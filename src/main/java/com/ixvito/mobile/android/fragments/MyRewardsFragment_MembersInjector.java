/*
 * Fills MyRewardsFragment's model field from a Provider held by the injector: injectMembers
 * rejects a null fragment and writes provider.get() straight into the package-private field. The
 * static create and injectMFuelRewardsModel offer the same assignment without an instance method.
 */
package com.ixvito.mobile.android.fragments;

import com.ixvito.mobile.android.feature.fuelrewards.model.FuelRewardsModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyRewardsFragment_MembersInjector implements MembersInjector<MyRewardsFragment> {
  private final Provider<FuelRewardsModel> mFuelRewardsModelProvider;

  public MyRewardsFragment_MembersInjector(Provider<FuelRewardsModel> mFuelRewardsModelProvider) {
    assert mFuelRewardsModelProvider != null;
    this.mFuelRewardsModelProvider = mFuelRewardsModelProvider;
  }

  public static MembersInjector<MyRewardsFragment> create(
      Provider<FuelRewardsModel> mFuelRewardsModelProvider) {
    return new MyRewardsFragment_MembersInjector(mFuelRewardsModelProvider);
  }

  @Override
  public void injectMembers(MyRewardsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection, so whether fragments share a model depends on how the
    // provider is scoped.
    instance.mFuelRewardsModel = mFuelRewardsModelProvider.get();
  }

  public static void injectMFuelRewardsModel(
      MyRewardsFragment instance, Provider<FuelRewardsModel> mFuelRewardsModelProvider) {
    instance.mFuelRewardsModel = mFuelRewardsModelProvider.get();
  }
}
