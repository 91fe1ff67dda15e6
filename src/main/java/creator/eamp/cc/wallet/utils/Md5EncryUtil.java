/*
 * Computes the MD5 digest of a string and returns it as lowercase hex text. It returns an empty
 * string for null, blank or literal "null" input, and when hashing fails.
 */
package creator.eamp.cc.wallet.utils;

import java.security.MessageDigest;

public class Md5EncryUtil {
    /**
     * 返回字符串的MD5摘要（十六进制）
     *
     * @return MD5摘要，输入为空或出错时返回空字符串
     */
    public static String getMd5String(String str) {
        String md5String = "";
        if (str == null || str.trim().length() == 0 || "null".equals(str)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            md5.update(str.getBytes());
            // 进行哈希计算并返回结果
            byte[] digest = md5.digest();
            for (byte aDigest : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 gives ff rather than
                // ffffffff.
                String temp = Integer.toHexString(0xff & aDigest);
                // Values below 16 give one digit, e.g. 0x0a gives a, padded to 0a, so the result
                // stays 32 characters.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                md5String = md5String + temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            md5String = "";
        }
        return md5String;
    }
}
