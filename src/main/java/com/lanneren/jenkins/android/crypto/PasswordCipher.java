package com.lanneren.jenkins.android.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored account passwords with AES. The key is made from the account's URL and
 * user, so a password only decrypts with the same pair it was encrypted with; the cipher text is
 * kept as Base64 text.
 */
public class PasswordCipher {

    /**
     * With PKCS5 padding the cipher text is a whole number of 16-byte blocks: 5 bytes of text give
     * 16, and exactly 16 give 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Makes the AES key of an account from the SHA-256 hash of its URL and user.
     */
    public static SecretKeySpec createKey(String url, String user) {
        try {
            // Example: URL "U" and user "bob" hash "U@bob". The 32-byte digest makes an AES-256
            // key. Changing the URL or user gives a different key, and old passwords no longer
            // decrypt.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((url + "@" + user).getBytes(UTF_8));
            return new SecretKeySpec(hash, "AES");
        } catch (GeneralSecurityException e) {
            // SHA-256 is required on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the Base64 cipher text of the plain text
     */
    public static String encrypt(String text, SecretKeySpec key) {
        try {
            byte[] encrypted = createCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF_8));
            // NO_WRAP keeps the text on one line; decrypt must decode with the same flag.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the plain text of Base64 cipher text made by {@link #encrypt}, or null for an account
     * without password (null)
     */
    public static String decrypt(String text, SecretKeySpec key) {
        // A null password passes through, so callers need no check for accounts without one.
        if (text == null) {
            return null;
        }
        try {
            // A wrong key or damaged text fails the padding check and comes out as
            // IllegalStateException. Malformed Base64 fails earlier, in decode.
            byte[] decrypted = createCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(decrypted, UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The IV is taken from the key, so a password always gives the same cipher text for an account
     * (Account.equals compares the stored text).
     */
    private static Cipher createCipher(int mode, SecretKeySpec key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // AES needs exactly 16 IV bytes, so the 32-byte key is cut to its first 16.
        cipher.init(mode, key, new IvParameterSpec(Arrays.copyOf(key.getEncoded(), 16)));
        return cipher;
    }
}
