package com.book.epubreader.util;

/**
 * Colour helpers for the epub reader styles.
 */
public class ColorUtil {

    /** Returns the CSS colour "#rrggbb" for the given red, green and blue values (0-255). */
    public static String DextoHex(int red, int green, int blue) {
        return String.format("#%02x%02x%02x", red & 0xff, green & 0xff, blue & 0xff);
    }
}
