package com.cymezo.quannengphoto.model.bean.apiV2

/**
 * credential is set when the identity is already tied to another account; binding it moves the
 * identity to this one.
 */
class LoginCheckBean : BaseBean() {
    var credential: String? = null
    var bind_user_info: LoginInfoBean.LoginInfo? = null
}
