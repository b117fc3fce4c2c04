/*
 * Encodes bytes to text and back with the alphabet in UtilConstants.KEY_CHAR_ENCODING, packing
 * each group of three bytes into four characters and padding the last group with '='.
 */
package com.ixvito.mobile.android.utils;

import com.ixvito.mobile.android.db.UtilConstants;

public class Base64 {
    private Base64() {
    }

    /**
     * Reverse lookup from character to alphabet index; every alphabet character must be below 128,
     * and characters outside the alphabet map to 0.
     */
    private static int[] toInt = new int[128];

    static {
        for (int i = 0; i < UtilConstants.KEY_CHAR_ENCODING.length; i++) {
            toInt[UtilConstants.KEY_CHAR_ENCODING[i]] = i;
        }
    }

    public static String encode(final byte[] buf) {
        final int size = buf.length;
        // Four characters for each started group of three bytes, so 4 bytes give ((4+2)/3)*4 = 8
        // characters.
        final char[] ar = new char[((size + 2) / 3) * 4];
        int a = 0;
        int i = 0;
        while (i < size) {
            int b0 = buf[i++];
            int b1 = (i < size) ? buf[i++] : 0;
            int b2 = (i < size) ? buf[i++] : 0;
            int mask = 0x3F;
            ar[a++] = UtilConstants.KEY_CHAR_ENCODING[(b0 >> 2) & mask];
            // The & 0xFF keeps a negative byte's sign extension out of the bits shifted down into
            // the low positions.
            ar[a++] = UtilConstants.KEY_CHAR_ENCODING[((b0 << 4) | (((b1 & 0xFF) >> 4))) & mask];
            ar[a++] = UtilConstants.KEY_CHAR_ENCODING[((b1 << 2) | (((b2 & 0xFF) >> 6))) & mask];
            ar[a++] = UtilConstants.KEY_CHAR_ENCODING[b2 & mask];
        }
        // The cases fall through: a remainder of 1 overwrites the last two characters with '=', a
        // remainder of 2 only the last one.
        switch (size % 3) {
            case 1:
                ar[--a] = '=';
            case 2:
                ar[--a] = '=';
        }
        return new String(ar);
    }

    public static byte[] decode(String s) {
        int delta = s.endsWith("==") ? 2 : s.endsWith("=") ? 1 : 0;
        // The output length drops the padding, so 8 characters ending in "==" give 6 - 2 = 4
        // bytes, and the early returns stop before the padded positions are read.
        byte[] buffer = new byte[s.length() * 3 / 4 - delta];
        int mask = 0xFF;
        int index = 0;
        for (int i = 0; i < s.length(); i += 4) {
            int c0 = toInt[s.charAt(i)];
            int c1 = toInt[s.charAt(i + 1)];
            buffer[index++] = (byte) (((c0 << 2) | (c1 >> 4)) & mask);
            if (index >= buffer.length) {
                return buffer;
            }
            int c2 = toInt[s.charAt(i + 2)];
            buffer[index++] = (byte) (((c1 << 4) | (c2 >> 2)) & mask);
            if (index >= buffer.length) {
                return buffer;
            }
            int c3 = toInt[s.charAt(i + 3)];
            buffer[index++] = (byte) (((c2 << 6) | c3) & mask);
        }
        return buffer;
    }
}
