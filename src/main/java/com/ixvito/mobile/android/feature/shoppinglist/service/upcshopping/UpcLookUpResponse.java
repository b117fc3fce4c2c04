/*
 * Simple XML root for a namespaced upcLookupResponse element, exposing the item inside its
 * required return child through getUpcItem.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.upcshopping;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "upcLookupResponse", strict  = false)
@Namespace(reference = "http://controller.proxy.mobile.grocer.example", prefix = "ns")
public class UpcLookUpResponse {
    @Element(name = "return")
    @Namespace(prefix = "ns")
    private ReturnUpcItems returnUpcItems;

    public UpcItem getUpcItem() {
        // Because return is a required element, parsing fails without it; on an instance the
        // parser did not fill, returnUpcItems is null and this throws NullPointerException.
        return returnUpcItems.upcItem;
    }
}
