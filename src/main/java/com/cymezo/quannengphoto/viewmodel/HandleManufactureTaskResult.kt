/*
 * Routes a manufacture task reply by its code: 200 publishes the bean, 482 polls again after one
 * second, and any other code reports the bean's error.
 */
package com.cymezo.quannengphoto.viewmodel

import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureBean
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun handleManufactureTaskResult(model:ManufactureModel,taskKey: String, taskId: String,bean: ManufactureBean){
    when (bean.code) {

        200 -> {
            model.onRequestSuccess()
            model.manufactureResult.value = bean
        }
        // 任务仍在处理中，一秒后重新查询
        482 -> {
            model.viewModelScope.launch(Dispatchers.Main) {
                // delay suspends the coroutine rather than blocking the main thread.
                delay(1000)
                model.getManufactureTaskResult(taskKey, taskId)
            }
        }
        else -> {
            model.onRequestError("${bean.error}")
        }
    }
}
