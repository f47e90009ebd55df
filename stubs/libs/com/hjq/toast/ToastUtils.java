// Stand-in for hjq ToastUtils (com.hjq.toast): one application-wide android.widget.Toast with a settable gravity.
package com.hjq.toast;

import android.app.Application;
import android.widget.Toast;

public final class ToastUtils {
    private static Application sApplication;
    private static Toast sToast;
    private static int sGravity;
    private static int sXOffset;
    private static int sYOffset;

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
        sToast = Toast.makeText(application, "", Toast.LENGTH_SHORT);
        sGravity = sToast.getGravity();
        sXOffset = sToast.getXOffset();
        sYOffset = sToast.getYOffset();
    }

    public static Toast getToast() {
        return sToast;
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
    }

    /**
     * Shows the Toast on the caller's thread, unlike hjq ToastUtils, which accepts any thread.
     * Toast.makeText throws on a thread without a Looper.
     */
    public static void show(CharSequence text) {
        sToast.cancel();
        sToast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        sToast.setGravity(sGravity, sXOffset, sYOffset);
        sToast.show();
    }
}
