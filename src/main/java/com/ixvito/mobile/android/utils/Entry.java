/*
 * Serializable holder for a single name string, set once at construction.
 */
package com.ixvito.mobile.android.utils;

import java.io.Serializable;

public class Entry implements Serializable {
    private String name;

    public Entry(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
