/*
 * Answer of the WeChat pay request; result holds the signed fields that the WeChat pay call takes.
 */
package com.cymezo.quannengphoto.model.bean.apiV2

class WechatPayBean : BaseBean() {
    var result: Result? = null

    class Result {
        var prepayid: String? = null
        var noncestr: String? = null
        var partnerid: String? = null
        var timestamp: String? = null
        var sign: String? = null
    }
}
