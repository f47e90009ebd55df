/*
 * Base RxJava Observer for ResStatus responses. It keeps the Disposable from onSubscribe so that
 * subclasses can cancel through dispose(). Subclasses must implement onError and getDataSuccess.
 */
package com.cytedor.train.questionbank.rx

import com.melvira.www.network.ResStatus

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class SimpleObserver<T : ResStatus> : Observer<T> {
    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(t: T) {
        t.getCode()
    }

    override fun onComplete() {

    }

    abstract fun getDataSuccess(t: T)

    open fun getRedBagMoreThanLimit() {

    }

    /**
     * This has no effect until onSubscribe has stored a Disposable.
     */
    protected fun dispose() {
        if (disposable != null) {
            disposable!!.dispose()
        }
    }
}
