package com.cymezo.quannengphoto.model.bean.apiV2

import java.io.Serializable

/**
 * A photo making task: task_id when it is asked for, result once it is done (code 482 before).
 */
class ManufactureBean : BaseBean() {
    var task_id: String = ""
    var result: List<Result>? = null

    /**
     * Base64 of the data the local smoothing needs for this photo.
     */
    var beauty_intermediate_result: String? = null

    class Result : Serializable {
        var image_url: String? = null
        var key: String? = null
    }
}
