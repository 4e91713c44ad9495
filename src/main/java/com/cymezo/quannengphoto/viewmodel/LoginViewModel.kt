/*
 * Both sign-in paths end in login, which sends the platform name and an identity (the QQ uid or
 * the WeChat code) to the backend and posts a 200 answer to checkVo. QQ takes its uid from
 * UMShareAPI's getPlatformInfo callback. WeChat only sends an auth request, and its result arrives
 * when wechatLoginResult is called from outside. bindAccount saves the bound user info and then
 * sets finishLiveData.
 */
package com.cymezo.quannengphoto.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import app.share.AppInstallChecker
import app.shared.base.store.UserManager
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.requestWithDialog
import com.cymezo.quannengphoto.model.bean.apiV2.LoginCheckBean
import com.cymezo.quannengphoto.network.HttpRequestManger
import com.cymezo.quannengphoto.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Signs in with QQ or WeChat; checkVo is the backend's answer, finishLiveData closes the screen.
 */
class LoginViewModel : BaseViewModel() {

    val checkVo = MutableLiveData<LoginCheckBean>()

    val finishLiveData = MutableLiveData<Boolean>()

    fun qqLogin(activity: Activity) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, object : UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
                // A missing uid is sent as an empty string instead of stopping the login.
                login("qq", data["uid"].orEmpty())
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                showMessage("QQ登录失败")
            }

            // Cancelling is silent: it shows no message and sends no request.
            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            }
        })
    }

    /**
     * WeChat answers through WXEntryActivity, which hands the result on as the broadcast "actionLogin".
     */
    fun wechatLogin(activity: Activity) {
        if (!AppInstallChecker.isInstalled(activity, 1)) {
            showMessage("未安装微信")
            return
        }
        // The API object is created and registered on every call, and nothing of it is kept on the
        // view model.
        val api = WXAPIFactory.createWXAPI(activity, WXEntryActivity.APP_ID, true)
        api.registerApp(WXEntryActivity.APP_ID)
        api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "login"
        })
    }

    fun wechatLoginResult(errCode: Int, code: String?) {
        // A non-OK error code and a null code both show the failure message; only ERR_OK with a
        // code reaches login.
        if (errCode == BaseResp.ErrCode.ERR_OK && code != null) login("wechat", code) else showMessage("微信登录失败")
    }

    private fun login(platform: String, identity: String) {
        requestWithDialog({ HttpRequestManger.apiServiceLazy.login(platform, identity) }, {
            // A non-200 reply shows its error text, so checkVo changes only on success.
            if (it.code == 200) checkVo.value = it else showMessage(it.error.toString())
        }, {
            showMessage("登录失败")
        })
    }

    /**
     * Ties the identity the credential stands for to this account.
     */
    fun bindAccount(credential: String) {
        requestWithDialog({ HttpRequestManger.apiServiceLazy.bindAccount(credential) }, {
            if (it.code == 200) {
                // The bound info is saved before finishLiveData fires, so it is already stored by
                // the time observers close the screen.
                UserManager.saveBindUserInfo(it.bind_user_info)
                finishLiveData.value = true
            } else showMessage(it.error.toString())
        }, {
            showMessage("关联失败")
        })
    }
}
