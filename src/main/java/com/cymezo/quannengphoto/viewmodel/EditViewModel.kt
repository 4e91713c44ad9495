/*
 * Runs the photo-making flow for an edit screen. Each manufacture call submits a job, fetches the
 * result once by task id and, in preview mode, asks for a serial number for that result. Results
 * go to separate LiveData fields, chosen by the shared isGoPreview flag and by whether the
 * clothing id is "-1". Observers can therefore tell the basic result, the clothed preview and the
 * bare preview apart. The spec, original key, clothing id and beauty level must be set before
 * either start method runs, because both read them at call time.
 */
package com.cymezo.quannengphoto.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.braviro.Beauty
import com.braviro.FairLevel
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request as launchRequest
import com.cymezo.quannengphoto.model.bean.apiV2.ClothesBean
import com.cymezo.quannengphoto.model.bean.apiV2.CustomPrarms
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureBean
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureDoneRequestBean
import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.quannengphoto.model.bean.apiV2.SpecColorBean
import com.cymezo.quannengphoto.network.HttpRequestManger
import com.blankj.utilcode.util.LogUtils
import app.shared.base.store.UserManager
import app.config.AppConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class EditViewModel : BaseViewModel() {

    //规格的SpecId
    var mSpecsDetail = MutableLiveData<SearchSpecIdBean>()

    /**
     * Key of the uploaded source photo. Every manufacture and serial request sends it through a
     * string template, so an unset value goes out as "null".
     */
    var mOriginalKey = MutableLiveData<String>()

    //结果照imageKey
    var mImageKey = MutableLiveData<String>()

    //结果照
    var mBasicManufacture = MutableLiveData<ManufactureBean>()

    /**
     * Preview made with the chosen clothing. It is set only while isGoPreview is true and the
     * clothing id is not "-1".
     */
    var mManufacture = MutableLiveData<ManufactureBean>()

    /**
     * Preview without clothing. It is filled by a "-1" preview or by the extra bare job that
     * startManufactureGoPreview adds.
     */
    var mManufactureNoCloth = MutableLiveData<ManufactureBean>()

    //颜色去匹配用的模型
    var mSpecColorBean = MutableLiveData<SpecColorBean>()

    //原来选择的衣服 id
    var mOldClotheId = MutableLiveData<String>()

    //编辑页选择的衣服 id
    var mClotheId = MutableLiveData<String>()

    //服装列表
    var mClothesList = MutableLiveData<List<ClothesBean.ClothesData>>()

    //美颜等级
    var mFairLevel = MutableLiveData<FairLevel>()

    //编号
    var mSerialInfo = MutableLiveData<ManufactureDoneBean>()

    // 无服装/裸图时，编号
    var mSerialInfoNoCloth = MutableLiveData<ManufactureDoneBean>()

    /**
     * Read when a task result arrives, not when its request was sent, so it routes every job still
     * pending at that moment. True sends results to the preview fields and on to manufactureDone;
     * false sends them to mBasicManufacture.
     */
    private var isGoPreview = false

    /**
     * When the local beauty library's version equals the server's, the global flag turns server
     * beauty off. startManufacture then sends a freshly built FairLevel instead of the chosen one.
     * A missing app-switch bean gives null, so the versions can match only if BeautyVersion also
     * yields null.
     */
    init {
        mOldClotheId.value = "-1"
        // No clothes until one is picked ("-1", as the preview and the save expect)
        mClotheId.value = "-1"
        setDefaultFairLevel()
        LogUtils.d(" ${Beauty().BeautyVersion()}")
        // 本地美颜版本与服务端一致时使用本地美颜
        if (Beauty().BeautyVersion() == UserManager.getAppSwitchBean()?.server_beauty_version) {
            AppConfig.serverBeautyEnabled = false
            LogUtils.d("使用本地美颜")
        } else {
            AppConfig.serverBeautyEnabled = true
        }
    }

    /**
     * The clothing id is carried through from manufacture. It lets a preview result land in the
     * matching field and tells the serial request which serial field to fill.
     */
    private fun getManufactureTaskResult(taskId: String, clothId: String) {
        launchRequest({
            HttpRequestManger.apiServiceLazy.getManufactureTaskResult(taskId)
        }, {
            if (200 == it.code) {
                if (isGoPreview) {
                    if (clothId == "-1") {
                        mManufactureNoCloth.value = it
                    } else {
                        mManufacture.value = it
                    }
                    manufactureDone(it, clothId)
                } else {
                    mBasicManufacture.value = it
                }
            } else {
                showError(it.error)
            }
        }, {
            showError("制作照片失败，请稍后重试！！")
        })

    }

    /**
     * Sends the original key, the first result key and the spec id. With no spec id it sends
     * custom dpi, file size and pixel size rebuilt from the spec.
     */
    private fun manufactureDone(manufactureBean: ManufactureBean, clothId: String) {
        launchRequest({
            val specId = mSpecsDetail.value?.result?.photo_params?.spec_id
            val manufactureDoneRequestBean = ManufactureDoneRequestBean()
            manufactureDoneRequestBean.original_key = "${mOriginalKey.value}"
            manufactureDoneRequestBean.img_key = "${manufactureBean.result?.firstOrNull()?.key}"
            manufactureDoneRequestBean.spec_id = specId
            manufactureDoneRequestBean.custom_params = when (specId) {
                null -> CustomPrarms().apply {
                    dpi = mSpecsDetail.value?.result?.photo_params?.ppi?.toInt()!!
                    file_size = listOf(
                            mSpecsDetail.value?.result?.photo_params?.file_size?.get(0)?.toInt(),
                            mSpecsDetail.value?.result?.photo_params?.file_size?.get(1)?.toInt()
                    )
                    custom_size = listOf(
                            mSpecsDetail.value?.result?.photo_params?.px_size?.get(0)?.toInt(),
                            mSpecsDetail.value?.result?.photo_params?.px_size?.get(1)?.toInt()
                    )
                }
                else -> null
            }
            // A new Gson instance builds the JSON body. By Gson's default, a null spec_id or
            // custom_params is left out of the body.
            val requestBody = Gson().toJson(manufactureDoneRequestBean).toRequestBody("application/json; charset=utf-8".toMediaType())
            HttpRequestManger.apiServiceLazy.createCutoutSerialNumber(requestBody)
        }, {
            if (200 == it.code) {
                // With two previews in flight, only the chosen clothing's result leaves its key
                // here.
                if (clothId == "${mClotheId.value}") mImageKey.value = "${manufactureBean.result?.firstOrNull()?.key}"
                if (clothId == "-1") {
                    mSerialInfoNoCloth.value = it
                } else {
                    mSerialInfo.value = it
                }
            } else {
                showError(it.error)
            }

        }, {
            showError("制作照片失败，请稍后重试！！")
        })

    }

    /**
     * Only a 200 code goes on to fetch the result by task id; any other code or a failed call
     * shows an error. needResize is true for previews and false for the basic result.
     */
    fun manufacture(imageKey: String, specId: Int?, fairLevel: FairLevel?, needResize: Boolean, clothId: String, customparams: CustomPrarms?) {
        showLoading("制作中...")
        launchRequest({
            HttpRequestManger.apiServiceLazy.manufacture(imageKey, specId, fairLevel, needResize, customparams, clothId)
        }, {
            if (200 == it.code) {
                getManufactureTaskResult(it.task_id, clothId)
            } else {
                showError(it.error)
            }
        }, {
            showError("制作照片失败，请稍后重试！！")
        })
    }

    /**
     * Falls back to a newly built FairLevel when the app-switch bean or its default level is
     * missing.
     */
    fun setDefaultFairLevel() {
        mFairLevel.value = UserManager.getAppSwitchBean()?.default_beauty_level ?: FairLevel()
    }


    fun startManufacture() {
        // With the flag false, this result ends in mBasicManufacture and gets no serial number.
        isGoPreview = false
        val originKey = "${mOriginalKey.value}"
        val specId = mSpecsDetail.value?.result?.photo_params?.spec_id
        // Previews always use the chosen level, but this basic result does so only when the
        // server smooths.
        val fairLevel = if (AppConfig.serverBeautyEnabled) mFairLevel.value else FairLevel()
        val clotheIdStr = "${mClotheId.value}"
        // With a spec id the server knows the size. Without one, custom params carry dpi from ppi
        // and the first two entries of file_size and px_size. The !! throws if ppi is absent, and
        // get fails if either list has fewer than two entries.
        val customPrarms = when (specId) {
            null -> CustomPrarms().apply {
                dpi = mSpecsDetail.value?.result?.photo_params?.ppi?.toInt()!!
                file_size = listOf(
                        mSpecsDetail.value?.result?.photo_params?.file_size?.get(0)?.toInt(),
                        mSpecsDetail.value?.result?.photo_params?.file_size?.get(1)?.toInt()
                )
                custom_size = listOf(
                        mSpecsDetail.value?.result?.photo_params?.px_size?.get(0)?.toInt(),
                        mSpecsDetail.value?.result?.photo_params?.px_size?.get(1)?.toInt()
                )
            }
            else -> null
        }
        //制作照片
        manufacture(originKey, specId, fairLevel, false, clotheIdStr, customPrarms)


    }

    fun startManufactureGoPreview() {
        isGoPreview = true
        // Cleared first so observers of the serial fields see only values from this run.
        mSerialInfoNoCloth.value = null
        mSerialInfo.value = null
        val originKey ="${mOriginalKey.value}"
        val specId = mSpecsDetail.value?.result?.photo_params?.spec_id
        val fairLevel = mFairLevel.value
        val clotheIdStr = "${mClotheId.value}"
        val customPrarms = when (specId) {
            null -> CustomPrarms().apply {
                dpi = mSpecsDetail.value?.result?.photo_params?.ppi?.toInt()!!
                file_size = listOf(
                        mSpecsDetail.value?.result?.photo_params?.file_size?.get(0)?.toInt(),
                        mSpecsDetail.value?.result?.photo_params?.file_size?.get(1)?.toInt()
                )
                custom_size = listOf(
                        mSpecsDetail.value?.result?.photo_params?.px_size?.get(0)?.toInt(),
                        mSpecsDetail.value?.result?.photo_params?.px_size?.get(1)?.toInt()
                )
            }
            else -> null

        }
        // Example: with clothing id 12, two jobs go out, one with 12 and one with "-1". They fill
        // mManufacture and mManufactureNoCloth and then both serial fields. With "-1" chosen, only
        // one job runs.
        manufacture(originKey, specId, fairLevel, true, clotheIdStr, customPrarms)

        //去掉服装，只要返回美颜后的结果就可以了
        if (clotheIdStr != "-1") {
            manufacture(originKey, specId, fairLevel, true, "-1", customPrarms)
        }
    }


    /**
     * On a 200 code the catalogue replaces mClothesList. Any other code or a failed call shows an
     * error and leaves the list as it was.
     */
    fun getClothesList() {
        launchRequest({
            HttpRequestManger.apiServiceLazy.getClothesList()
        }, {
            if (200 == it.code) {
                mClothesList.value = it.data
            } else {
                showError(it.error)
            }
        }, {
            showError("获取服装列表失败")
        })
    }
}
