/*
 * Supplies, for a given overlay and focused product item, the texts an information bar shows:
 * expand and collapse instructions, keyword, location and sublocation. It also gives a fixed flag
 * and a list adapter.
 */
package com.lornelix.mapsdk.map;

import android.widget.ListAdapter;

import com.lornelix.mapsdk.shopping.ProductOverlayItem;

public interface InformationBar
{

	CharSequence getExpandInstructions(ItemizedOverlay<ProductOverlayItem> overlay, ProductOverlayItem focus);

	CharSequence getCollapseInstructions(ItemizedOverlay<ProductOverlayItem> overlay, ProductOverlayItem focus);

	CharSequence getKeyword(ItemizedOverlay<ProductOverlayItem> overlay, ProductOverlayItem focus);

	CharSequence getLocation(ItemizedOverlay<ProductOverlayItem> overlay, ProductOverlayItem focus);

	CharSequence getSublocation(ItemizedOverlay<ProductOverlayItem> overlay, ProductOverlayItem focus);

	boolean isFixed(ItemizedOverlay<ProductOverlayItem> overlay, ProductOverlayItem focus);

	ListAdapter getListAdapter(ItemizedOverlay<ProductOverlayItem> overlay, ProductOverlayItem focus);

}
