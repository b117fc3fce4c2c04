/*
 * Holds one list from the activate reply, filled by Simple XML. With strict = false, unknown child
 * elements are skipped.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.activateshoppinglist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ShoppingList", strict = false)
public class ActivatedShoppingList {

    @Element(name = "description", required = false)
    public String description;

    @Element(name = "userName", required = false)
    public String userName;

    /**
     * listId and listStatus are required, so a reply missing either fails to parse, while the
     * optional fields stay null.
     */
    @Element(name = "listId")
    public String listId;

    @Element(name = "listCreateDate", required = false)
    public String listCreateDate;

    @Element(name = "modifiedDate", required = false)
    public String modifiedDate;

    @Element(name = "listStatus")
    public String listStatus;
}
