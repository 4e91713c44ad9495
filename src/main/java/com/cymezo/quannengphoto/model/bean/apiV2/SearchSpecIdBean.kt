package com.cymezo.quannengphoto.model.bean.apiV2

import java.io.Serializable

class SearchSpecIdBean : BaseBean() {
    var result: Result? = null

    /**
     * Where the head goes in the photo, for the camera's guide lines.
     */
    var crop_information: CropInformation? = null

    class Result : Serializable {
        var photo_params: PhotoParams? = null

        /**
         * The spec's other requirements, one line each.
         */
        var face_params: List<String>? = null
    }

    class PhotoParams : Serializable {
        var spec_id: Int? = null
        var spec_name: String? = null
        var px_size: List<Int>? = null
        var mm_size: List<Int>? = null
        var ppi: Int? = null

        /**
         * Lower and upper bound of the file size in bytes, 0 for none.
         */
        var file_size: List<Int>? = null
        var is_print: Boolean? = null
        var background_color: List<SpecColorBean>? = null
    }

    /**
     * The top of the head and the chin as fractions of the photo's height, the head's width as a
     * fraction of its width.
     */
    class CropInformation : Serializable {
        var head_top: Float = 0f
        var chin: Float = 0f
        var head_width: Float = 0f
    }
}
