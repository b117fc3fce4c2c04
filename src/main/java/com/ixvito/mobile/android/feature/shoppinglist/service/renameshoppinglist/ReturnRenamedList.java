/*
 * Middle layer of the rename reply, holding the Response element between return and its text.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.renameshoppinglist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "return", strict = false)
public class ReturnRenamedList {

    @Element(name = "Response")
    public RenameResponse renameResponse;
}
