package com.ixvito.mobile.android.handlers.engine;

import android.content.Context;

import java.util.Vector;

/**
 * Defines common interface functionality
 *
 */
interface NearByStores {

	// indexes into metadata
	public static final byte METADATA_INDEX_ACTIVE_STORE = 0;
	/**
	 * Indexes 0 to 2 match the three bytes of metadata.
	 */
	public static final byte METADATA_INDEX_STORES_FOUND_BY = 1;
	public static final byte METADATA_INDEX_LOCATION_UPDATING = 2;

	public static final byte STORES_BY_LOCATION = 0x00;
	public static final byte STORES_BY_ADDRESS = 0x01;

	// list of found stores
	Vector<Message> stores = new Vector<Message>();
	byte[] metadata = new byte[3];

	/**
	 * Finds list of stores by lat, lng
	 * 
	 * @param mContext
	 *            call back activity
     *
     * @param isGettingStores
     *          whether stores are currently being fetched
	 */
	void findStoresByLocation(Context mContext, boolean isGettingStores);

	/**
	 * Finds list of stores by address
	 * 
	 * @param mContext
	 *            call back activity
	 * @param address
	 *            address
	 */
	void findStoresByAddress(String address, Context mContext);

	/**
	 * clear the vector
	 */
	void clearList();

}
