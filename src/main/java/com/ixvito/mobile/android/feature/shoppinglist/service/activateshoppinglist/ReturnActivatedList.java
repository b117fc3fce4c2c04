/*
 * Middle wrapper for the activate reply's return element, holding its required ShoppingList child.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.activateshoppinglist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "return", strict = false)
public class ReturnActivatedList {

    @Element(name = "ShoppingList")
    public ActivatedShoppingList activatedShoppingList;
}
