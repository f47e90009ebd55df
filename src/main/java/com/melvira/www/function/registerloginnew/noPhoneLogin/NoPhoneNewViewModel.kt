/*
 * Holds one selected string: select() writes it with setValue on the main thread, and observers
 * read it through the read-only data LiveData.
 */
package com.melvira.www.function.registerloginnew.noPhoneLogin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NoPhoneNewViewModel : ViewModel(){

    private val selected = MutableLiveData<String>()
    val data: LiveData<String> get() = selected


    fun select(model: String) {
        selected.value = model
    }
}
