package com.lornelix.mapsdk.shopping;

/**
 * Marks an overlay whose items do not push sponsored pins out of the straight position.
 */
public interface NotAffectPosition {
}
