package com.cymezo.baselib.base.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The screen that registers a view model shows a loading dialog while loading holds a message,
 * and a toast for each message.
 */
open class BaseViewModel : ViewModel() {

    val loading = MutableLiveData<String?>()

    val message = MutableLiveData<String>()

    fun showLoading(msg: String) {
        loading.value = msg
    }

    fun dismissLoading() {
        loading.value = null
    }

    fun showError(msg: String?) {
        dismissLoading()
        message.value = msg
    }

    fun showMessage(msg: String) {
        message.value = msg
    }
}
