/*
 * Response element of the delete reply. The text of its required ShoppingList child is read into
 * responseString.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.deleteshoppinglist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Response", strict = false)
public class DeleteResponse {

    @Element(name = "ShoppingList")
    public String responseString;
}
