/*
 * Root of the activate reply. Simple XML maps the namespaced return element to a
 * ReturnActivatedList, and the getter reaches through it to the single list.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.activateshoppinglist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "activateShoppingListResponse", strict = false)
@Namespace(reference = "http://controller.proxy.mobile.ixvito.com", prefix = "ns")
public class ActivateShoppingListResponse {

    @Element(name = "return")
    @Namespace(prefix = "ns")
    private ReturnActivatedList returnActivatedList;

    /**
     * There is no null check, because the return element is required, so a reply without it fails
     * to parse.
     */
    public ActivatedShoppingList getActivatedShoppingList() {
        return returnActivatedList.activatedShoppingList;
    }
}
