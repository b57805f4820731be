/*
 * Converts between byte arrays and lowercase hex strings.
 */
package com.xy.common.xysdk.util;

public class HexUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /** Lowercase hex, two chars per byte. */
    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // & 0x0f drops the sign bits that >> copies down from a negative byte. For (byte)0xAB,
            // -85 >> 4 is -6, and -6 & 0x0f is 10, giving 'a'.
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /** Accepts either case. An odd length or a non-hex char throws IllegalArgumentException. */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        // An empty string gives an empty array.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            // The cast keeps the low eight bits, so "ff" becomes (byte)-1.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
