package com.lornelix.mapsdk.map;

/**
 *  Interface that all CheckableView implementations must support.
 */
public interface CheckableView {
    public boolean isChecked();
    /**
     * In the checkbox implementation, changing the state also fires any click listener set on the
     * view.
     */
    public void setChecked(boolean checked);	
};
