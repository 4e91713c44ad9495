package com.cymezo.quannengphoto.model.bean.apiV2

/**
 * Where to upload the original picture, and the key it is known by afterwards.
 */
class UpOriginalBean : BaseBean() {
    var upload_url: String = ""
    var image_key: String = ""
}
