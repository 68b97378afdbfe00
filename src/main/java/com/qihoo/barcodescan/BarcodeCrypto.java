/*
 * Encrypts byte arrays with AES in CBC mode with PKCS5 padding, using a fixed key and IV built
 * from string constants, and carries the ciphertext as Base64 text. encrypt returns null on
 * failure. decrypt returns "" for empty input or any failure, and null when the Base64 decodes to
 * no bytes.
 */
package com.qihoo.barcodescan;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BarcodeCrypto {

    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String ALGORITHM = "AES";

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String IV = "e593c395b953c508";

    /**
     * A null array makes encryptAes throw inside its try, so the caller gets null rather than an
     * exception.
     */
    public static String encrypt(byte[] content) {
        byte[] encryBytes = encryptAes(content);

        if (encryBytes != null) {
            // Base64.DEFAULT adds line breaks, which the DEFAULT decode in decrypt accepts.
            return Base64.encodeToString(encryBytes, Base64.DEFAULT);
        }

        return null;
    }

    public static String decrypt(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return "";
            }

            // Base64.decode throws on malformed input; the catch turns that into "".
            byte[] base64Bytes = Base64.decode(content, Base64.DEFAULT);
            if (base64Bytes == null || base64Bytes.length == 0) {
                return null;
            }
            byte[] resultBytes = decryptAes(base64Bytes);
            if (resultBytes != null) {
                return new String(resultBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }



    private static byte[] encryptAes(byte[] content) {
        try {
            // The key string must give 16, 24 or 32 bytes and the IV 16 bytes in the default
            // charset, or init throws and null is returned.
            SecretKeySpec key = new SecretKeySpec(KEY.getBytes(), ALGORITHM);
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());

            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return cipher.doFinal(content, 0, content.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static byte[] decryptAes(byte[] content) {
        try {
            SecretKeySpec key = new SecretKeySpec(KEY.getBytes(), ALGORITHM);
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());

            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // getOutputSize can exceed the real plaintext because the padding is removed, so only
            // the ctLength bytes that doFinal wrote are copied out; for example, 32 ciphertext
            // bytes holding 20 plaintext bytes give ctLength 20.
            byte[] bytes = new byte[cipher.getOutputSize(content.length)];
            int ctLength = cipher.doFinal(content, 0, content.length, bytes, 0);
            byte[] new_bytes = new byte[ctLength];
            System.arraycopy(bytes, 0, new_bytes, 0, ctLength);
            return new_bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
