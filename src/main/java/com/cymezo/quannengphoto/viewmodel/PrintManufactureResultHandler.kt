package com.cymezo.quannengphoto.viewmodel

import androidx.lifecycle.viewModelScope
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PrintManufactureResultHandler(
    private val viewModel: PreviewViewModel,
    private val isChangeCloth: Boolean,
    private val taskId: String,
) : (ManufactureBean) -> Unit {
    /**
     * Only 200 succeeds and 482 retries; any other code shows the error and ends loading.
     */
    override fun invoke(bean: ManufactureBean) {
        if (bean.code == 200) {
            viewModel.handlePrintManufactureSuccess(bean, isChangeCloth)
        } else if (bean.code == 482) {
            // Query the task result again after one second
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                delay(1000L)
                // Re-queries with the same taskId and isChangeCloth, so the retry keeps this
                // handler's mode.
                viewModel.retryPrintManufactureTaskResult(taskId, isChangeCloth)
            }
        } else {
            viewModel.showError("${bean.error}")
            viewModel.dismissLoading()
        }
    }
}
