/*
 * Sets NotificationActivity's injected CouponsModel from a Provider, fetching a value through
 * provider.get() on every injection. injectMembers throws NullPointerException for a null
 * activity, while the static injectMCouponsModel makes the same assignment without that check.
 * create is a factory that wraps the given provider.
 */
package com.ixvito.mobile.android.push;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GcmMessageHandler_NotificationActivity_MembersInjector implements MembersInjector<GcmMessageHandler.NotificationActivity> {
  private final Provider<CouponsModel> mCouponsModelProvider;

  public GcmMessageHandler_NotificationActivity_MembersInjector(Provider<CouponsModel> mCouponsModelProvider) {
    // The assert only runs when JVM assertions are enabled; otherwise a null provider is stored
    // and fails later at get().
    assert mCouponsModelProvider != null;
    this.mCouponsModelProvider = mCouponsModelProvider;
  }

  public static MembersInjector<GcmMessageHandler.NotificationActivity> create(Provider<CouponsModel> mCouponsModelProvider) {
    return new GcmMessageHandler_NotificationActivity_MembersInjector(mCouponsModelProvider);
  }

  @Override
  public void injectMembers(GcmMessageHandler.NotificationActivity instance) {
    if (instance == null) {
      throw new NullPointerException(
        "Cannot inject members into a null reference");
    } else {
      instance.mCouponsModel = mCouponsModelProvider.get();
    }
  }

  public static void injectMCouponsModel(GcmMessageHandler.NotificationActivity instance, Provider<CouponsModel> mCouponsModelProvider) {
    instance.mCouponsModel = mCouponsModelProvider.get();
  }
}
