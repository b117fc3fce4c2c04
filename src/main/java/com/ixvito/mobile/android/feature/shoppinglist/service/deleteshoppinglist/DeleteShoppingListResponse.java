/*
 * Root of the delete reply. Simple XML fills a ReturnDeletedList from the namespaced return
 * element.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.deleteshoppinglist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "deleteShoppingListResponse", strict = false)
@Namespace(reference = "http://controller.proxy.mobile.ixvito.com", prefix = "ns")
public class DeleteShoppingListResponse {

    @Element(name = "return")
    @Namespace(prefix = "ns")
    private ReturnDeletedList returnDeletedList;

    /**
     * Walks from return to Response and then to the ShoppingList text, so the result is that
     * child's string content, not a list object.
     */
    public String getDeleteResponse() {
        return returnDeletedList.deleteResponse.responseString;
    }
}
