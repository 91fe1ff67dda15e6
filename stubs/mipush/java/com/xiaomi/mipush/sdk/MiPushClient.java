/*
 * Stand-in for the Xiaomi push client, a vendor service that is not served. Binding an account
 * does nothing here: no vendor push arrives; push comes through MQTT alone.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void setUserAccount(Context context, String account, String category) {
    }
}
