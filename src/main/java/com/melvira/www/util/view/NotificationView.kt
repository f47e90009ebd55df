/*
 * A switch row inflated from dialog_notification_view. Its checked state comes from
 * NotificationUtil.judge, and clicks on it go to NotificationUtil.onClickSetting. judge must be
 * called with an Activity before the switch does anything.
 */
package com.melvira.www.util.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Switch
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytedor.train.util.NotificationUtil
import com.melvira.www.R

class NotificationView : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(
        context: Context, attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.dialog_notification_view, this, true)

    }

    var isNotification: Boolean = false

    fun judge(activity: Activity) {
        onClick(activity)
        val switchMessage: Switch = findViewById(R.id.switchMessage)
        // The checked state is read once per judge call. A click toggles the switch locally, and
        // the state is read again from NotificationUtil.judge only when judge runs again.
        switchMessage.isChecked = NotificationUtil.judge(activity)
    }

    private fun onClick(activity: Activity) {
        val switchMessage: Switch = findViewById(R.id.switchMessage)
        // Each click goes to NotificationUtil.onClickSetting; calling judge again replaces this
        // listener instead of adding another.
        switchMessage.setOnClickListener {
            NotificationUtil.onClickSetting(activity)
        }
    }
}
