/*
 * Holds one shopping list's header fields and its items from a synchronise reply; every header
 * element is required, so Simple XML rejects a reply that lacks one.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ShoppingList", strict = false)
public class SyncShoppingList {

    @Element(name = "description")
    public String description;
    @Element(name = "listCreateDate")
    public String listCreateDate;
    @Element(name = "listId")
    public String listId;
    @Element(name = "listStatus")
    public String listStatus;
    @Element(name = "modifiedDate")
    public String modifiedDate;
    @Element(name = "originatingBannerId")
    public String originatingBannerId;
    @Element(name = "userName")
    public String userName;
    /**
     * Items sit directly under ShoppingList with no wrapper element, and the list stays null when
     * none appear.
     */
    @ElementList(inline = true,name = "shoppingListItems",required = false)
    public List<ShoppingListItem> shoppingListItems;
}
