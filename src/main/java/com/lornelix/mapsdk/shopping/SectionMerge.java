/*
 * Groups products into pins keyed by entrance point. merge walks each product's sections and each
 * section's points, creating one SectionMerge per distinct point and adding the product and
 * section to it. Linked collections keep pins, products and sections in first-seen order. The
 * first section to reach a point fixes the pin's name, and in the plain variant also its landmark
 * text. The route variant places each product at only one entrance that lies beside the route.
 */
package com.lornelix.mapsdk.shopping;

import android.graphics.drawable.Drawable;

import com.lornelix.mapsdk.map.MapPoint;
import com.lornelix.mapsdk.map.OverlayItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SectionMerge extends ProductOverlayItem implements OverlayItem {

    /**
     * Searched case-insensitively in titles and aisles; the text from the marker onward becomes
     * the landmark text.
     */
    private final static String LANDMARK = "near";
    /**
     * Linked sets drop duplicate products and sections while keeping insertion order, which fixes
     * each product's option index.
     */
    private LinkedHashSet<Product> products = new LinkedHashSet<Product>();
    private Set<Section> sections = new LinkedHashSet<Section>();
    private MapPoint point;
    private CharSequence name;
    private CharSequence landmarkText;
    private Drawable drawable;

    public SectionMerge() {
    }

    @Override
    public MapPoint getPoint() {
        return point;
    }

    @Override
    public CharSequence getTitle() {
        return name;
    }

    public CharSequence getLandmarkText() {
        return landmarkText;
    }

    @Override
    public List<Product> getProducts() {
        // A fresh list copy on each call; overlays index into it by option position.
        return new ArrayList<Product>(products);
    }

    public Set<Section> getSections() {
        // Returns the live set, not a copy.
        return sections;
    }

    public static Set<SectionMerge> merge(Set<Product> productsToBuy) {
        // Keyed by MapPoint equality; the linked map keeps pins in the order their points first
        // appear.
        Map<MapPoint, SectionMerge> sublocationEntranceToMerge = new LinkedHashMap<>();
        for (Product product : productsToBuy) {
            for (Section section : product.getSections()) {
                for (MapPoint sublocationEntrance : section.getPoints()) {
                    SectionMerge sectionMerge = sublocationEntranceToMerge.get(sublocationEntrance);
                    if (sectionMerge == null) {
                        sectionMerge = new SectionMerge();
                        // Section titles must be non-null here; e.g. "Bakery near entrance" finds
                        // the marker at 7, giving name "Bakery " with its trailing space and
                        // landmark "near entrance".
                        int landmarkTextIndex = section.getTitle().toLowerCase().indexOf(LANDMARK);
                        if (landmarkTextIndex > -1) {
                            sectionMerge.name = section.getTitle().substring(0, landmarkTextIndex);
                            sectionMerge.landmarkText = section.getTitle().substring(landmarkTextIndex);
                        } else {
                            sectionMerge.name = section.getTitle();
                            sectionMerge.landmarkText = null;
                        }
                        // The aisle is checked only when the title had no marker; the name then
                        // stays the whole title.
                        if (sectionMerge.landmarkText == null && section.getAisle() != null) {
                            landmarkTextIndex = section.getAisle().toLowerCase().indexOf(LANDMARK);
                            if (landmarkTextIndex > -1)
                                sectionMerge.landmarkText = section.getAisle().substring(landmarkTextIndex);
                        }
                        sectionMerge.point = sublocationEntrance;
                        sublocationEntranceToMerge.put(sublocationEntrance, sectionMerge);
                    }
                    // Runs for every point, so a product whose sections have three distinct
                    // entrances is listed in three pins.
                    sectionMerge.products.add(product);
                    sectionMerge.sections.add(section);
                }
            }
        }
        return new LinkedHashSet<>(sublocationEntranceToMerge.values());
    }

    /**
     * A null route falls back to the plain merge; otherwise pins get only a name taken from the
     * whole title, with no landmark split.
     */
    public static Set<SectionMerge> merge(Set<Product> productsToBuy, List<MapPoint> route) {
        Set<SectionMerge> set;
        if (route == null)
            set = merge(productsToBuy);
        else {
            Map<MapPoint, SectionMerge> sublocationEntranceToMerge = new LinkedHashMap<>();
            // The labelled continue moves on after the first match, so each product lands in at
            // most one pin and a product with no entrance beside the route gets none.
            nextProduct:
            for (Product product : productsToBuy) {
                // Route points are the outer loop, so the earliest route point whose siblings
                // include one of the product's entrances decides its pin.
                for (MapPoint routePoint : route) {
                    for (Section section : product.getSections()) {
                        for (MapPoint sublocationEntrance : section.getPoints()) {
                            if (routePoint.getSiblings().contains(sublocationEntrance)) {
                                SectionMerge sectionMerge = sublocationEntranceToMerge.get(sublocationEntrance);
                                if (sectionMerge == null) {
                                    sectionMerge = new SectionMerge();
                                    sectionMerge.name = section.getTitle();
                                    sectionMerge.point = sublocationEntrance;
                                    sublocationEntranceToMerge.put(sublocationEntrance, sectionMerge);
                                }
                                sectionMerge.products.add(product);
                                sectionMerge.sections.add(section);
                                continue nextProduct;
                            }
                        }
                    }
                }
            }
            set = new LinkedHashSet<>(sublocationEntranceToMerge.values());
        }
        return set;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
