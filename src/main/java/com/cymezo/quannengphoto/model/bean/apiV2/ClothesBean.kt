/*
 * Answer of the clothes list: named groups, each listing clothing items as a key and an image URL.
 */
package com.cymezo.quannengphoto.model.bean.apiV2

import java.io.Serializable

class ClothesBean : BaseBean() {
    var data: List<ClothesData>? = null

    class ClothesData : Serializable {
        var group_name: String? = null
        var value: List<ValueData>? = null
    }

    class ValueData : Serializable {
        var clothes_key: String? = null
        var url: String? = null
    }
}
