/*
 * Wraps Android's Base64 with the NO_WRAP flag, so encoded strings carry no line breaks.
 */
package core.eamp.cc.net.http;

/**
 * Base64 编码（不换行）
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }
}
