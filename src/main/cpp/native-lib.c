/* native-lib: hands the app its deployment keys (VerificateUtil); keys.h is written by build/android.sh from keys.properties. */
#include <jni.h>
#include "keys.h"

JNIEXPORT jstring JNICALL Java_core_eamp_cc_base_utils_VerificateUtil_getRemak3(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, KEY_REMAK3);
}

JNIEXPORT jstring JNICALL Java_core_eamp_cc_base_utils_VerificateUtil_getWalletKey(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, KEY_WALLETKEY);
}
