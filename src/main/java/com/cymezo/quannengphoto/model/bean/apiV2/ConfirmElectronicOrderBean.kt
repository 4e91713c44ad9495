/*
 * Answer to creating an electronic order: the order's id and the fee to pay.
 */
package com.cymezo.quannengphoto.model.bean.apiV2

class ConfirmElectronicOrderBean : BaseBean() {
    var pay_fee: Int = 0
    var order_id: String = ""
}
