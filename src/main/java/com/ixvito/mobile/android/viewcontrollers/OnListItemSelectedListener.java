package com.ixvito.mobile.android.viewcontrollers;

/**
 * Interface for callback that receives the clicked menuItem
 */
public interface OnListItemSelectedListener {
    /**
     * menuItem is the int identifier of the clicked entry, as passed by the caller.
     */
    void onListItemSelected(int menuItem);
}
