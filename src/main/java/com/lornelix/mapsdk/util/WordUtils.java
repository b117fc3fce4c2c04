package com.lornelix.mapsdk.util;

/**
 * Word capitalisation for callout texts, handed on to commons-lang3.
 */
public class WordUtils {

    /**
     * "aISLE 5 DAIRY" gives "Aisle 5 Dairy"; null gives null.
     */
    @SuppressWarnings("deprecation")
    public static String capitalizeFully(String str) {
        return org.apache.commons.lang3.text.WordUtils.capitalizeFully(str);
    }
}
