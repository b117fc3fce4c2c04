/*
 * Root of the XML rename reply: Simple XML reads the namespaced return element into
 * ReturnRenamedList, and getResponseString walks return, then Response, then ShoppingList to hand
 * back that text.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.renameshoppinglist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "renameShoppingListResponse", strict = false)
@Namespace(prefix="ns",reference="http://controller.proxy.example")
public class RenameShoppingListResponse {

    @Element(name = "return")
    @Namespace(prefix = "ns")
    private ReturnRenamedList returnRenamedList;

    public String getResponseString(){
        return returnRenamedList.renameResponse.responseString;
    }
}
