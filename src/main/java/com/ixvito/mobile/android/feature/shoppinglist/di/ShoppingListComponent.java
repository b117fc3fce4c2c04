/*
 * Declares the activity-scoped shopping-list component. It takes models, preferences and Retrofit
 * from AppComponent, and presenters and weekly ad objects from ShoppingListModule and
 * WeeklyAdModule. Each inject overload fills the injectable fields of one screen type.
 * DaggerShoppingListComponent implements it and must be built with an AppComponent.
 */
package com.ixvito.mobile.android.feature.shoppinglist.di;

import com.ixvito.mobile.android.HomeScreenWidget.MyShoppingListHomeWidgetFragment;
import com.ixvito.mobile.android.di.ActivityScope;
import com.ixvito.mobile.android.di.AppComponent;
import com.ixvito.mobile.android.feature.shoppinglist.view.AllListsFragment;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListAddItemActivity;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemDetailsActivity;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;
import com.ixvito.mobile.android.feature.weeklyad.di.WeeklyAdModule;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = {ShoppingListModule.class, WeeklyAdModule.class})
public interface ShoppingListComponent {
  void inject(ShoppingListItemsFragment fragment);
  void inject(ShoppingListItemDetailsActivity activity);
  void inject(ShoppingListAddItemActivity activity);
  void inject(AllListsFragment fragment);
  // The home widget fragment is injected with only the barcode presenter.
  void inject(MyShoppingListHomeWidgetFragment fragment);
}
