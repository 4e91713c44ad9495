/*
 * Serializes a print request to JSON, posts it to get a picture key, and publishes that key
 * through mImageKey for observers, or shows a message when no key comes back.
 */
package com.cymezo.quannengphoto.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.quannengphoto.model.bean.apiV2.PlatformRequestBean
import com.cymezo.quannengphoto.network.HttpRequestManger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class H5PrintWebViewModel: BaseViewModel() {

    /**
     * Set only when the response code is 200, so observers see only keys from successful
     * responses.
     */
    var mImageKey = MutableLiveData<String>()


    fun requestImage(platformRequestBean : PlatformRequestBean){
        request({
            // Upload the print request as JSON to obtain an image key
            val json = Gson().toJson(platformRequestBean)
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
            HttpRequestManger.getApiServiceLazy().createPrintPlatformPictureKey(body)
        }, {
            // Any code other than 200 leaves mImageKey unchanged and shows the response's error
            // field as text.
            if(200 == it.code){
                mImageKey.value = it.image_key
            }else{
                showMessage(it.error.toString())
            }
        }, {
            showMessage("上传图片失败 请稍后重试!")
        })
    }
}
