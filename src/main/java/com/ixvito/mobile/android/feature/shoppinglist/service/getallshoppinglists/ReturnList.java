/*
 * Wrapper for the get-all reply's return element. AllShoppingListDetails is a required child, so a
 * reply without it fails to parse.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "return", strict = false)
public class ReturnList {

    @Element(name = "AllShoppingListDetails")
    private AllShoppingListDetails allShoppingListDetails;

    public List<ShoppingList> getAllShoppingListDetails() { return allShoppingListDetails.getShoppingLists(); }
}
