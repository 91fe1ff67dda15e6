/*
 * Encrypts and decrypts /appif message text with DES in CBC mode. Plaintext is UTF-8, ciphertext
 * travels as Base64, and any failure yields null instead of an exception. Both directions share
 * one cipher setup, so the key and IV rules hold the same way for each.
 */
package core.eamp.cc.net.http;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * /appif 报文加解密：DES/CBC/PKCS5Padding，向量取密钥前8字节，密文为Base64
 */
public class DES {

    public static String encryptDES(String content, String key) {
        try {
            // Any exception, such as a short key or a null content, is swallowed, and the result
            // is null.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encode(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptDES(String content, String key) {
        try {
            // Surrounding whitespace is trimmed before Base64 decoding. A wrong key or corrupt
            // input fails the padding check and returns null.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // DESKeySpec and the IV each take the first 8 UTF-8 bytes of the key. A key under 8 bytes
        // throws, so the public methods return null.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes, 0, 8));
        return cipher;
    }
}
