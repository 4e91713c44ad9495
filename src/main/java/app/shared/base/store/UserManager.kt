package app.shared.base.store

import com.cymezo.quannengphoto.model.bean.apiV2.AppSwitchBean

/**
 * What the app knows of the backend's settings, fetched at start.
 */
object UserManager {

    private var appSwitchBean: AppSwitchBean? = null

    fun getAppSwitchBean(): AppSwitchBean? = appSwitchBean

    fun saveAppSwitchBean(bean: AppSwitchBean) {
        appSwitchBean = bean
    }
}
