/*
 * Suspends while fetching the upload target for an original image, returned as an UpOriginalBean.
 */
package com.cymezo.quannengphoto.viewmodel

import com.cymezo.quannengphoto.model.bean.apiV2.UpOriginalBean
import com.cymezo.quannengphoto.network.HttpRequestManger

//获取上传图片的地址和image key
suspend fun requestUploadAddress(): UpOriginalBean {
        return HttpRequestManger.apiServiceLazy.getOriginalOssUrl()
}
