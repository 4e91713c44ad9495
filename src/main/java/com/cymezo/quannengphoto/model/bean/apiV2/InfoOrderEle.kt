/*
 * Data of one electronic photo order as the backend sends it: its spec, sizes, result image URLs,
 * chosen background, price breakdown and state. The class and every nested class are Serializable,
 * so a whole order can be put into a Bundle or intent.
 */
package com.cymezo.quannengphoto.model.bean.apiV2

import java.io.Serializable

/**
 * An electronic photo order. Prices in cents, create_time in seconds.
 */
class InfoOrderEle : Serializable {
    var order_id: String = ""
    var spec_id: Int = 0
    var spec_name: String? = null
    var order_state: Boolean = false
    /**
     * Keeps its empty-list default when the answer leaves the field out, because the class has a
     * no-argument constructor.
     */
    var url: List<String> = emptyList()
    var url_print: List<String>? = null
    var spec_add_params: SpecAddParams? = null
    var px_size: List<Int>? = null
    var mm_size: List<Int>? = null

    /**
     * The chosen background's index, -1 when the order has all backgrounds.
     */
    var back_number: Int = 0
    var composition: Composition? = null
    var fee: Int = 0
    var create_time: Long = 0
    var extraction_code: String? = null

    class SpecAddParams : Serializable {
        var background_color: List<SpecColorBean>? = null
        var exp: String? = null
    }

    class Composition : Serializable {
        var basic_price: Int = 0
        var additional_composition: List<Additional> = emptyList()
    }

    class Additional : Serializable {
        var price: Int = 0
    }
}
