/*
 * Holds a latitude, a longitude and a corner tag for a store map, where the tag is one of the
 * Position values, each identified by a short string code.
 */
package com.lornelix.mapsdk.map;

public class StoreMapCoordinate {

    public enum Position {
        TOP_LEFT("lt"), TOP_RIGHT("rt"), BOTTOM_LEFT("lb"), BOTTOM_RIGHT("rb"), UNKNOWN("");

        private final String position;

        Position(String position) {
            this.position = position;
        }

        /**
         * Searches the values in order by code; a null or unmatched code returns UNKNOWN, as does
         * the empty code that UNKNOWN itself carries.
         */
        public static Position getPositionByString(String position) {
            for (int i = 0; i < Position.values().length; i++) {
                if (Position.values()[i].getName().equals(position)) {
                    return Position.values()[i];
                }
            }
            return Position.UNKNOWN;
        }

        public String getName() {
            return this.position;
        }
    }

    private Double latitude;
    private Double longitude;
    private Position position;

    public StoreMapCoordinate(Double latitude, Double longitude, Position position) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.position = position;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Position getPosition() {
        return position;
    }
}
