package com.cymezo.quannengphoto.viewmodel

import androidx.lifecycle.MutableLiveData
import app.config.AppConfig
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.requestWithDialog
import com.cymezo.common.util.PhotoFileUtils
import com.cymezo.quannengphoto.App
import com.cymezo.quannengphoto.model.bean.apiV2.InfoOrderEle
import com.cymezo.quannengphoto.network.HttpRequestManger
import java.io.File
import java.net.URL

class SaveViewModel : BaseViewModel() {

    var orderBean = MutableLiveData<InfoOrderEle>()

    /**
     * Set once all the order's photos are in the album.
     */
    var saveSuccess = MutableLiveData<Boolean>()

    /**
     * Downloads the order's photos into the app's folder and adds each to the album.
     */
    fun savePhoto() {
        requestWithDialog({
            val order = orderBean.value!!
            order.url.mapIndexed { index, url ->
                val file = File(AppConfig.getAppDirPath(), "${order.order_id}_$index.${url.substringAfterLast('.')}")
                file.writeBytes(URL(url).readBytes())
                PhotoFileUtils.saveToAlbum(file, App.getInstance())
            }.all { it }
        }, {
            if (it) saveSuccess.value = true else showMessage("保存失败")
        }, {
            showMessage("保存失败，请稍后重试")
        }, isShowMsg = "保存中...")
    }

    /**
     * Asks the backend to mail the order's photos to address.
     */
    fun sendEmail(address: String, title: String, fileName: String, content: String) {
        requestWithDialog({
            HttpRequestManger.apiServiceLazy.sendEmail(orderBean.value!!.order_id, address, title, fileName, content)
        }, {
            if (it.code == 200) showMessage("发送成功，请注意查收") else showMessage(it.error.toString())
        }, {
            showMessage("发送失败，请稍后重试")
        })
    }
}
