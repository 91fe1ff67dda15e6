/*
 * Encrypts and decrypts with DES in ECB mode for the older wallet password and payment code data.
 * Ciphertext is written as uppercase hex, and any failure returns null.
 */
package core.eamp.cc.net.http;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 旧版加解密（钱包密码、收款码）：DES/ECB/PKCS5Padding，密文为大写十六进制
 */
public class OLDDES {

    public static String encryptDES(String content, String key) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : encrypted) {
                // Masking with 0xff keeps negative bytes in the range 00 to FF. For example, byte
                // -1 becomes "FF", so every byte takes exactly two characters.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptDES(String content, String key) {
        try {
            String hex = content.trim();
            // Two hex characters make one byte. With an odd length, the last character is ignored.
            byte[] encrypted = new byte[hex.length() / 2];
            for (int i = 0; i < encrypted.length; i++) {
                // A non-hex pair throws NumberFormatException, and decryptDES then returns null.
                encrypted[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // ECB takes no IV. DESKeySpec uses the first 8 UTF-8 key bytes, and a shorter key fails,
        // giving null.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
