/*
 * Two login kinds, native and Facebook, each carrying a fixed numeric id (1 or 2) returned by
 * getId.
 */
package com.ixvito.mobile.android.pojos;

import java.io.Serializable;

public enum LoginTypeEnum implements Serializable {

    NATIVE(1),
    FACEBOOK(2);

    private int id;

    private LoginTypeEnum() {
    }

    private LoginTypeEnum(int type) {
        id = type;
    }

    public int getId() {
        return id;
    }
}
