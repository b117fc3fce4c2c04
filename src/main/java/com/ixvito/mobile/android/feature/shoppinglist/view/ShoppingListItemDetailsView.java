/*
 * Lists the calls a presenter can make on the item details screen to fill and lay out its views.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

public interface ShoppingListItemDetailsView {

  void initTouchListeners();

  void setCouponItemView();

  void setItemView();

  void setImage(String image);

  void setPrice(String price);

  void setItemName(String itemName);

  void setDescription(String description);

  void setValidity(String validity);

  void setQuantity(String quantity);

  String getWeeklyAdAccessToken();
}
