package com.ixvito.mobile.android.handlers;

import android.content.Intent;
import android.location.Location;

import com.ixvito.mobile.android.handlers.engine.Message;

import java.util.List;

/**
 * It's an interface through which a listener is notified.
 * 
 */
public interface ActivityAction {

    /**
     * Interface fields are implicitly public, static and final. As a byte, the value widens to int
     * wherever an int, such as an array index, is expected.
     */
    public static final byte DIOLOG_TEXT_INDEX = 1;

    /**
     * Shows dialog window on the screen.
     * 
     * @param dialogId
     *            - id of dialog window.
     */
    void showDialog(int dialogId);

    /**
     * Removes dialog window from the screen.
     * 
     * @param dialogId
     *            - id of dialog window.
     */
    void removeDialog(int dialogId);

    /**
     * Sets text on the dialog window which is showed on the screen.
     * 
     * @param args
     *            - list of parameters.
     */
    void setDiologText(String... args);

    /**
     * Starts execution of instance of another activity.
     * 
     * @param intent
     *            - initialized intent for start another activity.
     * @param position
     *            - position id.
     */
    void startActivityForResult(Intent intent, int position);

    /**
     * Set location center on the screen.
     * 
     * @param location
     *            - coordinates of location.
     */
    void setMapCenter(Location location);

    /**
     * Occurs after we have found this location.
     * 
     * @param location
     *            - object that describes location.
     */
    void locationReceived(Location location);

    /**
     * Displays list with store from servers or local list.
     * 
     * @param storeList
     *            - list with stores.
     */
    void showStoresOnScreen(List<Message> storeList);

}
