/*
 * Hashes the UTF-8 bytes of a string with MD5 into 32 hex digits; a missing MD5 provider surfaces
 * as an unchecked IllegalStateException.
 */
package com.talvonex.hry.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sign {

    /** The MD5 of str, as lower-case hex. */
    public static String getSign(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8))) {
                // Masking makes a negative byte such as -1 print as ff, not ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
