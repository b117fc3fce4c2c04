/*
 * Callback interface that reports, as a boolean, whether a permission was granted.
 */
package com.ixvito.mobile.android.interfaces;

public interface Callback {
    boolean onPermissionGranted();
}
