/*
 * Requires each presenter to offer a way to detach its view.
 */
package com.melvira.www.base

interface IBasePresenter {

    fun unAttachView()
}
