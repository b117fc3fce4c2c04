/*
 * Wrapper for the delete reply's return element, whose required Response child maps to a
 * DeleteResponse.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.deleteshoppinglist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "return", strict = false)
public class ReturnDeletedList {

    @Element(name = "Response")
    public DeleteResponse deleteResponse;
}
