/*
 * Holds one selected string: select sets it, and getData exposes it to observers as read-only
 * LiveData.
 */
package com.melvira.www.function.registerlogin.noPhoneLogin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NoPhoneViewModel: ViewModel() {

    private val selected =  MutableLiveData<String>()

    fun select(model: String){
        selected.value = model
    }

    fun getData(): LiveData<String>{
        return selected
    }


}
