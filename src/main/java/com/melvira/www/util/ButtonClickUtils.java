/*
 * Throttles clicks through one static timestamp shared by every caller, so a click on any button
 * can suppress a click on another button within the window.
 */
package com.melvira.www.util;

/**
 * 判断按钮是否快速点击
 */
public class ButtonClickUtils {
    private static long lastClickTime;

    /**
     * 是否快速点击（当前点击事件与上一次点击事件时间间隔是否在500ms以内）
     *
     * @return true表示快速点击，false表示正常点击
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(500);
    }

    public static void clearClickRecord() {
        lastClickTime = 0;
    }

    /**
     * 是否快速点击
     *
     * @param intervalMillis 时间间隔（ms）
     * @return true表示快速点击，false表示正常点击
     */
    public static boolean isFastDoubleClick(long intervalMillis) {
        long time = System.currentTimeMillis();
        long timeInterval = time - lastClickTime;
        // Example: the last accepted click was at 1000 and now is 1300, with a window of 500. The
        // gap of 300 is rejected and lastClickTime stays 1000. A zero or negative gap counts as a
        // normal click.
        if (0 < timeInterval && timeInterval < intervalMillis) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isFastClickInSec() {
        return isFastDoubleClick(1000);
    }
}
