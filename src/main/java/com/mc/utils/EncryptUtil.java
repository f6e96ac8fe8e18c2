package com.mc.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Reversible XOR encoding of tokens and stored passwords.
 * The UTF-8 bytes are XORed with a fixed key and written as lower-case hex,
 * so the result is deterministic and safe in a header or a cookie.
 */
public class EncryptUtil {

    private static final byte[] KEY = "SQLynx#mc@2023".getBytes(StandardCharsets.UTF_8);

    public static String xOREncode(String str) {
        if (str == null) {
            return null;
        }
        return Hex.encodeHexString(xor(str.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return the decoded text, or null when the input is not a valid encoding
     */
    public static String xORDecode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return new String(xor(Hex.decodeHex(str)), StandardCharsets.UTF_8);
        } catch (DecoderException e) {
            return null;
        }
    }

    private static byte[] xor(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= KEY[i % KEY.length];
        }
        return bytes;
    }
}
