/*
 * Implements Dagger's MembersInjector for AllListsFragment by assigning its presenter field from a
 * Provider; it must sit in the fragment's package because that field is package-private.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import com.ixvito.mobile.android.feature.shoppinglist.presenter.AllListsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AllListsFragment_MembersInjector implements MembersInjector<AllListsFragment> {
  private final Provider<AllListsPresenter> mAllListsPresenterProvider;

  public AllListsFragment_MembersInjector(Provider<AllListsPresenter> mAllListsPresenterProvider) {  
    // The assert only runs when assertions are enabled; otherwise a null provider fails later,
    // when get is called.
    assert mAllListsPresenterProvider != null;
    this.mAllListsPresenterProvider = mAllListsPresenterProvider;
  }

  public static MembersInjector<AllListsFragment> create(Provider<AllListsPresenter> mAllListsPresenterProvider) {  
      return new AllListsFragment_MembersInjector(mAllListsPresenterProvider);
  }

  @Override
  public void injectMembers(AllListsFragment instance) {  
    // A null fragment is rejected with NullPointerException before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on each injection; whether it returns a new presenter or a shared one depends
    // on how the provider is bound.
    instance.mAllListsPresenter = mAllListsPresenterProvider.get();
  }

  /**
   * Static variant that skips the null check on instance.
   */
  public static void injectMAllListsPresenter(AllListsFragment instance, Provider<AllListsPresenter> mAllListsPresenterProvider) {  
    instance.mAllListsPresenter = mAllListsPresenterProvider.get();
  }
}
