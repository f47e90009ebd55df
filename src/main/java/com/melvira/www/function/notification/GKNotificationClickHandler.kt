/*
 * Handles taps on push notifications and logs each one. When the app is launched from a
 * notification, the handler reads sendtype_id and content from the extras. Type "3" posts a
 * PushEvent with the title and link on the default EventBus, and other types do nothing beyond the
 * base launch.
 */
package com.melvira.www.function.notification

import android.content.Context

import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.melvira.www.event.PushEvent

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

object GKNotificationClickHandler : UmengNotificationClickHandler() {

    override fun dealWithCustomAction(context: Context?, msg: UMessage) {
        Timber.e("GKNotificationClickHandler:通知状态$msg")

    }

    override fun launchApp(context: Context?, msg: UMessage) {
        // The base class launches the app before any event is posted.
        super.launchApp(context, msg)
        Timber.e("GKNotificationClickHandler:通知状态$msg")
        val sendtype = msg.extra.get("sendtype_id")
        val link = msg.extra.get("content")
        val title = msg.title
        when (sendtype) {
            INTENT_APP -> {

            }
            INTENT_WEATHER -> {
                EventBus.getDefault().post(PushEvent(title, link))

            }
            else -> {

            }
        }
    }

    override fun openUrl(context: Context?, msg: UMessage?) {
        super.openUrl(context, msg)
        Timber.e("GKNotificationClickHandler:通知状态$msg")
    }

    override fun openActivity(context: Context?, msg: UMessage?) {
        super.openActivity(context, msg)
        Timber.e("GKNotificationClickHandler:通知状态$msg")
    }

    /**
     * Compared as strings against the sendtype_id extra.
     */
    private const val INTENT_WEATHER = "3"
    private const val INTENT_APP = "1"

}
