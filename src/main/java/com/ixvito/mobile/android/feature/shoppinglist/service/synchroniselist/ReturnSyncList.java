/*
 * Middle layer of the synchronise reply: wraps the single ShoppingList element and exposes either
 * its item list or the whole list object to SynchronizeListResponse.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "return", strict = false)
public class ReturnSyncList {
	
    @Element(name="ShoppingList")
	private SyncShoppingList shoppinglist;

    public List<ShoppingListItem> getAllShoppingListItems(){

        return shoppinglist.shoppingListItems;
    }

    public SyncShoppingList getActiveShoppinListCompleteDetails(){
        return shoppinglist;
    }
}
