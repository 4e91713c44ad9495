package com.cymezo.quannengphoto.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.baselib.network.AppException
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureBean
import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.quannengphoto.network.HttpRequestManger

/**
 * The spec and the photo made for it from a picture: shared by the spec detail and the camera.
 */
class ManufactureModel : BaseViewModel() {

    val specInfo = MutableLiveData<SearchSpecIdBean>()

    val manufactureResult = MutableLiveData<ManufactureBean>()

    /** The uploaded original's key. */
    val mImageKey = MutableLiveData<String>()

    fun setSpecInfo(spec: SearchSpecIdBean) {
        specInfo.value = spec
    }

    fun searchSpecId(id: Int) {
        request({ requestSpecDetail(id) }, {
            // an unknown spec comes back with another code and no result
            if (it.code == 200) specInfo.value = it else SpecDetailErrorHandler(AppException("${it.error}"))
        }, SpecDetailErrorHandler)
    }

    /**
     * Uploads the picture, asks for the spec's photo made from it and polls the task until done.
     */
    fun manufacturePhoto(path: String) {
        request({
            val address = requestUploadAddress()
            uploadOriginalImage(path, address.upload_url)
            address.image_key to HttpRequestManger.apiServiceLazy.manufacture(
                address.image_key, specInfo.value?.result?.photo_params?.spec_id, null, true, null, "-1"
            )
        }, { (imageKey, task) ->
            if (task.code == 200) {
                mImageKey.value = imageKey
                getManufactureTaskResult(imageKey, task.task_id)
            } else {
                onRequestError("${task.error}")
            }
        }, { onRequestError(FAILED) })
    }

    fun getManufactureTaskResult(taskKey: String, taskId: String) {
        request({ requestCutoutAsyncTask(taskId) }, { handleManufactureTaskResult(this, taskKey, taskId, it) },
            { onRequestError(FAILED) })
    }

    fun onRequestSuccess() = dismissLoading()

    fun onRequestError(msg: String) = showError(msg)

    private companion object {
        const val FAILED = "制作照片失败，请稍后重试！"
    }
}
