/*
 * Handles a push notification click by reading sendtype_id, content and title from the message
 * body. For type "3" it passes them to the main screen as a PushEvent over EventBus. When a
 * running task is rooted at NewMainActivity, the event is posted at once. Otherwise the main
 * activity is launched first, and the event is posted later. The activity finishes after the post
 * in both branches.
 */
package com.melvira.www.main

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import org.json.JSONObject
import com.umeng.message.UmengNotifyClickActivity
import com.umeng.message.entity.UMessage
import com.melvira.www.event.PushEvent
import com.melvira.www.util.ActivityIntel
import org.greenrobot.eventbus.EventBus

class MipushActivity : UmengNotifyClickActivity() {
    private val TAG = MipushActivity::class.java.name
    private var mHandler = Handler()
    /**
     * This sendtype_id value routes the push to the main screen.
     */
    private val INTENT_WEATHER = "3"

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        val body: String? = intent.getStringExtra("body")
        // The "body" extra holds the message JSON, and UMessage reads the title and extra map from
        // it.
        val uMessage = UMessage(JSONObject(body))
        val sendtypeId: String? = uMessage.extra.get("sendtype_id")
        val content: String? = uMessage.extra.get("content")
        val title = uMessage.title
        if (null != sendtypeId) {
            when (sendtypeId) {
                INTENT_WEATHER -> {
                    if (isExistMainActivity(NewMainActivity::class.java)) {
                        EventBus.getDefault().post(PushEvent(title, content))
                        finish()
                    } else {
                        // This branch waits one second before launching the main activity, then
                        // two more seconds before posting, so the event is sent well after the
                        // launch.
                        mHandler.postDelayed(Runnable {
                            ActivityIntel.gotoMainActivity(this@MipushActivity)
                            mHandler.postDelayed(Runnable {
                                EventBus.getDefault().post(PushEvent(title, content))
                                finish()
                            }, 2000)
                        }, 1000)
                    }
                };
            }
        }
    }

    /**
     * 指定某个Activity是否已启动 //这里判断这个app是否运行
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private fun isExistMainActivity(mainActivity: Class<*>): Boolean {
        val intent = Intent(this, mainActivity)
        // A null result means no activity matches the intent, so it cannot be running.
        var component = intent.resolveActivity(packageManager)
        if (component == null) {
            return false
        }
        var isExist = false
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager

        //获取Task栈的数量
        var taskInfoList = am.getRunningTasks(10)
        var activitySize = taskInfoList[0].numActivities
        for (taskInfo in taskInfoList) {
            if (taskInfo.baseActivity!! == component) {
                isExist = true
                break
            }
        }
        return isExist
    }
}
