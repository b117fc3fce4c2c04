/*
 * Root of the add-to-list reply. The namespaced return element maps to a ReturnNewList, and
 * getNewList unwraps it to the Response payload.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.addnewshoppinglist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "addToShoppingList1Response", strict = false)
@Namespace(reference = "http://controller.proxy.mobile.ixvito.com", prefix = "ns")
public class AddToShoppingList1Response {

    @Element(name = "return")
    @Namespace(prefix = "ns")
    private ReturnNewList returnNewList;

    /**
     * There is no null check; returnNewList is set by parsing, where its element is required.
     */
    public NewListResponse getNewList() {
       return returnNewList.newListResponse;
    }
}
