/*
 * Single counterpart of SimpleObserver. It stores the Disposable from onSubscribe for dispose()
 * and leaves onError and getDataSuccess to subclasses. The other hooks default to empty bodies.
 */
package com.cytedor.train.questionbank.rx

import com.melvira.www.network.ResStatus

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

abstract class SimpleSingleObserver<T : ResStatus>: SingleObserver<T> {
    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onSuccess(t: T) {
        t.getCode()
    }

    abstract fun getDataSuccess(t: T)

    open fun getDataError() {

    }

    open fun getRedBagMoreThanLimit() {

    }

    open fun getOutHandle() {

    }

    /**
     * This has no effect before onSubscribe has run.
     */
    protected fun dispose() {
        if (disposable != null) {
            disposable!!.dispose()
        }
    }
}
