/*
 * Action strings for broadcast intents. An IntentFilter matches only the exact string, so senders
 * and receivers should both refer to these constants instead of retyping the values. Each value
 * starts with the com.melvira.www prefix.
 */
package com.melvira.www.network

/**
 * Actions of the app's local broadcasts (LocalBroadcastManager).
 */
object BroadcastAction {
    const val ACTION_LOGIN = "com.melvira.www.ACTION_LOGIN"
    const val ACTION_LOGOUT = "com.melvira.www.ACTION_LOGOUT"
    const val ACTION_LOGOUT_APPROVE = "com.melvira.www.ACTION_LOGOUT_APPROVE"
    const val ACTION_SETTING_CHANGED = "com.melvira.www.ACTION_SETTING_CHANGED"
    const val ACTION_NETWORKTYPE_CHANGED = "com.melvira.www.ACTION_NETWORKTYPE_CHANGED"
    const val ACTION_COLLECTION_CHANGED = "com.melvira.www.ACTION_COLLECTION_CHANGED"
    const val INFORM_START = "com.melvira.www.INFORM_START"
    const val INFORM_COMPLETE = "com.melvira.www.INFORM_COMPLETE"
}
