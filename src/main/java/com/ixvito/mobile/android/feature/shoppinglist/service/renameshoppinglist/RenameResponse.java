/*
 * Maps the innermost Response element of a rename reply, keeping only its ShoppingList text.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.renameshoppinglist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Response", strict = false)
public class RenameResponse {

    @Element(name = "ShoppingList")
    public String responseString;
}
