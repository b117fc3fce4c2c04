/*
 * Simple XML mapping of a return element whose required upcLookup child becomes upcItem; other
 * children are ignored because strict is false.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.upcshopping;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "return", strict = false)
public class ReturnUpcItems {
    @Element(name = "upcLookup")
    public UpcItem upcItem;
}
