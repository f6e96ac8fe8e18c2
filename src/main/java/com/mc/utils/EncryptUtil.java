package com.mc.utils;

import java.nio.charset.StandardCharsets;

/**
 * Reversible XOR encoding of tokens and stored passwords.
 * The UTF-8 bytes are XORed with a fixed key and written as lower-case hex,
 * so the result is deterministic and safe in a header or a cookie.
 */
public class EncryptUtil {

    private static final byte[] KEY = "SQLynx#mc@2023".getBytes(StandardCharsets.UTF_8);

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String xOREncode(String str) {
        if (str == null) {
            return null;
        }
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int b = (bytes[i] ^ KEY[i % KEY.length]) & 0xff;
            out[i * 2] = HEX[b >> 4];
            out[i * 2 + 1] = HEX[b & 0x0f];
        }
        return new String(out);
    }

    /**
     * @return the decoded text, or null when the input is not a valid encoding
     */
    public static String xORDecode(String str) {
        if (str == null || str.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(str.charAt(i * 2), 16);
            int low = Character.digit(str.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) (((high << 4) | low) ^ KEY[i % KEY.length]);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
