/*
 * Holds one coupon category option for the filter screen: a category name, a count and a selection
 * flag, all public so the filter presenter can flip them in place. The nested Builder collects the
 * three values, and build() hands the builder itself to the constructor, which copies them.
 */
package com.ixvito.mobile.android.feature.coupons.model;

public class CouponsFilterItem {

    public String category;
    public int count;
    public boolean isSelected;

    /**
     * Copies the builder's current values, so any setter never called leaves its field at null, 0
     * or false.
     */
    public CouponsFilterItem(Builder builder) {
        category = builder.category;
        count = builder.count;
        isSelected = builder.isSelected;
    }

    public static final class Builder {
        private String category;
        private int count;
        private boolean isSelected;

        public Builder() {
        }

        public Builder category(String val) {
            category = val;
            return this;
        }

        public Builder count(int val) {
            count = val;
            return this;
        }

        public Builder isSelected(boolean val) {
            isSelected = val;
            return this;
        }

        public CouponsFilterItem build() {
            return new CouponsFilterItem(this);
        }
    }
}
