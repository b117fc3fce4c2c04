/*
 * Payload of the add reply. All four values are kept as text and are required, so a reply missing
 * any of them fails to parse.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.addnewshoppinglist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Response", strict = false)
public class NewListResponse {

    @Element(name = "displayOrder")
    public String displayOrder;

    @Element(name = "listId")
    public String listId;

    @Element(name = "listLineNumber")
    public String listLineNumber;

    @Element(name = "ResponseString")
    public String responseString;
}
