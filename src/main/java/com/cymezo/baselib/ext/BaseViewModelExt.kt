package com.cymezo.baselib.ext

import androidx.lifecycle.viewModelScope
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.network.AppException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs block off the main thread; success or error is then called on the main thread.
 */
fun <T> BaseViewModel.request(
    block: suspend () -> T,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {},
    isVisibility: Boolean = false,
    isShowMsg: String = ""
) {
    if (isVisibility) showLoading(isShowMsg)
    viewModelScope.launch {
        val result = runCatching { withContext(Dispatchers.IO) { block() } }
        if (isVisibility) dismissLoading()
        result.onSuccess(success).onFailure {
            error(it as? AppException ?: AppException(it.message ?: it.toString(), it))
        }
    }
}

/**
 * A request that shows a loading dialog with isShowMsg while it runs when isVisibility is true.
 */
fun <T> BaseViewModel.requestWithDialog(
    block: suspend () -> T,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {},
    isVisibility: Boolean = true,
    isShowMsg: String = "请求网络中..."
) = request(block, success, error, isVisibility, isShowMsg)
