/*
 * Root of the get-all reply. Simple XML maps the namespaced return element to a ReturnList, and
 * the getter hands back its lists.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "getAllShoppingListResponse", strict = false)
@Namespace(reference = "http://controller.proxy.mobile.ixvito.com", prefix = "ns")
public class GetAllShoppingListResponse {

    @Element(name = "return")
    @Namespace(prefix = "ns")
    private ReturnList returnList;

    /**
     * Delegates through ReturnList to AllShoppingListDetails and returns that same list instance,
     * so changes made by a caller show up in this response.
     */
    public List<ShoppingList> getAllShoppingListDetails() {
        return returnList.getAllShoppingListDetails();
    }
}
