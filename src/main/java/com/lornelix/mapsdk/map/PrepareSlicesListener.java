package com.lornelix.mapsdk.map;

/**
 * Single callback fired once slice preparation finishes; it carries no data.
 */
interface PrepareSlicesListener {
    /**
     * The callback called after the slices prepared.
     */
    void onSlicesPrepared ();
}
