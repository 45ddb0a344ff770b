/*
 * Stand-in for JCore (cn.jiguang.api), the push service's core, which is not rebuilt here: it
 * keeps the wake switch it is given.
 */
package cn.jiguang.api;

import android.content.Context;

public final class JCoreInterface {
    private static boolean wakeEnable;

    private JCoreInterface() {
    }

    public static void setWakeEnable(Context context, boolean enable) {
        wakeEnable = enable;
    }

    public static boolean getWakeEnable() {
        return wakeEnable;
    }
}
