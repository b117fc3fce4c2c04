/*
 * Fills ProductScanHomeWidgetFragment's CouponsModel field from a Provider kept by create or the
 * constructor; injectMembers stores provider.get() on the fragment it is given. The static
 * injectMCouponsModel makes the same assignment from a provider passed in.
 */
package com.ixvito.mobile.android.HomeScreenWidget;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProductScanHomeWidgetFragment_MembersInjector implements MembersInjector<ProductScanHomeWidgetFragment> {
  private final Provider<CouponsModel> mCouponsModelProvider;

  public ProductScanHomeWidgetFragment_MembersInjector(Provider<CouponsModel> mCouponsModelProvider) {
    assert mCouponsModelProvider != null;
    this.mCouponsModelProvider = mCouponsModelProvider;
  }

  public static MembersInjector<ProductScanHomeWidgetFragment> create(Provider<CouponsModel> mCouponsModelProvider) {
    return new ProductScanHomeWidgetFragment_MembersInjector(mCouponsModelProvider);
  }

  @Override
  public void injectMembers(ProductScanHomeWidgetFragment instance) {
    // A null fragment stops here with a named message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // This has to run before a tap reaches loadCouponsAndScan, which dereferences this field.
    instance.mCouponsModel = mCouponsModelProvider.get();
  }

  public static void injectMCouponsModel(ProductScanHomeWidgetFragment instance, Provider<CouponsModel> mCouponsModelProvider) {
    instance.mCouponsModel = mCouponsModelProvider.get();
  }
}
