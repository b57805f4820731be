/*
 * Hex-encoded MD5 of strings.
 */
package com.xy.common.xysdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex chars. CipherUtils takes substring(8, 24) of it
     * as the 16-byte AES key or IV.
     */
    public static String hash(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return HexUtils.bytesToHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this branch is not expected.
            // It is rethrown unchecked so callers need no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
