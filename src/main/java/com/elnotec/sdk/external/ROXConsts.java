package com.elnotec.sdk.external;

/**
 * Keys of the options passed to ELNOTECEngine.startEngineWithOptions and updateEngineOptions.
 */
public class ROXConsts {

    /** Boolean: no logging at all (default false) */
    public static final String ENGINE_OPTIONS_MUTE_LOGGING = "engine_options_mute_logging";
    /** Boolean: start with location and beacon detection off (default false) */
    public static final String ENGINE_OPTIONS_START_LOCATION_DEACTIVATED = "engine_options_start_location_deactivated";
    /** Boolean: the user limits ad targeting (default false) */
    public static final String ENGINE_OPTIONS_START_LIMIT_AD_TARGETING = "engine_options_start_limit_ad_targeting";
    /** Boolean: no alert when Bluetooth is off (default false) */
    public static final String ENGINE_OPTIONS_MUTE_BLUETOOTH_OFF_ALERT = "engine_options_mute_bluetooth_off_alert";
}
