/*
 * Holds a message string read through its getter; nothing in this class assigns it.
 */
package com.ixvito.mobile.android.businessobjects;

public class AddCoupons {
    private String message;

    public String getMessage() {
        return message;
    }
}
