package com.cymezo.quannengphoto.model.bean.apiV2

import java.io.Serializable

/**
 * Every answer of the backend: code 200 is success, any other code comes with error.
 */
open class BaseBean : Serializable {
    var code: Int = 0
    var error: String? = null
}

/**
 * An answer that carries one value in result.
 */
class ResultBean<T> : BaseBean() {
    var result: T? = null
}
