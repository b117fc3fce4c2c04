/*
 * Gathers the ShoppingList elements found under AllShoppingListDetails into a list for the get-all
 * reply.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "AllShoppingListDetails", strict = false)
public class AllShoppingListDetails {

    /**
     * The list is inline, so ShoppingList elements sit directly under this element with no
     * wrapping element. With required = false, the reply may carry no entries at all.
     */
    @ElementList(inline = true, name = "ShoppingList", required = false)
    private List<ShoppingList> shoppingList = new ArrayList<ShoppingList>();

    public List<ShoppingList> getShoppingLists() {
        return shoppingList;
    }
}
