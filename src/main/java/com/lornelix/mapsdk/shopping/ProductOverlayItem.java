/*
 * A map overlay item that also reports the products shown at its point.
 */
package com.lornelix.mapsdk.shopping;

import com.lornelix.mapsdk.map.OverlayItem;

import java.util.List;

public abstract class ProductOverlayItem implements OverlayItem {

    public abstract List<Product> getProducts();

}
