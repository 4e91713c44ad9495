/*
 * Answer of an order's state request; pay_state tells whether it is paid.
 */
package com.cymezo.quannengphoto.model.bean.apiV2

class OrderStateEleBean : BaseBean() {
    var pay_state: Boolean = false
}
