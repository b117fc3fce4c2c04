/*
 * A map pin for sponsored products at a set point, carrying a callout title, a callout image and a
 * product list that callers can add to. getDrawable stacks a copy of the pin drawable over a copy
 * of the base drawable given to setDrawable, inset by the base's padding.
 */
package com.lornelix.mapsdk.shopping;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.lornelix.mapsdk.map.MapPoint;
import com.lornelix.mapsdk.map.OverlayItem;

import java.util.LinkedList;
import java.util.List;

public class SponsoredPin extends ProductOverlayItem implements OverlayItem {

    private String calloutTitle;
    private MapPoint point;
    private Drawable pinDrawable;
    private Drawable calloutImage;
    private Drawable combinedDrawable;
    private Drawable drawable;
    /**
     * LinkedList keeps products in the order they were added; getProducts hands out this same
     * list.
     */
    private final List<Product> products = new LinkedList<Product>();

    public void addProduct(Product product) {
        products.add(product);
    }

    @Override
    public List<Product> getProducts() {
        return products;
    }

    public Drawable getPinDrawable() {
        return pinDrawable;
    }

    public void setPinDrawable(Drawable pinDrawable) {
        this.pinDrawable = pinDrawable;
    }

    public Drawable getCalloutImage() {
        return calloutImage;
    }

    public void setCalloutImage(Drawable calloutImage) {
        this.calloutImage = calloutImage;
    }

    public String getCalloutTitle() {
        return calloutTitle;
    }

    public void setCalloutTitle(String calloutTitle) {
        this.calloutTitle = calloutTitle;
    }

    public void setPoint(MapPoint point) {
        this.point = point;
    }

    @Override
    public CharSequence getTitle() {
        return calloutTitle;
    }

    @Override
    public MapPoint getPoint() {
        return point;
    }

    /**
     * Without a pin drawable or a base drawable the base drawable is returned. Otherwise a layered drawable is built
     * once and cached, so later changes to either drawable do not rebuild it.
     */
    @Override
    public Drawable getDrawable() {
        Drawable combinedDrawable;
        if (pinDrawable == null || drawable == null) {
            combinedDrawable = drawable;
        } else {
            if (this.combinedDrawable == null)
                createCombinedDrawable();
            combinedDrawable = this.combinedDrawable;
        }
        return combinedDrawable;
    }

    /**
     * Package-private, so only code in this package supplies the base drawable.
     */
    void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    private void createCombinedDrawable() {
        Rect padding = new Rect();
        // Base padding is read before layering; e.g. padding 4, 6, 4, 10 insets the pin layer by 4
        // left, 6 top, 4 right and 10 bottom so it sits inside the base's content area.
        drawable.getPadding(padding);
        // newDrawable gives each layer its own instance, so bounds set on the layers do not move
        // the original drawables; the overrides below make the stack report the base layer's
        // padding and size, not LayerDrawable's own figures from all layers and insets.
        combinedDrawable = new LayerDrawable(new Drawable[]{drawable.getConstantState().newDrawable(), pinDrawable.getConstantState().newDrawable()}) {

            @Override
            public boolean getPadding(Rect padding) {
                return getDrawable(0).getPadding(padding);
            }

            @Override
            public int getIntrinsicWidth() {
                return getDrawable(0).getIntrinsicWidth();
            }

            @Override
            public int getIntrinsicHeight() {
                return getDrawable(0).getIntrinsicHeight();
            }
        };
        ((LayerDrawable) combinedDrawable).setLayerInset(
                1, padding.left, padding.top, padding.right, padding.bottom);
    }
}
