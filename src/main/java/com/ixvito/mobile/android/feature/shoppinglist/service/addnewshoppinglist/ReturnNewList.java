/*
 * Wrapper for the add reply's return element. Its single required Response child becomes a
 * NewListResponse.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.addnewshoppinglist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "return", strict = false)
public class ReturnNewList {

    @Element(name = "Response")
    public NewListResponse newListResponse;
}
