/*
 * Sets the logger's debug and network reporting switches from an option bitmap.
 */
package com.elnotec.sdk.services;

import com.elnotec.system.logging.Logger2;

/**
 * Applies the option bitmap of the registration's config_payload.o.
 */
public class FeatureFlagProcessor {

    static final int OPTION_DEBUG_MODE = 1;
    static final int OPTION_NETWORK_REPORTING = 2;

    /**
     * Both switches are overwritten on each call: options 3 turns both on, 2 turns debug off and
     * reporting on.
     */
    public static void process(int options) {
        Logger2.debugMode = (options & OPTION_DEBUG_MODE) != 0;
        Logger2.networkReportingEnabled = (options & OPTION_NETWORK_REPORTING) != 0;
    }
}
