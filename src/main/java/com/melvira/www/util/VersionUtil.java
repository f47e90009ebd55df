/*
 * Reads app and device facts. The version name comes from PackageManager, the release string from
 * Build. Whether one fixed package is installed is judged by trying to read its PackageInfo.
 * Whether an su binary exists is checked across several directories.
 */
package com.melvira.www.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * 版本与设备信息
 */
public class VersionUtil {

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Android release, e.g. "10".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWeixinAvailable(Context context) {
        try {
            // Flags of 0 are enough because only existence matters. NameNotFoundException means
            // the package is not installed.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否已 root：任一常见目录下有 su
     */
    public static boolean checkRootPathSU() {
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/"};
        for (String path : paths) {
            // Each path ends in "/", so appending su forms a full file path. For example, an
            // existing /system/xbin/su returns true.
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
