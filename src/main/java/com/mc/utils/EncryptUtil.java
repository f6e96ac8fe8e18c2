package com.mc.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

/**
 * Reversible XOR encoding of tokens and stored passwords.
 * The UTF-8 bytes are XORed with a fixed key and written as lower-case hex,
 * so the result is deterministic and safe in a header or a cookie.
 * Tokens also carry an HMAC-SHA256 signature, whose key is made anew at each start.
 */
public class EncryptUtil {

    private static final byte[] KEY = "SQLynx#mc@2023".getBytes(StandardCharsets.UTF_8);

    private static final byte[] TOKEN_KEY = new byte[32];

    private static final int SIGNATURE_LENGTH = 64;

    static {
        new SecureRandom().nextBytes(TOKEN_KEY);
    }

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

    /**
     * @return the text followed by its signature in hex
     */
    public static String sign(String str) {
        return str + signature(str);
    }

    /**
     * @return the signed text, or null when the signature does not match
     */
    public static String verify(String token) {
        if (token.length() <= SIGNATURE_LENGTH) {
            return null;
        }
        String str = token.substring(0, token.length() - SIGNATURE_LENGTH);
        byte[] signature = token.substring(str.length()).getBytes(StandardCharsets.UTF_8);
        return MessageDigest.isEqual(signature, signature(str).getBytes(StandardCharsets.UTF_8)) ? str : null;
    }

    private static String signature(String str) {
        return new HmacUtils(HmacAlgorithms.HMAC_SHA_256, TOKEN_KEY).hmacHex(str);
    }
}
