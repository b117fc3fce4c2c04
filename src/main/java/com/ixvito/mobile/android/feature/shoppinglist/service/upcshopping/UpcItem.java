/*
 * Simple XML mapping of an upcLookup element; description and modifiedDate are optional, so a
 * missing child leaves its field null, and unknown children are ignored.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.upcshopping;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "upcLookup", strict = false)
public class UpcItem {
    @Element(name = "description", required = false)
    public String description;

    @Element(name = "modifiedDate", required = false)
    public String modifiedDate;
}
