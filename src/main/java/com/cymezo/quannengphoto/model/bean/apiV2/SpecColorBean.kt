package com.cymezo.quannengphoto.model.bean.apiV2

import java.io.Serializable

/**
 * A background colour: a fill from start_color to enc_color (RGB), plain when they are equal.
 */
class SpecColorBean : Serializable {
    var start_color: Int = 0
    var enc_color: Int = 0
    var color_name: String? = null
}
