/*
 * Both hashes go through one digest routine that writes each result byte as two lower-case hex
 * characters.
 */
package com.melvira.www.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex digests of the UTF-8 bytes of a string.
 */
public class MD5AndSHA1Helper {

    public static String md5(String s) {
        return digest("MD5", s);
    }

    /**
     * SHA-1
     */
    public static String encode(String s) {
        return digest("SHA-1", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            // A null s throws NullPointerException here.
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Example: byte -1 becomes ff, and 10 is padded to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide both MD5 and SHA-1, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }
}
