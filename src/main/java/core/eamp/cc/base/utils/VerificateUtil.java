/*
 * Loads the native library native-lib when the class initializes and exposes its string-returning
 * functions as static native methods.
 */
package core.eamp.cc.base.utils;

/**
 * 该工具类可以唤起native方法
 */
public class VerificateUtil {
    static {
        System.loadLibrary("native-lib");
    }

    public static native String getWalletKey();

    public static native String getSharedKey(String key);

    public static native String getKeyChian();

    public static native String getRemak1();

    public static native String getRemak2();

    public static native String getRemak3();

}
