/*
 * Contract for a host that sets its top bar from a name and accepts a plain callback.
 */
package com.melvira.www.base

interface ActivityCallBack {

    fun setTopBar(name: String)

    fun callBack()
}
