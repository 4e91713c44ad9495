/*
 * Answer of the user info request; result holds the account's id, nickname and head image URL, or
 * null.
 */
package com.cymezo.quannengphoto.model.bean.apiV2

import java.io.Serializable

class LoginInfoBean : BaseBean() {
    var result: LoginInfo? = null

    class LoginInfo : Serializable {
        var user_id: String? = null
        var nickname: String? = null
        var head_url: String? = null
    }
}
