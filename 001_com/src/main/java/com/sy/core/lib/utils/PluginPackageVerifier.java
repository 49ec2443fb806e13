/*
 * Checks a downloaded plugin package in two stages. The file's SHA-256 must match the expected hex
 * digest, and a SHA256withRSA signature over that lowercase hex string must verify with a
 * configured public key. canVerifyNetworkPackage checks only that the three inputs are present and
 * the digest is well formed, and verifyNetworkPackage runs it before any hashing. Every failure is
 * logged and reported as false rather than thrown.
 */
package com.sy.core.lib.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

public final class PluginPackageVerifier {

    private static final String TAG = "sy-sdk-plugin";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private PluginPackageVerifier() {
    }

    /**
     * Does an input check only, with no I/O. The digest must be 64 hex characters in either case,
     * and the signature and key must be non-empty; their contents are not decoded here.
     */
    public static boolean canVerifyNetworkPackage(String sha256Hex, String signatureBase64, String publicKeyDer) {
        if (TextUtils.isEmpty(sha256Hex)) {
            Log.e(TAG, "PluginPackageVerifier missing sha256");
            return false;
        }
        if (!isValidSha256Hex(sha256Hex)) {
            Log.e(TAG, "PluginPackageVerifier invalid sha256 format");
            return false;
        }
        if (TextUtils.isEmpty(signatureBase64)) {
            Log.e(TAG, "PluginPackageVerifier missing signature");
            return false;
        }
        if (TextUtils.isEmpty(publicKeyDer)) {
            Log.e(TAG, "PluginPackageVerifier missing public key config");
            return false;
        }
        return true;
    }

    public static boolean verifyNetworkPackage(File file, String sha256Hex, String signatureBase64, String publicKeyDer) {
        // A null, missing, non-regular or empty file is rejected before the other inputs are
        // checked.
        if (file == null || !file.exists() || !file.isFile() || file.length() <= 0) {
            Log.e(TAG, "PluginPackageVerifier invalid package file: " + file);
            return false;
        }
        if (!canVerifyNetworkPackage(sha256Hex, signatureBase64, publicKeyDer)) {
            return false;
        }

        try {
            // Lowercasing matters twice: sha256() emits lowercase hex, and the signature is
            // checked against this lowercase form rather than the text as supplied.
            String expectedSha256 = sha256Hex.toLowerCase(Locale.US);
            String localSha256 = sha256(file);
            if (!expectedSha256.equals(localSha256)) {
                Log.e(TAG, "PluginPackageVerifier sha256 mismatch, expected=" + expectedSha256 + ", actual=" + localSha256);
                return false;
            }
            if (!verifySignature(expectedSha256, signatureBase64, publicKeyDer)) {
                Log.e(TAG, "PluginPackageVerifier signature verify failed");
                return false;
            }
            Log.i(TAG, "PluginPackageVerifier verify success");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "PluginPackageVerifier verify error: " + e.getMessage(), e);
            return false;
        }
    }

    private static boolean isValidSha256Hex(String sha256Hex) {
        // Example: a 64-character string mixing "ABC" and "def" passes, while 63 characters, or a
        // 'g' anywhere, fails.
        if (sha256Hex == null || sha256Hex.length() != 64) {
            return false;
        }
        for (int i = 0; i < sha256Hex.length(); i++) {
            char ch = sha256Hex.charAt(i);
            boolean isHex = (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F');
            if (!isHex) {
                return false;
            }
        }
        return true;
    }

    private static String sha256(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (FileInputStream inputStream = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }

        byte[] hashBytes = digest.digest();
        StringBuilder sb = new StringBuilder(hashBytes.length * 2);
        for (byte item : hashBytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff".
            // The 32 digest bytes give 64 characters.
            sb.append(String.format(Locale.US, "%02x", item & 0xff));
        }
        return sb.toString();
    }

    private static boolean verifySignature(String sha256Hex, String signatureBase64, String publicKeyDer) throws Exception {
        PublicKey publicKey = parsePublicKey(publicKeyDer);
        byte[] signatureBytes = Base64.decode(signatureBase64, Base64.DEFAULT);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(publicKey);
        // The signed message is the UTF-8 bytes of the hex text itself, not the raw 32 digest
        // bytes.
        signature.update(sha256Hex.getBytes(StandardCharsets.UTF_8));
        return signature.verify(signatureBytes);
    }

    private static PublicKey parsePublicKey(String apkRsaPublicKeyDerBase64) throws Exception {
        // Accepts bare Base64 or PEM text. The header, footer, literal backslash-n pairs, real
        // line breaks and spaces are stripped before the DER bytes are decoded as an X.509 public
        // key spec.
        String normalized = apkRsaPublicKeyDerBase64
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replace("\\n", "")
                .replace("\n", "")
                .replace("\r", "")
                .replace(" ", "")
                .trim();
        byte[] keyBytes = Base64.decode(normalized, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }
}
