/*
 * One sort choice: a display name, the value compared when selecting, and a selection flag that
 * starts false.
 */
package com.ixvito.mobile.android.feature.coupons.model;

public class CouponsSortItem {

    public String name;
    public String value;
    public boolean isSelected;

    public CouponsSortItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
