/*
 * Sizes a top spacer view to the screen notch: setNotchHeight writes a height into the given
 * layout params and applies them to the view, choosing the source by API level. On API 28 and up
 * it reads the display cutout from the window insets. On API 26 and 27 it asks RomUtils which
 * vendor ROM is running and calls that vendor's detect and size helpers, which probe hidden
 * classes, system properties, features or resources. Otherwise, and whenever detection finds no
 * notch, it uses the caller's dp height; the helpers catch failures and report no notch or a size
 * of 0.
 */
package com.melvira.www.util.notch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.melvira.www.util.DimenUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 *
 * 全面屏适配
 */
public class NotchUtils {

    /**
     * 刘海屏全屏显示FLAG
     */
    public static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;


    /**
     * content must be mViewTop's own layout params, because they are changed in place and
     * reapplied; height is the fallback value passed to DimenUtil.dp2px.
     */
    public static void setNotchHeight(Activity mContext, ViewGroup.LayoutParams content, View mViewTop, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = mContext.getWindow().getDecorView();
            if (null != decorView) {
                // Deferred with post because getRootWindowInsets returns null until the decor view
                // is attached, so on API 28+ the height is applied asynchronously after this
                // method returns.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                        // No insets or no cutout means no notch, so the fallback height is used.
                        if (null != rootWindowInsets && null != rootWindowInsets.getDisplayCutout()) {
                            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                            List<Rect> rects = displayCutout.getBoundingRects();
                            // A cutout object with no bounding rectangles is treated as no notch.
                            if (null == rects || rects.size() == 0) {
                                content.height = DimenUtil.dp2px(height);
                                mViewTop.setLayoutParams(content);
                            } else {
                                // Takes 90% of the cutout's top safe inset before dp2px, e.g. an
                                // inset of 100 gives dp2px(90f).
                                content.height = DimenUtil.dp2px(0.9f * displayCutout.getSafeInsetTop());
                                mViewTop.setLayoutParams(content);
                            }

                        } else {
                            content.height = DimenUtil.dp2px(height);
                            mViewTop.setLayoutParams(content);
                        }
                    }
                });
            } else {
                // With no decor view, the fallback height is applied synchronously.
                content.height = DimenUtil.dp2px(height);
                mViewTop.setLayoutParams(content);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Each vendor branch sets the width to MATCH_PARENT along with the notch height; the
            // fallback paths leave the width unchanged.
            if (RomUtils.isHuawei()) {  // 华为
                if (hasNotchInScreenHW(mContext)) {
                    int[] notchSize = getNotchSizeHW(mContext);
                    content.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Index 1 of the array is used as the height; if the size lookup failed the
                    // array is {0, 0}, so the height becomes dp2px(0).
                    content.height = DimenUtil.dp2px(notchSize[1]);
                    mViewTop.setLayoutParams(content);
                } else {
                    content.height = DimenUtil.dp2px(height);
                    mViewTop.setLayoutParams(content);
                }
            } else if (RomUtils.isOppo()) {  // oppo
                if (hasNotchInScreenOPPO(mContext)) {
                    int notchSize = getOppoNotchHeight(mContext);
                    content.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    content.height = DimenUtil.dp2px(notchSize);
                    mViewTop.setLayoutParams(content);
                } else {
                    content.height = DimenUtil.dp2px(height);
                    mViewTop.setLayoutParams(content);
                }

            } else if (RomUtils.isVivo()) { // vivo
                if (hasNotchInScreenVIVO(mContext)) {
                    int notchSize = getVivoNotchHeight(mContext);
                    content.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // getVivoNotchHeight already returns a dp2px result, and it goes through dp2px
                    // again here.
                    content.height = DimenUtil.dp2px(notchSize); // 不设置 图片靠下
                    mViewTop.setLayoutParams(content);
                } else {
                    content.height = DimenUtil.dp2px(height);
                    mViewTop.setLayoutParams(content);
                }
            } else if (RomUtils.isXiaomi()) {  // 小米
                if (hasNotchInXiaoMi(mContext)) {
                    int notchSize = getNotchSizeXM(mContext);
                    content.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    content.height = DimenUtil.dp2px(notchSize);
                    mViewTop.setLayoutParams(content);
                } else {
                    content.height = DimenUtil.dp2px(height);
                    mViewTop.setLayoutParams(content);
                }
            } else {
                content.height = DimenUtil.dp2px(height);
                mViewTop.setLayoutParams(content);
            }
        } else {
            // Below API 26 no notch detection is attempted.
            content.height = DimenUtil.dp2px(height);
            mViewTop.setLayoutParams(content);
        }

    }


    /**
     * 判断是否是刘海屏
     *
     * @param context
     * @return
     */
    public static boolean hasNotchInScreenHW(Context context) {
        boolean ret = false;
        try {
            // The Huawei utility class exists only on that vendor's ROM; elsewhere loadClass
            // throws and the catch leaves ret false.
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is ignored.
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * 获取刘海尺寸
     *
     * @param context
     * @return
     */
    public static int[] getNotchSizeHW(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (Throwable e) {


        }
        return ret;
    }


    // 是否是刘海屏
    public static boolean hasNotchInScreenOPPO(Context context) {

        try {

            // Asks the package manager for a vendor-defined system feature; any error counts as no
            // notch.
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");

        } catch (Throwable e) {

            return false;

        }

    }

    private static String getScreenValue() {
        String ret = "";
        try {
            @SuppressLint("PrivateApi") Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            // Reads a vendor system property through the hidden SystemProperties class; any
            // reflection failure leaves ret empty, which getOppoNotchHeight treats as no notch.
            ret = (String) get.invoke(clazz.newInstance(), "ro.oppo.screen.heteromorphism");
        } catch (Throwable e) {

        }

        return ret;

    }

    public static int getOppoNotchHeight(Context context) {
        Rect mRect = null;
        try {
            String ret = getScreenValue();
            if (TextUtils.isEmpty(ret)) {
                return 0;
            }
            // Expects the value as two points "left,top:right,bottom", e.g. "0,0:1080,80" gives a
            // Rect of height 80.
            String[] screenSizes = ret.split(":");
            String[] topSizes = screenSizes[0].split(",");
            String[] bottomSizes = screenSizes[1].split(",");
            int mNotchLeft = Integer.valueOf(topSizes[0]);
            int mNotchTop = Integer.valueOf(topSizes[1]);

            int mNotchRight = Integer.valueOf(bottomSizes[0]);
            int mNotchBottom = Integer.valueOf(bottomSizes[1]);
            mRect = new Rect(mNotchLeft, mNotchTop, mNotchRight, mNotchBottom);
            return mRect.height();
        } catch (Throwable e) {
            // Parse errors such as a missing ':' or a non-numeric part all occur before mRect is
            // assigned, so this returns 0.
            return mRect == null ? 0 : mRect.height();
        }
    }


    public static boolean hasNotchInScreenVIVO(Context context) {

        boolean ret = false;

        try {

            ClassLoader cl = context.getClassLoader();

            @SuppressLint("PrivateApi") Class ftFeature = cl.loadClass("android.util.FtFeature");

            Method get = ftFeature.getMethod("isFeatureSupport", int.class);

            // Passes the NOTCH_IN_SCREEN_VIVO flag to the vendor feature check; if the class or
            // method is absent, the exception leaves ret false.
            ret = (boolean) get.invoke(ftFeature, NOTCH_IN_SCREEN_VIVO);

        } catch (Throwable e) {


        }


        return ret;

    }

    public static int getVivoNotchHeight(Context context) {
        // Not measured: a fixed 27 dp converted with dp2px, whatever the device.
        return DimenUtil.dp2px(27f);
    }


    public static boolean hasNotchInXiaoMi(Context context) {
        try {
            // Failures the inner Exception handler does not catch fall to the outer Throwable
            // catch, which returns false.
            boolean ret = false;
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressLint("PrivateApi") Class systemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = systemProperties.getMethod("getInt", paramTypes);

                //参数
                Object[] params = new Object[2];
                params[0] = "ro.miui.notch";
                // The default 0 is returned when the property is unset, so only a value of exactly
                // 1 counts as a notch.
                params[1] = 0;
                Integer hasNotch = (Integer) getInt.invoke(systemProperties, params);
                ret = hasNotch == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        } catch (Throwable e) {
            return false;
        }

    }

    public static int getNotchSizeXM(Context context) {
        try {
            int result = 0;

            try {
                // getIdentifier returns 0 when the platform has no notch_height dimen, so result
                // stays 0.
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    // The dimension comes back in pixels, and setNotchHeight then passes it to
                    // dp2px.
                    result = context.getResources().getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            return result;
        } catch (Throwable e) {
            return 0;
        }

    }


}
