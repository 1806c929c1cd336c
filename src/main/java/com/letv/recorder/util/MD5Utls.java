/*
 * Two helpers that return an MD5 digest as a 32-character lowercase hex string. stringToMD5 hashes
 * the UTF-8 bytes and returns null on failure. encodeByMD5 hashes the bytes in the platform
 * default charset, returns null for null input, and returns an empty string on any exception.
 */
package com.letv.recorder.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utls {
    public static String stringToMD5(String str) {
        try {
            byte[] buffer = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(buffer.length * 2);
            for (byte b : buffer) {
                // Bytes below 16 get a leading zero so that each byte takes exactly two digits;
                // for example, 0x0A becomes 0a rather than a.
                if ((b & 255) < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 255));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public static String encodeByMD5(String originString) {
        if (originString == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(originString.getBytes());
            byte[] results = md.digest();
            StringBuffer resultString = new StringBuffer("");
            for (byte b : results) {
                int i = b;
                // Adding 256 turns a negative byte into its unsigned value; for example, -1
                // becomes 255, which prints as ff.
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    resultString.append("0");
                }
                resultString.append(Integer.toHexString(i));
            }
            return resultString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
