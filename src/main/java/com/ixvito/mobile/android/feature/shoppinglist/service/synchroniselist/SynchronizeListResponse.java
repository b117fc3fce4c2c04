/*
 * Root of the XML synchronise reply: Simple XML fills the namespaced return element, and both
 * getters delegate through ReturnSyncList to the single ShoppingList it holds, returning either
 * that list's items or the full list.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "synchronizeListResponse", strict = false)
@Namespace(prefix = "ns", reference = "http://controller.proxy.example")
public class SynchronizeListResponse {

    @Element(name = "return")
    @Namespace(prefix="ns")
    private ReturnSyncList returnSyncList;

    public List<ShoppingListItem> getShoppingListItems(){
        return returnSyncList.getAllShoppingListItems();
    }

    public SyncShoppingList getActiveShoppingListCompleteDetails(){
        return returnSyncList.getActiveShoppinListCompleteDetails();
    }
}
