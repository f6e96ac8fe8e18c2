package com.mc.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Reads licences: they are encrypted with the private key and decrypted here with the public key.
 */
public class RSAUtil {

    /**
     * Base64 (line breaks allowed) to bytes.
     */
    public static byte[] base642Byte(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    /**
     * X.509 public key in Base64 to a key.
     */
    public static PublicKey string2PublicKey(String publicKey) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(base642Byte(publicKey));
        return KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }

    /**
     * Decrypts with the public key, block by block.
     */
    public static byte[] publicDecrypt(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        int blockSize = (((RSAPublicKey) publicKey).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
