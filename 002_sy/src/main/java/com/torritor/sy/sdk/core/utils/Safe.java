/*
 * Static access to one shared Aes and one shared Des helper plus digests chosen by the Type enum.
 * The helpers keep no fields and build a new Cipher on every call, so the shared instances need no
 * locking across threads. Ciphers report failure by logging and returning null, while digests
 * throw IllegalStateException.
 */
package com.torritor.sy.sdk.core.utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digest and cipher helpers.
 */
public class Safe {
    public static final String TAG = "sy-safe";

    private static final Aes AES = new Aes();
    private static final Des DES = new Des();

    public enum Type {
        /**
         * The text goes to MessageDigest.getInstance, so a new constant needs a standard digest
         * name.
         */
        SHA_256("SHA-256");

        private final String algorithm;

        Type(String algorithm) {
            this.algorithm = algorithm;
        }
    }

    public static Aes aes() {
        return AES;
    }

    public static Des des() {
        return DES;
    }

    /**
     * Digest of the UTF-8 bytes of src.
     */
    public static byte[] calculateToByte(String src, Type type) {
        try {
            // SHA-256 always yields 32 bytes; a null src is wrapped as IllegalStateException.
            return MessageDigest.getInstance(type.algorithm).digest(src.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES/CBC/PKCS5Padding; the key length (16/24/32 bytes) selects AES-128/192/256. Returns null on
     * failure.
     */
    public static class Aes {
        private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

        public IvParameterSpec defaultIv() {
            // 16 bytes, the AES block size, as CBC requires for its IV.
            return new IvParameterSpec(new byte[16]);
        }

        public byte[] encrypt(byte[] data, byte[] key, IvParameterSpec iv) {
            return doFinal(Cipher.ENCRYPT_MODE, data, key, iv);
        }

        public byte[] decrypt(byte[] data, byte[] key, IvParameterSpec iv) {
            return doFinal(Cipher.DECRYPT_MODE, data, key, iv);
        }

        private byte[] doFinal(int mode, byte[] data, byte[] key, IvParameterSpec iv) {
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                // A key whose length is not 16, 24 or 32 bytes makes init throw, which ends in the
                // catch and a null result.
                cipher.init(mode, new SecretKeySpec(key, "AES"), iv);
                // Decrypting with a wrong key usually fails the padding check, which also returns
                // null.
                return cipher.doFinal(data);
            } catch (Exception e) {
                Log.e(TAG, "aes error: " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * DES/ECB/PKCS5Padding with an 8-byte key. Returns null on failure.
     */
    public static class Des {
        public byte[] decrypt(byte[] data, byte[] key) {
            try {
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
                return cipher.doFinal(data);
            } catch (Exception e) {
                Log.e(TAG, "des error: " + e.getMessage());
                return null;
            }
        }
    }
}
