/*
 * Dagger members injector that fills SelectStoreFragment.mCouponsModel from a
 * Provider<CouponsModel>. create or the constructor stores the provider, and injectMembers calls
 * get() on it for each fragment it is given.
 */
package com.ixvito.mobile.android.fragments;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectStoreFragment_MembersInjector implements MembersInjector<SelectStoreFragment>{
  private final Provider<CouponsModel> mCouponsModelProvider;

  public SelectStoreFragment_MembersInjector(Provider<CouponsModel> mCouponsModelProvider) {  
    assert mCouponsModelProvider != null;
    this.mCouponsModelProvider = mCouponsModelProvider;
  }

  public static MembersInjector<SelectStoreFragment> create(Provider<CouponsModel> mCouponsModelProvider) {  
    return new SelectStoreFragment_MembersInjector(mCouponsModelProvider);
  }

  @Override
  public void injectMembers(SelectStoreFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.mCouponsModel = mCouponsModelProvider.get();
  }
  
  /**
   * Unlike injectMembers, this static helper takes the provider on each call and does no null
   * check on the instance.
   */
  public static void injectMCouponsModel(SelectStoreFragment instance, Provider<CouponsModel> mCouponsModelProvider) {
    instance.mCouponsModel = mCouponsModelProvider.get();
  }
}
