/*
 * Drives the in-app update flow from an update record to launching the system package installer.
 * execute shows a prompt built from the record; confirming it requests storage permissions and,
 * when a network is available, starts an okdownload task into the app's external "apk" directory.
 * The task's listener callbacks share the mutable dialog and progress-view fields with setDialog,
 * which rebuilds them whenever a dialog is shown. Records with forcestatus 1 get dialogs that
 * cannot be cancelled and an install button. When the download completes, installApk opens the
 * downloaded file with an ACTION_VIEW intent.
 */
package com.melvira.www.function.updata

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.Util
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.tbruyelle.rxpermissions2.RxPermissions
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.util.UIHelper
import com.melvira.www.util.network.AppRuntime
import com.melvira.www.util.network.NetTypeEnum
import com.melvira.www.util.network.down.ProgressUtil
import com.melvira.www.util.view.MyAlertDialog

import io.reactivex.functions.Consumer

import java.io.File

import timber.log.Timber

class InitAppUpdateCallback(activity: Activity) : IUpdateCallback{
    private var downloadDialog: AlertDialog? = null
    private var mProgress: ProgressBar? = null
    private var mProgressText: TextView? = null
    var activity=activity
    private var tDialog: AlertDialog.Builder? = null
    /**
     * Absolute path of the app-specific external "apk" directory; the `!!` calls throw during
     * construction if the base context is unset or getExternalFilesDir returns null.
     */
    val DOWNLOAD_APK_PATH: String
    init {
        DOWNLOAD_APK_PATH = AppBaseContext.mContext!!.getExternalFilesDir("apk")!!.absolutePath
    }

    override fun execute(context: Context, model: Data) {
        // Passes an empty negative label when forcestatus is 1; the positive button is the only
        // path into the download.
        MyAlertDialog(activity,R.layout.dialog_upapp)
            .setTitle(model.version)
            .setContent(model.content)
            .setNegativeButton(if (model.forcestatus == 1) "" else "残忍拒绝")
            .setPositiveButton("立即升级")
            .onPositive(object : MyAlertDialog.OnCloseListener {
                override fun onClick(dialog: Dialog, confirm: Boolean) {
                    upData(model)
                }
            }).show()
    }

