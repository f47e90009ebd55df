/*
 * Groups app-wide UI helpers in one object: toasts, one shared loading dialog, main-thread
 * posting, dp-to-pixel conversion and a last-known GPS reading. Toast calls go through showToast
 * into showToastsUtil, which shows text only on the context's main thread and sets up ToastUtils
 * on first use from the app instance. The loading dialog is tracked in customLoadingDialog, so
 * showing a new one first dismisses whatever is stored there. closeCustomLoadingProgress() posts
 * through runInMainThread onto the application's main-thread Handler. Several entry points apply
 * !! to their context or to AppBaseContext fields, so a null there throws rather than being
 * skipped.
 */
package com.melvira.www.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.LocationManager
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.hjq.toast.ToastUtils
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext

/**
 * UI帮助类
 *
 */
object UIHelper {

    /**
     * The context goes through !!, so a null context throws here before showToastsUtil's own null
     * check is reached.
     */
    fun showToastAsCenter(context: Context?, message: String?) {
        showToast(context!!, message, Gravity.CENTER, true)
    }

    /**
     * Works like the two-argument form, but the caller picks the Gravity value instead of CENTER.
     */
    fun showToastAsCenter(context: Context?, message: String?, gravity: Int) {
        showToast(context!!, message, gravity, true)
    }



    /**
     * Both offsets are fixed at 0, so the toast sits exactly at the gravity anchor.
     */
    private fun showToast(context: Context?, message: String?, gravity: Int, forLong: Boolean) {
        showToastsUtil(context, message, gravity, 0, 0, forLong)
    }

    private fun showToastsUtil(context: Context?, message: String?, gravity: Int, offX: Int, offY: Int, forLong: Boolean) {
        // Returns silently for a null context or an empty message, so callers need no checks of
        // their own.
        if (context == null || StringUtil.isEmpty(message))
            return

        // Off the main thread nothing is shown and nothing is queued, so a call from a background
        // callback shows no toast.
        if (Thread.currentThread() == context.mainLooper.thread) {
            // ToastUtils is set up from the application instance, whichever context was passed in.
            if (ToastUtils.getToast() == null) {
                ToastUtils.init(AppBaseContext.instance)
            }
            // Gravity is set on ToastUtils as a whole before each show, so each call replaces the
            // position left by the previous one.
            ToastUtils.setGravity(gravity, offX, offY)
            if (StringUtil.isNotBlank(message)) {
                if (forLong) {
                    ToastUtils.show(message)
                } else
                    ToastUtils.show(message)
            }
        }
    }

    /**
     * Holds the loading dialog most recently shown by showCustomLoadingDialog, or null when none
     * is tracked; all callers share this one slot.
     */
    private var customLoadingDialog: Dialog? = null

    /**
     * Builds a dialog, dismisses the tracked one, shows the new one and records it. Returns null
     * when creation fails or the Activity is finishing. If show throws, the dialog is still
     * returned but not recorded.
     */
    fun showCustomLoadingDialog(context: Context?, cancelable: Boolean): Dialog? {
        val loadingDialog = createCustomLoadingDialog(context!!, cancelable)

        if (loadingDialog != null) {
            try {
                // 取消上一次的等待动画
                closeCustomLoadingProgress(customLoadingDialog)

                loadingDialog.show()
                // Recorded only after show succeeds, so a failed show leaves the field null, since
                // the close call above has just cleared it.
                customLoadingDialog = loadingDialog
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return loadingDialog
    }

    /**
     * Posts the dismissal to the main thread so it can be called from any thread. The field is
     * cleared in finally even if dismiss throws. The work runs later, so a dialog shown between
     * the post and its run is the one dismissed.
     */
    fun closeCustomLoadingProgress() {
        runInMainThread {
            if (customLoadingDialog != null) {
                try {
                    customLoadingDialog!!.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    customLoadingDialog = null
                }
            }
        }
    }

    /**
     * Runs at once on the calling thread. It dismisses the given dialog, then the tracked one,
     * then clears the field; passing null just closes the tracked dialog.
     */
    fun closeCustomLoadingProgress(dialog: Dialog?) {
        if (dialog != null) {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (customLoadingDialog != null) {
            try {
                customLoadingDialog!!.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                customLoadingDialog = null
            }
        }
    }

    fun runInMainThread(runnable: Runnable) {
        post(runnable)
    }

    /**
     * Returns Handler.post's result, which is false when the message could not be queued.
     * handler!! throws when the app instance has no main-thread handler.
     */
    fun post(runnable: Runnable?): Boolean {
        return handler!!.post(runnable)
    }

    /**
     * Read on every access rather than cached, so it follows whatever AppBaseContext.instance
     * holds at the time.
     */
    val handler: Handler?
        get() = AppBaseContext.instance.mainThreadHandler

    /**
     * Returns null instead of throwing, either for a finishing Activity or when any builder step
     * throws. The view is inflated with a null root, which the InflateParams suppression covers,
     * and setView then gives it a parent.
     */
    @SuppressLint("InflateParams")
    private fun createCustomLoadingDialog(context: Context, cancelable: Boolean): Dialog? {
        var dialog: AlertDialog? = null

        try {
            // A finishing Activity cannot host a new window, so no dialog is built for it.
            if (context is Activity && context.isFinishing) {
                return null
            }
            val builder = AlertDialog.Builder(context, R.style.Theme_LoadingProgress)

            val customView = LayoutInflater.from(context).inflate(R.layout.custom_loading_view, null)

            builder.setView(customView)
            dialog = builder.create()
            // Touches outside never close it; whether the back key cancels it follows the
            // cancelable argument.
            dialog!!.setCanceledOnTouchOutside(false)
            dialog.setCancelable(cancelable)
            val window = dialog.window
            if (window != null) {
                // Clearing FLAG_DIM_BEHIND leaves the screen behind the spinner undimmed.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                val wlp = window.attributes
                wlp.gravity = Gravity.CENTER
                window.attributes = wlp
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dialog = null
        }

        return dialog
    }

    /**
     * dip转为PX
     */
    fun dip2Pixel(dip: Int): Int {
        // Adds ±0.5 before toInt truncates, so the result rounds half away from zero. With density
        // 2.75, dip 3 gives 8.25+0.5 = 8.75, which becomes 8, and dip −3 gives −8.75, which
        // becomes −8.
        val density = AppBaseContext.instance.application.resources.displayMetrics.density
        return (dip * density + if (dip >= 0) 0.5f else -0.5f).toInt()
    }

    /**
     * dip转为PX
     */
    fun dip2Pixel(dip: Int, res: Resources): Int {
        // Uses the same rounding as the other overload, but takes density from the Resources
        // passed in.
        val density = res.displayMetrics.density
        return (dip * density + if (dip >= 0) 0.5f else -0.5f).toInt()
    }

    /**
     * Permission is checked against the passed context, while the LocationManager comes from
     * AppBaseContext.mContext, which must not be null.
     */
    fun getLocation(context: Context): LocationData? {
        val appContext = AppBaseContext.mContext
        val locationManager = appContext!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without either location permission it returns empty strings rather than null; null
            // comes only from the catch below.
            return LocationData()
        }
        try {
            // Only the GPS provider's cached fix is read and no new fix is requested. With no fix,
            // getLastKnownLocation returns null, the property access throws, and the catch turns
            // that into a null result.
            val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            return LocationData(location.latitude.toString(), location.longitude.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Holds coordinates as decimal strings; the empty defaults are what a missing permission
     * yields.
     */
    data class LocationData(
        val latitude: String = "", val longitude: String = ""
    )

}
