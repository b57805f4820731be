/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, and carries the ciphertext
 * as hex text through HexUtils. Both methods derive the 16-byte key and IV from their string
 * arguments in the same way. A value encrypted with one seed and iv pair therefore decrypts only
 * with that same pair.
 */
package com.xy.common.xysdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具类
 */

public class CipherUtils {
    /**
     * Every failure, including a null iv, malformed hex or a wrong key that breaks the padding, is
     * printed and turned into null, so callers must check for null rather than catch.
     */
    public static String decrypt(String ciphertext, String seed, String iv) throws Exception {
        try {
            if (seed == null) {
                System.out.print("Key为空null");
                return null;
            }
            String md5String = seed;
            // A 16-character seed is used directly as an AES-128 key; any other length is replaced
            // by characters 8 to 23 of its hash, which is again 16 characters.
            if (seed.length() != 16) md5String = HashUtils.hash(seed).substring(8, 24);
            byte[] rawKey = md5String.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV gets the same treatment, since CBC needs exactly 16 bytes of IV.
            if (iv.length() != 16) iv = HashUtils.hash(iv).substring(8, 24);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] encrypted = HexUtils.hexToBytes(ciphertext);
            try {
                byte[] original = cipher.doFinal(encrypted);
                String originalString = new String(original);
                return originalString;
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }

    /**
     * Unlike decrypt, only a null seed yields null and other errors are thrown. PKCS5 padding
     * always adds bytes, so 5 bytes of text become one 16-byte block and 16 bytes become two.
     */
    public static String encrypt(String cleartext, String seed, String iv) throws Exception {
        if (seed == null) {
            System.out.print("Key为空null");
            return null;
        }
        String md5String = seed;
        if (seed.length() != 16) md5String = HashUtils.hash(seed).substring(8, 24);
        byte[] rawKey = md5String.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (iv.length() != 16) iv = HashUtils.hash(iv).substring(8, 24);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        byte[] encrypted = cipher.doFinal(cleartext.getBytes());
        String encryptedAsString = HexUtils.bytesToHex(encrypted);
        return encryptedAsString;
    }
}
