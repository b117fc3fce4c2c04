/*
 * Binds each shopping-list presenter interface to its Impl class, built from models and
 * preferences that the component supplies. The module holds no state, and none of its methods
 * carries a scope, so each request for a presenter runs the method again and returns a new
 * instance.
 */
package com.ixvito.mobile.android.feature.shoppinglist.di;

import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.AllListsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListItemDetailsModel;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.AllListsPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.AllListsPresenterImpl;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingBarcodePresenter;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingBarcodePresenterImpl;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListAddItemPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListAddItemPresenterImpl;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListItemDetailsPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListItemDetailsPresenterImpl;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListItemsPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListItemsPresenterImpl;
import com.ixvito.mobile.android.feature.weeklyad.model.WeeklyAdModel;
import com.ixvito.mobile.android.preferences.AppPreferences;

import dagger.Provides;

@dagger.Module
public class ShoppingListModule {

  /**
   * The items presenter needs both the shopping list model and the app preferences.
   */
  @Provides
  ShoppingListItemsPresenter provideShoppingListItemsPresenter(
          ShoppingListModel shoppingListModel, AppPreferences appPreferences) {
    return new ShoppingListItemsPresenterImpl(shoppingListModel, appPreferences);
  }

  /**
   * The item details presenter is the only one that combines shopping-list data with weekly ad and
   * coupon models. Those two come from WeeklyAdModule and the parent component, not from this
   * module.
   */
  @Provides
  ShoppingListItemDetailsPresenter provideShoppingListItemDetailsPresenter(
          ShoppingListItemDetailsModel model,
          WeeklyAdModel weeklyAdModel,
          CouponsModel couponsModel) {
    return new ShoppingListItemDetailsPresenterImpl(model, weeklyAdModel, couponsModel);
  }

  /**
   * The add-item presenter and the barcode presenter below both depend only on ShoppingListModel.
   */
  @Provides
  ShoppingListAddItemPresenter provideShoppingListAddItemPresenter(
          ShoppingListModel shoppingListModel) {
    return new ShoppingListAddItemPresenterImpl(shoppingListModel);
  }

  @Provides
  ShoppingBarcodePresenter provideShoppingBarcodePresenter(
          ShoppingListModel shoppingListModel) {
    return new ShoppingBarcodePresenterImpl(shoppingListModel);
  }

  /**
   * The all-lists presenter uses its own AllListsModel rather than ShoppingListModel, together
   * with the app preferences.
   */
  @Provides
  AllListsPresenter provideAllListsPresenter(AllListsModel model,
                                             AppPreferences appPreferences) {
    return new AllListsPresenterImpl(model, appPreferences);
  }
}
