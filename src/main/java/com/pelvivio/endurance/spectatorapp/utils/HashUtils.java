/*
 * Hashes a string with a named MessageDigest algorithm and returns the digest as lowercase hex,
 * two characters per byte. MD5 gives 32 characters and SHA-1 gives 40. If the algorithm is
 * unknown, the method logs and returns null.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static final String TAG = "HashUtils";

    public static String getHash(String value, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // getBytes uses the platform default charset, so the same text must be encoded the
            // same way wherever the hashes are compared.
            digest.update(value.getBytes());
            byte md5Data[] = digest.digest();

            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < md5Data.length; i++)
                hexString.append(Integer.toHexString(0xFF & md5Data[i] | 0x100).substring(1, 3));
            value = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "get hash error", e);
            value = null;
        }

        return value;
    }

    public static String md5(String value) {
        return getHash(value, "MD5");
    }

    public static String sha1(String value) {
        return getHash(value, "SHA1");
    }
}
