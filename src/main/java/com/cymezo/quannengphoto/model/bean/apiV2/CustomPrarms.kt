package com.cymezo.quannengphoto.model.bean.apiV2

import java.io.Serializable

/**
 * A size of the user's own: dpi, file size bounds and pixel size.
 */
class CustomPrarms : Serializable {
    var dpi: Int = 0
    var file_size: List<Int?>? = null
    var custom_size: List<Int?>? = null
}
