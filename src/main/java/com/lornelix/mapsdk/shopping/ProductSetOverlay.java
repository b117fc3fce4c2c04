/*
 * Shows a set of products as map pins by grouping them with SectionMerge.merge, one pin per
 * distinct entrance point. Each pin's options are the names of its products, and a chosen section
 * is marked by giving the drawable to the pins that contain it. shouldCenterOnPin returns true and
 * isCalloutEnabled returns false here.
 */
package com.lornelix.mapsdk.shopping;

import android.graphics.drawable.Drawable;

import com.lornelix.mapsdk.map.CalloutOptionOverlay;

import java.util.List;
import java.util.Set;

public class ProductSetOverlay extends CalloutOptionOverlay<SectionMerge> {

    public void setProducts(Set<Product> products) {
        // Clearing first keeps pins from an earlier product set from mixing with the new ones.
        clear();
        Set<SectionMerge> set = SectionMerge.merge(products);
        for (SectionMerge sm : set)
            add(sm);
    }

    @Override
    protected int getOptionCount(int pinIndex) {
        SectionMerge sectionMerge = get(pinIndex);
        // getProducts copies the pin's linked set into a new list, so option index i follows the
        // order in which products were added to that pin.
        return sectionMerge.getProducts().size();
    }

    @Override
    protected CharSequence getOptionText(int pinIndex, int optionIndex) {
        SectionMerge sectionMerge = get(pinIndex);
        return sectionMerge.getProducts().get(optionIndex).getName();
    }

    protected CharSequence getLandmarkText(int pinIndex) {
        return get(pinIndex).getLandmarkText();
    }

    /**
     * Pins containing the section get the drawable and every other pin is reset to null, so only
     * one section's pins are marked at a time.
     */
    public void setSelectedSection(Section section, Drawable drawable) {
        for (int i = 0; i < size(); ++i) {
            SectionMerge sectionMerge = get(i);
            if (sectionMerge.getSections().contains(section))
                sectionMerge.setDrawable(drawable);
            else
                sectionMerge.setDrawable(null);
        }
    }

    protected List<Product> getProducts(int pinIndex) {
        return get(pinIndex).getProducts();
    }

    protected Set<Section> getSections(int pinIndex) {
        return get(pinIndex).getSections();
    }

    /**
     * Prefers the pin section whose title equals the pin title ignoring case, but only if the
     * product lies in it; otherwise takes the first pin section that holds the product, and
     * returns null if none does.
     */
    protected Section getSection(int pinIndex, Product product) {
        SectionMerge sectionMerge = get(pinIndex);
        Section section = null;
        for (Section s : sectionMerge.getSections()) {
            if (s.getTitle() != null && s.getTitle().equalsIgnoreCase(sectionMerge.getTitle().toString())) {
                if (product.getSections().contains(s))
                    section = s;
                // Stops at the first title match whether or not the product is in it; the loop
                // below then covers that case.
                break;
            }
        }

        if (section == null) {
            for (Section s : sectionMerge.getSections()) {
                if (product.getSections().contains(s)) {
                    section = s;
                    break;
                }
            }
        }

        return section;
    }

    protected boolean shouldCenterOnPin() {
        return true;
    }

    protected boolean isCalloutEnabled() {
        return false;
    }

}
