package com.elnotec.sdk.config;

/**
 * Feature switches. All are on until the platform sends a feature bitmap
 * (registration config_payload.f), which apply() puts in force.
 */
public class FeatureFlags {

    public enum Feature {
        NEARBY_LOCATION(1),
        NEARBY_BEACONS(2);

        final int bit;

        Feature(int bit) {
            this.bit = bit;
        }
    }

    private static FeatureFlags instance;

    public static FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    /** the bitmap received; apply() puts it in force */
    public int bitmap = Feature.NEARBY_LOCATION.bit | Feature.NEARBY_BEACONS.bit;
    private int applied = bitmap;

    public void apply() {
        applied = bitmap;
    }

    public boolean isEnabled(Feature feature) {
        return (applied & feature.bit) != 0;
    }
}
