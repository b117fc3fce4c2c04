/*
 * Shows a shopping list on the map as checkable pins. setShoppingList groups to-buy and bought
 * products by entrance, following the route when one is given, and each pin's options are its
 * products. Checking or unchecking an option moves that product between the list's to-buy and
 * bought sets, then recomputes every pin's drawable. A pin shows the completed drawable once all
 * its products are bought. The setSelectedSection variants instead mark one section or pin,
 * overwriting those drawables until the completion state is recomputed.
 */
package com.lornelix.mapsdk.shopping;

import android.graphics.drawable.Drawable;

import com.lornelix.mapsdk.map.CalloutCheckableOptionOverlay;
import com.lornelix.mapsdk.map.MapPoint;

import java.util.List;
import java.util.Set;

public class ShoppingListOverlay extends CalloutCheckableOptionOverlay<SectionMerge> {

    /**
     * Set by setShoppingList; the option callbacks read it, so that call has to come first.
     */
    private ShoppingList shoppingList;
    private Drawable completedSectionDrawable;

    public void setShoppingList(ShoppingList shoppingList, List<MapPoint> route) {
        clear();
        this.shoppingList = shoppingList;

        // getProductsToBuy returns a copy, so adding bought products to it leaves the list
        // unchanged.
        Set<Product> allProducts = shoppingList.getProductsToBuy();
        allProducts.addAll(shoppingList.getProductsBought());

        // When a route is given, products with no entrance beside it get no pin.
        Set<SectionMerge> sections = SectionMerge.merge(allProducts, route);
        for (SectionMerge sm : sections)
            add(sm);
    }

    @Override
    protected int getOptionCount(int pinIndex) {
        SectionMerge sectionMerge = get(pinIndex);
        return sectionMerge.getProducts().size();
    }

    @Override
    protected CharSequence getOptionText(int pinIndex, int optionIndex) {
        SectionMerge sectionMerge = get(pinIndex);
        // Option index follows the order of the pin's getProducts copy.
        Product product = sectionMerge.getProducts().get(optionIndex);
        return product.getName();
    }

    @Override
    protected boolean isOptionChecked(int pinIndex, int optionIndex) {
        SectionMerge sectionMerge = get(pinIndex);
        Product product = sectionMerge.getProducts().get(optionIndex);
        // Checked state is read from the list every time rather than stored in the overlay.
        return shoppingList.isProductsBought(product);
    }

    @Override
    protected void onOptionChanged(int pinIndex, int optionIndex, boolean isChecked) {
        SectionMerge sectionMerge = get(pinIndex);
        Product product = sectionMerge.getProducts().get(optionIndex);
        if (isChecked)
            shoppingList.buyProduct(product);
        else
            shoppingList.returnProduct(product);
        // Every pin is refreshed because, without a route, one product can appear in several pins.
        updateSectionCompeltionState();
    }

    public List<Product> getProducts(int pinIndex) {
        return get(pinIndex).getProducts();
    }

    protected CharSequence getTitle(int pinIndex) {
        return get(pinIndex).getTitle();
    }

    /**
     * Complete only when every product is bought; e.g. 2 of 3 bought leaves the drawable null.
     */
    private void updateSectionCompeltionState(SectionMerge sectionMerge) {
        boolean isCompleted = true;
        for (Product product : sectionMerge.getProducts()) {
            if (shoppingList.isProductsBought(product) == false) {
                isCompleted = false;
                break;
            }
        }
        // Stays null whenever no completed drawable has been set.
        sectionMerge.setDrawable(isCompleted ? completedSectionDrawable : null);
    }

    public void setCompletedSectionDrawable(Drawable completedSectionDrawable) {
        this.completedSectionDrawable = completedSectionDrawable;
    }

    /**
     * setShoppingList does not call this, so fresh pins show no completion drawable until an
     * option changes or a caller runs it.
     */
    public void updateSectionCompeltionState() {
        for (int i = 0; i < size(); ++i) {
            updateSectionCompeltionState(get(i));
        }
    }

    /**
     * Same choice as in ProductSetOverlay: the title-matching section if it holds the product,
     * else the first pin section that does, else null.
     */
    protected Section getSection(int pinIndex, Product product) {
        SectionMerge sectionMerge = get(pinIndex);
        Section section = null;
        for (Section s : sectionMerge.getSections()) {
            if (s.getTitle() != null && s.getTitle().equalsIgnoreCase(sectionMerge.getTitle().toString())) {
                if (product.getSections().contains(s))
                    section = s;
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

    /**
     * Overwrites any completion drawables; run updateSectionCompeltionState to restore them.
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

    /**
     * An index outside 0..size()-1, e.g. -1, clears the drawable of every pin.
     */
    public void setSelectedSection(int selectedPinIndex, Drawable drawable) {
        for (int i = 0; i < size(); ++i) {
            SectionMerge sectionMerge = get(i);
            if (selectedPinIndex == i)
                sectionMerge.setDrawable(drawable);
            else
                sectionMerge.setDrawable(null);
        }
    }

    @Override
    protected boolean shouldCenterOnPin() {
        return true;
    }

    @Override
    protected boolean isCalloutEnabled() {
        return false;
    }

}
