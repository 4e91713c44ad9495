package com.cymezo.quannengphoto.model.bean.apiV2

import java.io.Serializable

/**
 * The finished photos: per background colour a photo and a print sheet.
 */
class ManufactureDoneBean : BaseBean() {
    var result: Result? = null

    class Result : Serializable {
        var url: List<String>? = null
        var url_print: List<String>? = null
    }
}
