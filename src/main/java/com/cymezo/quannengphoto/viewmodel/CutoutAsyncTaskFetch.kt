/*
 * Suspends while querying the cutout async task by taskId through
 * HttpRequestManger.apiServiceLazy, returning the ManufactureBean response.
 */
package com.cymezo.quannengphoto.viewmodel

import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureBean
import com.cymezo.quannengphoto.network.HttpRequestManger

suspend fun fetchCutoutAsyncTask(taskId: String): ManufactureBean {
    return HttpRequestManger.apiServiceLazy.getCutoutAsyncTask(taskId)
}
