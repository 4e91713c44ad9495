/*
 * Holds the preview screen's state: the original and cut-out keys, the spec, beauty, clothes,
 * background index and two finished photo sets, one with clothes changed and one without. The
 * change-clothes flag picks which set both payment and printing use. onGoPay sends the options as
 * a JSON body to confirm an electronic order. onGoPrint sends the chosen photo URL for a print
 * task, and retryPrintManufactureTaskResult then checks it through PrintManufactureResultHandler.
 * handlePrintManufactureSuccess opens the first result image in WebPageActivity.
 */
package com.cymezo.quannengphoto.viewmodel

import androidx.lifecycle.MutableLiveData
import app.shared.base.store.UserManager
import com.braviro.FairLevel
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.baselib.ext.requestWithDialog
import com.cymezo.quannengphoto.App
import com.cymezo.quannengphoto.model.bean.apiV2.AppSwitchBean
import com.cymezo.quannengphoto.model.bean.apiV2.ConfirmElectronicOrderBean
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureBean
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.quannengphoto.network.HttpRequestManger
import com.cymezo.quannengphoto.ui.common.activity.WebPageActivity
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class PreviewViewModel : BaseViewModel() {

    var originalLiveData = MutableLiveData<String?>()

    var transparentImageLiveData = MutableLiveData<String?>()

    var specsDetailLiveData = MutableLiveData<SearchSpecIdBean?>()

    var fairLevelLiveData = MutableLiveData<FairLevel?>()

    var clotheLiveData = MutableLiveData<String?>()

    /**
     * Index of the chosen background colour in the serial infos' URL lists.
     */
    var mBackgroundNumber = MutableLiveData<Int>()

    var serialInfoLiveData = MutableLiveData<ManufactureDoneBean?>()

    var serialInfoNoclothLiveData = MutableLiveData<ManufactureDoneBean?>()

    // Both options start off.
    var isChangeClothLiveData = MutableLiveData(false)

    var isMultiBackgroundLiveData = MutableLiveData(false)

    /**
     * The prices, from the backend.
     */
    var mAppSwitch = MutableLiveData<AppSwitchBean>()

    var confirmElectronicOrderLiveData = MutableLiveData<ConfirmElectronicOrderBean?>()

    /**
     * A stored switch is posted at once. Otherwise it is fetched, then saved and posted only on
     * 200, which leaves mAppSwitch empty if that request fails.
     */
    init {
        val saved = UserManager.getAppSwitchBean()
        if (saved != null) mAppSwitch.value = saved else request({ HttpRequestManger.apiServiceLazy.getAppSwitch() }, {
            if (it.code == 200) {
                UserManager.saveAppSwitchBean(it)
                mAppSwitch.value = it
            }
        })
    }

    /**
     * The photos of the chosen option: with the clothes changed or without.
     */
    private fun chosenPhotos() =
        (if (isChangeClothLiveData.value == true) serialInfoLiveData else serialInfoNoclothLiveData).value?.result

    /**
     * Confirms an electronic order for the photos with the chosen options.
     */
    fun onGoPay() {
        // With Gson's default settings, any entry whose value is null (such as url before a photo
        // set arrives) is left out of the JSON.
        val photos = chosenPhotos()
        val body = mapOf(
            "spec_id" to specsDetailLiveData.value?.result?.photo_params?.spec_id,
            "original_key" to originalLiveData.value,
            "image_key" to transparentImageLiveData.value,
            "is_change_clothes" to isChangeClothLiveData.value,
            "is_multi_background" to isMultiBackgroundLiveData.value,
            "back_number" to mBackgroundNumber.value,
            "url" to photos?.url,
            "url_print" to photos?.url_print
        )
        requestWithDialog({
            HttpRequestManger.apiServiceLazy.confirmElectronicOrder(
                Gson().toJson(body).toRequestBody("application/json; charset=utf-8".toMediaType())
            )
        }, {
            if (it.code == 200) confirmElectronicOrderLiveData.value = it else showMessage(it.error.toString())
        }, {
            showMessage("下单失败，请稍后重试")
        })
    }

    /**
     * Makes the print photo of the chosen photo; isChangeCloth: it is the photo with the clothes changed.
     */
    fun onGoPrint() {
        // The flag is read once here, so the task result stays tied to the set chosen at tap time
        // even if the flag changes while waiting.
        val isChangeCloth = isChangeClothLiveData.value == true
        // With no background index chosen, the first URL is used; a missing photo set or URL list
        // sends an empty string.
        val imageUrl = chosenPhotos()?.url?.get(mBackgroundNumber.value ?: 0).orEmpty()
        showLoading("冲印照制作中...")
        request({
            HttpRequestManger.apiServiceLazy.printManufacture(imageUrl, specsDetailLiveData.value?.result?.photo_params?.spec_id)
        }, {
            // Only a 200 reply with its task_id moves on to checking the task.
            if (it.code == 200) retryPrintManufactureTaskResult(it.task_id, isChangeCloth) else showError(it.error.toString())
        }, {
            showError("冲印照制作失败，请稍后重试")
        })
    }

    fun retryPrintManufactureTaskResult(taskId: String, isChangeCloth: Boolean) {
        // Each call makes one request, and the handler receives this view model, the flag and the
        // task id for the next step.
        request({ requestCutoutAsyncTask(taskId) },
            PrintManufactureResultHandler(this, isChangeCloth, taskId), {
                showError("冲印照制作失败，请稍后重试")
            })
    }

    /**
     * The print photo (made from the photo with the clothes changed when isChangeCloth) opens on the print page.
     */
    @Suppress("UNUSED_PARAMETER")
    fun handlePrintManufactureSuccess(bean: ManufactureBean, isChangeCloth: Boolean) {
        // Ends the loading that onGoPrint showed; a result with no items opens an empty URL.
        dismissLoading()
        WebPageActivity.start(App.getInstance(), bean.result?.firstOrNull()?.image_url.orEmpty())
    }
}
