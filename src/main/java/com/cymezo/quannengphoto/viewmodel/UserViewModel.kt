/*
 * Fetches the signed-in user's details and publishes them to observers; a failed request or a
 * non-200 code becomes a message instead of an update.
 */
package com.cymezo.quannengphoto.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.quannengphoto.model.bean.apiV2.LoginInfoBean
import com.cymezo.quannengphoto.network.HttpRequestManger

class UserViewModel : BaseViewModel() {

    private val loginInfo = MutableLiveData<LoginInfoBean.LoginInfo>()

    /**
     * Observers get a read-only view; only requestLoginInfo writes it.
     */
    fun getLoginInfo(): LiveData<LoginInfoBean.LoginInfo> = loginInfo

    fun requestLoginInfo() {
        request({ HttpRequestManger.apiServiceLazy.getLoginInfo() }, {
            // Any other code leaves the last value in place.
            if (it.code == 200) loginInfo.value = it.result else showMessage(it.error.toString())
        }, {
            showMessage("获取用户信息失败")
        })
    }
}
