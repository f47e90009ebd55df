package com.melvira.www.function.updata

import android.content.Context

/**
 * Receives the version reply when it is newer than the installed app.
 */
interface IUpdateCallback {
    fun execute(context: Context, model: Data)
}