    /**
     * Runs only after both storage permissions are granted; a denial ends the flow silently.
     */
    private fun upData(updateModel: Data) {
        RxPermissions(activity)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { granted ->
                if (granted) {
                    // Returns from the subscriber, skipping the download, when the version does
                    // not produce a file name directly inside the download directory.
                    val apkFileName = apkFileName(updateModel.version) ?: return@subscribe
                    if (AppRuntime.NET_TYPE !== NetTypeEnum.NETTYPE_NONETWORK) {
                        // With callbacks throttled to 100 ms and pass-if-completed off, okdownload
                        // downloads the file again even when a finished copy already exists.
                        DownloadTask.Builder(updateModel.url, File(DOWNLOAD_APK_PATH))
                            .setFilename(apkFileName)
                            .setMinIntervalMillisCallbackProcess(100)
                            .setPassIfAlreadyCompleted(false)
                            .build()
                            .enqueue(object : DownloadListener1() {
                                override fun taskStart(
                                    task: DownloadTask,
                                    model: Listener1Assist.Listener1Model
                                ) {
                                    onNext("开始下载:")
                                    // The null check keeps a re-enqueued task (see SAME_TASK_BUSY)
                                    // from stacking a second progress dialog on top of the first.
                                    if (downloadDialog == null) setDialog(task, updateModel, false)
                                }

                                override fun retry(
                                    task: DownloadTask,
                                    cause: ResumeFailedCause
                                ) {
                                }

                                override fun connected(
                                    task: DownloadTask,
                                    blockCount: Int,
                                    currentOffset: Long,
                                    totalLength: Long
                                ) {
                                }

                                override fun progress(
                                    task: DownloadTask,
                                    currentOffset: Long,
                                    totalLength: Long
                                ) {
                                    // mProgress and mProgressText are read at call time, so
                                    // updates land in whichever dialog setDialog built most
                                    // recently; before taskStart creates one they are null.
                                    ProgressUtil.calcProgressToViewAndMark(
                                        mProgress,
                                        currentOffset,
                                        totalLength
                                    )
                                    if (mProgressText != null) {
                                        // Shows downloaded and total sizes separated by a slash,
                                        // each formatted in SI units by okdownload's Util.
                                        mProgressText!!.text =
                                            (Util.humanReadableBytes(
                                                currentOffset,
                                                true
                                            ) + "/"
                                                    + Util.humanReadableBytes(totalLength, true))
                                    }
                                }

                                override fun taskEnd(
                                    task: DownloadTask,
                                    cause: EndCause,
                                    realCause: Exception?,
                                    model: Listener1Assist.Listener1Model
                                ) {
                                    when (cause) {
                                        EndCause.COMPLETED -> {
                                            onNext("下载完成:")
                                            // For forced updates, the progress dialog is replaced
                                            // by a non-cancellable one with a full bar and an
                                            // install button, so the user can relaunch the
                                            // installer after leaving it.
                                            if (updateModel.forcestatus == 1) {

                                                if (downloadDialog != null) downloadDialog?.cancel()
                                                setDialog(task, updateModel, true)
                                            }
                                            installApk(
                                                activity,
                                                "$DOWNLOAD_APK_PATH/$apkFileName"
                                            )
                                        }
                                        EndCause.CANCELED -> onNext("下载任务取消:")
                                        EndCause.ERROR -> {
                                            onNext("下载任务出错1:问题$realCause")
                                            UIHelper.showToastAsCenter(activity, "下载失败，请检查当前网络")
                                        }
                                        EndCause.SAME_TASK_BUSY -> {
                                            // 相同任务已存在的话先cancel后重试
                                            task.cancel()
                                            // Re-enqueues the same task with this same listener,
                                            // so the next run reuses the dialog and end handling
                                            // above.
                                            task.enqueue(this)
                                        }
                                        EndCause.PRE_ALLOCATE_FAILED -> {
                                            onNext("下载任务取消2:$realCause")
                                            UIHelper.showToastAsCenter(activity, "下载失败，请检查当前网络")
                                        }
                                        else -> {}
                                    }
                                }
                            })
                    } else {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, "下载失败，请检查当前网络")
                    }
                }
            }
    }

    /**
     * Builds "city_<version>.apk" and confirms via canonical paths that it resolves directly
     * inside the download directory. For example, version "1.2" gives "city_1.2.apk" with parent
     * equal to the base and is returned. A version such as "../x" canonicalises outside the base,
     * so the method returns null.
     */
    private fun apkFileName(version: String): String? {
        val name = "city_$version.apk"
        val base = File(DOWNLOAD_APK_PATH).canonicalFile
        return if (File(base, name).canonicalFile.parentFile == base) name else null
    }

    /**
     * Each call inflates fresh progress views and overwrites the shared fields and downloadDialog;
     * the bar's max of 1000 is the range the progress callback writes into.
     */
    fun setDialog(task: DownloadTask, updateModel: Data, install: Boolean) {
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.dlg_msg_update)
        val view = LayoutInflater.from(activity).inflate(R.layout.update_progress, null)
        mProgress = view.findViewById<ProgressBar>(R.id.update_progress_bar)
        mProgressText = view.findViewById<TextView>(R.id.update_progress_text)
        mProgress?.max = 1000
        builder.setView(view)
        // Forced updates offer no cancel button and cannot be dismissed by back or outside taps.
        if (updateModel.forcestatus == 1) {
            builder.setCancelable(false)
            if (install) {
                mProgress?.progress = 1000
                // The null listener is replaced after show() through getButton; a click handler
                // attached this way does not dismiss the dialog, so the install button stays
                // available.
                builder.setNegativeButton("安装", null)
                downloadDialog = builder.show()
                if (downloadDialog != null) downloadDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                    // Rebuilds the same "city_<version>.apk" path that apkFileName produces for
                    // the download.
                    installApk(activity, "$DOWNLOAD_APK_PATH/city_" + updateModel.version + ".apk")
                }
                return
            }
        } else {
            // Dismissing also cancels the task, which arrives in taskEnd as EndCause.CANCELED.
            builder.setNegativeButton(R.string.cancel) { dialog, which ->
                dialog.dismiss()
                task.cancel()
            }
        }
        downloadDialog = builder.show()
    }

    fun installApk(context: Context?, filePath: String?): Boolean {
        // Returns false without side effects when there is no context or the path is null or
        // empty; otherwise it returns true after starting the intent.
        if (context == null || TextUtils.isEmpty(filePath)) return false
        val intent = Intent(Intent.ACTION_VIEW)
        // 如果是8.0以上的手机，就检查有没有未知应用安装权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context.packageManager.canRequestPackageInstalls()) {
                Timber.i("8.0手机已经拥有安装未知来源应用的权限，直接安装！")
            } else {
                // Asks for the unknown-sources install permission; on grant the method calls
                // itself again with the same context and path.
                val rxPermissions = RxPermissions(activity)
                rxPermissions.request(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                    .subscribe(Consumer<Boolean> { granted ->
                        if (granted) {
                            installApk(context, filePath)
                        }
                    })
            }
        }
        val file = File(filePath)
        Timber.i("安装路径==$filePath")
        //版本在7.0以上是不能直接通过uri访问的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //设置intent的data和Type属性。
            //参数二 ：应用包名.fileprovider ；在清单文件中配置权限
            val uri = FileProvider.getUriForFile(context, "com.melvira.www.fileprovider", file)
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            // Assignment replaces all flags; NEW_TASK allows starting the activity from a
            // non-activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        }
        context.startActivity(intent)
        return true
    }


    fun onNext(message: String) {

    }
}
