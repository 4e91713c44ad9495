package com.cymezo.quannengphoto.model.bean.apiV2

import com.braviro.FairLevel

/**
 * Prices in cents and the beauty settings, from the backend.
 */
class AppSwitchBean : BaseBean() {
    var ele_price: Int = 0
    var change_clothe_price: Int = 0
    var multiple_background_price: Int = 0
    var change_clothe_multi_background_price: Int = 0
    var half_body_price: Int = 0
    var half_body_multi_background_price: Int = 0
    var server_beauty_version: String? = null
    var default_beauty_level: FairLevel? = null
}
