/*
 * Suspends while fetching the cutout async task for taskId, returning the server's
 * ManufactureBean.
 */
package com.cymezo.quannengphoto.viewmodel

import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureBean
import com.cymezo.quannengphoto.network.HttpRequestManger

//    修图
suspend fun requestCutoutAsyncTask(taskId:String): ManufactureBean {
        return HttpRequestManger.apiServiceLazy.getCutoutAsyncTask(taskId)
}
