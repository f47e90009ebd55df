/*
 * Turns a Data record into an AppUpdate and hands it to a new UpdateManager to start updating. A
 * null model yields a null url, version and content and forceUpdate 0, and silent mode is always
 * off.
 */
package com.melvira.www.util

import android.content.Context

import com.example.library.entity.AppUpdate
import com.example.library.utils.UpdateManager
import com.melvira.www.function.updata.Data

/**
 * app更新工具类
 */
object AppUpdateUtil {

    fun checkUpdate(context: Context?, model: Data?, updateResourceId:Int) {
        val update = AppUpdate.Builder()
                .newVersionUrl(model?.url)
                .newVersionCode(model?.version)
                .updateResourceId(updateResourceId)
                .updateInfo(model?.content)
                .isSilentMode(false)
                .forceUpdate(model?.forcestatus ?: 0)
                .build()
        val manager = UpdateManager()
        manager.startUpdate(context, update)
    }
}
