package com.cymezo.quannengphoto.model.bean.apiV2

/**
 * result is the signed order string Alipay's SDK takes.
 */
class AliPayBean : BaseBean() {
    var result: String = ""
}
