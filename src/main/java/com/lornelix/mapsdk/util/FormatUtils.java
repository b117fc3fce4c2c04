package com.lornelix.mapsdk.util;

public class FormatUtils {

    public static String format1DecimalPlace(float value) {
        boolean negative = value < 0;
        long whole = (long)Math.abs(value);
        double decimal = Math.abs((double) value) - whole;
        // Example: 2.96f gives whole 2 and 9.6 tenths, which round to 10, so the result is "3.0".
        long decimalPlace = Math.round(decimal * 10);
        // carry a tenth that rounded up to a full unit into the whole part
        if (decimalPlace == 10) {
            whole++;
            decimalPlace = 0;
        }
        return (negative && (whole != 0 || decimalPlace != 0) ? "-" : "") + whole + "." + decimalPlace;
    }
}
