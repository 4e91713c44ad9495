package app.shared.base.store

import android.content.Context.MODE_PRIVATE
import com.cymezo.quannengphoto.App
import com.cymezo.quannengphoto.model.bean.apiV2.AppSwitchBean
import com.cymezo.quannengphoto.model.bean.apiV2.LoginInfoBean
import com.google.gson.Gson

/**
 * What the app knows of the backend's settings, fetched at start.
 */
object UserManager {

    private var appSwitchBean: AppSwitchBean? = null

    fun getAppSwitchBean(): AppSwitchBean? = appSwitchBean

    fun saveAppSwitchBean(bean: AppSwitchBean) {
        appSwitchBean = bean
    }

    private val preferences get() = App.getInstance().getSharedPreferences("user", MODE_PRIVATE)

    /** The account this device is signed in to, as the last sign-in answered it. */
    fun getBindUserInfo(): LoginInfoBean.LoginInfo? =
        Gson().fromJson(preferences.getString(KEY_BIND_USER_INFO, null), LoginInfoBean.LoginInfo::class.java)

    fun saveBindUserInfo(info: LoginInfoBean.LoginInfo?) {
        preferences.edit().putString(KEY_BIND_USER_INFO, Gson().toJson(info)).apply()
    }

    private const val KEY_BIND_USER_INFO = "bind_user_info"
}
