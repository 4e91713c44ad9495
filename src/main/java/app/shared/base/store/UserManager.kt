package app.shared.base.store

import com.cymezo.quannengphoto.model.bean.apiV2.AppSwitchBean
import com.cymezo.quannengphoto.model.bean.apiV2.LoginInfoBean

/**
 * What the app knows of the backend's settings, fetched at start.
 */
object UserManager {

    private var appSwitchBean: AppSwitchBean? = null

    fun getAppSwitchBean(): AppSwitchBean? = appSwitchBean

    fun saveAppSwitchBean(bean: AppSwitchBean) {
        appSwitchBean = bean
    }

    /** The account this device is signed in to, as the last sign-in answered it. */
    private var bindUserInfo: LoginInfoBean.LoginInfo? = null

    fun saveBindUserInfo(info: LoginInfoBean.LoginInfo?) {
        bindUserInfo = info
    }
}
