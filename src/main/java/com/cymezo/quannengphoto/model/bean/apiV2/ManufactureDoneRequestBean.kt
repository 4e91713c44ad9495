/*
 * Request fields for the finished photo: picture keys, spec id and custom size.
 */
package com.cymezo.quannengphoto.model.bean.apiV2

class ManufactureDoneRequestBean {
    var original_key: String? = null
    var img_key: String? = null
    var spec_id: Int? = null
    var custom_params: CustomPrarms? = null
}
