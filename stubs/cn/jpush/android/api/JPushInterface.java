/*
 * Stand-in for JPush's client SDK (cn.jpush.android.api), which is not rebuilt here: there is no
 * push service, so the device never gets a registration id and no message arrives.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    private static boolean debugMode;
    private static boolean initialized;

    private JPushInterface() {
    }

    /** Empty: no push service registers this device. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        // Only sets a flag, where JPush's init starts its push service.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
