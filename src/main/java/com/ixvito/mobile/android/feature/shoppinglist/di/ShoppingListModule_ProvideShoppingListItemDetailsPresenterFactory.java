/*
 * Produces ShoppingListItemDetailsPresenter objects for a Dagger graph. It needs three
 * collaborators, each coming from its own provider: the item details model, the weekly ad model
 * and the coupons model. get resolves all three, passes them to
 * ShoppingListModule.provideShoppingListItemDetailsPresenter and throws if the module returns
 * null. create wires a new factory from the module and providers. The static proxy performs the
 * same module call with objects the caller has already built, with no null check on the result.
 */
package com.ixvito.mobile.android.feature.shoppinglist.di;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListItemDetailsModel;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListItemDetailsPresenter;
import com.ixvito.mobile.android.feature.weeklyad.model.WeeklyAdModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ShoppingListModule_ProvideShoppingListItemDetailsPresenterFactory implements Factory<ShoppingListItemDetailsPresenter> {
  private final ShoppingListModule module;

  private final Provider<ShoppingListItemDetailsModel> shoppingListItemDetailsModelProvider;

  private final Provider<WeeklyAdModel> weeklyAdModelProvider;

  private final Provider<CouponsModel> couponsModelProvider;

  public ShoppingListModule_ProvideShoppingListItemDetailsPresenterFactory(
      ShoppingListModule module,
      Provider<ShoppingListItemDetailsModel> shoppingListItemDetailsModelProvider,
      Provider<WeeklyAdModel> weeklyAdModelProvider,
      Provider<CouponsModel> couponsModelProvider) {
    // Each assert is only evaluated with assertions enabled, so in a normal run a null provider is
    // accepted here and only fails once get calls it.
    assert module != null;
    this.module = module;
    assert shoppingListItemDetailsModelProvider != null;
    this.shoppingListItemDetailsModelProvider = shoppingListItemDetailsModelProvider;
    assert weeklyAdModelProvider != null;
    this.weeklyAdModelProvider = weeklyAdModelProvider;
    assert couponsModelProvider != null;
    this.couponsModelProvider = couponsModelProvider;
  }

  @Override
  public ShoppingListItemDetailsPresenter get() {
    // Java evaluates arguments left to right, so the providers are called in the order item
    // details, weekly ad, coupons; if one throws, the ones after it are never asked.
    return Preconditions.checkNotNull(
        module.provideShoppingListItemDetailsPresenter(shoppingListItemDetailsModelProvider.get(), weeklyAdModelProvider.get(), couponsModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShoppingListItemDetailsPresenter> create(
      ShoppingListModule module,
      Provider<ShoppingListItemDetailsModel> shoppingListItemDetailsModelProvider,
      Provider<WeeklyAdModel> weeklyAdModelProvider,
      Provider<CouponsModel> couponsModelProvider) {
    return new ShoppingListModule_ProvideShoppingListItemDetailsPresenterFactory(module, shoppingListItemDetailsModelProvider, weeklyAdModelProvider, couponsModelProvider);
  }

  /**
   * Proxies {@link ShoppingListModule#provideShoppingListItemDetailsPresenter(ShoppingListItemDetailsModel, WeeklyAdModel, CouponsModel)}.
   */
  public static ShoppingListItemDetailsPresenter proxyProvideShoppingListItemDetailsPresenter(
      ShoppingListModule instance,
      ShoppingListItemDetailsModel shoppingListItemDetailsModel,
      WeeklyAdModel weeklyAdModel,
      CouponsModel couponsModel) {
    // Unlike get, a null returned by the module passes straight back to the caller.
    return instance.provideShoppingListItemDetailsPresenter(shoppingListItemDetailsModel, weeklyAdModel, couponsModel);
  }
}
