/*
 * Each check compares Build.MANUFACTURER with one lower-case maker name, ignoring case, so a
 * device reporting the name in capitals still matches. At most one of the four checks can be true
 * on a device.
 */
package com.melvira.www.util.notch;

import android.os.Build;

/**
 * Phone maker checks by Build.MANUFACTURER.
 */
public class RomUtils {

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
