/*
 * Singleton that requests the latest version and parses the reply with the shared Gson. It calls
 * the callback only when the reply succeeded, carries data, and has a version greater than the
 * installed versionName. In every other case a manual check shows an already-current toast.
 */
package com.melvira.www.function.updata

import android.content.Context

import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.VersionUtil
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

/**
 * Asks the server for the latest app version and hands it to the callback when it is newer than
 * the installed one.
 */
class UpdateManager private constructor() {

    fun execute(context: Context, delegate: InitUpdateDelegate, callback: IUpdateCallback) {
        RemoteApiClient.updateApp(object : StringCallback() {
            // A failed request gives neither a callback nor a toast, even for a manual check.
            override fun onError(call: Call?, e: Exception?, id: Int) {
            }

            override fun onResponse(response: String?, id: Int) {
                // Gson returns null for a null or empty reply, which leads to the else branch.
                val model = GsonUtil.COMMON_GSON.gson.fromJson(response, UpdateModel::class.java)
                val data: Data? = model?.data
                if (model != null && model.success && data != null
                    && isNewer(data.version, VersionUtil.getVersionName(context))
                ) {
                    callback.execute(context, data)
                } else if (delegate.isManual) {
                    UIHelper.showToastAsCenter(context, "已是最新版本")
                }
            }
        })
    }

    /**
     * Compares dotted versions part by part as numbers, e.g. 1.10.0 is newer than 1.9.3.
     */
    private fun isNewer(remote: String?, local: String?): Boolean {
        val remoteParts = versionParts(remote)
        val localParts = versionParts(local)
        // A missing part counts as 0, so 1.2 equals 1.2.0 and is not newer.
        for (i in 0 until maxOf(remoteParts.size, localParts.size)) {
            val r = remoteParts.getOrElse(i) { 0 }
            val l = localParts.getOrElse(i) { 0 }
            if (r != l) return r > l
        }
        return false
    }

    private fun versionParts(version: String?): List<Int> =
        version.orEmpty().trim().split(".").map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 }

    companion object {
        /**
         * Created eagerly; the private constructor leaves this as the only instance.
         */
        private val instance = UpdateManager()

        fun getInstance(): UpdateManager = instance
    }
}
