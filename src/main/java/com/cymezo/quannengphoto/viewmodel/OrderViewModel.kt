/*
 * Data for the order screens: the electronic order list, one order's details together with the app
 * switch, and deletion. Each request shows its own failure message and posts only on code 200.
 */
package com.cymezo.quannengphoto.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.shared.base.store.UserManager
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.baselib.ext.requestWithDialog
import com.cymezo.quannengphoto.model.bean.apiV2.AppSwitchBean
import com.cymezo.quannengphoto.model.bean.apiV2.InfoOrderEle
import com.cymezo.quannengphoto.network.HttpRequestManger

class OrderViewModel : BaseViewModel() {

    var orderId = MutableLiveData<String>()

    var orderInfo = MutableLiveData<InfoOrderEle>()

    /**
     * Set once the order is deleted.
     */
    var finished = MutableLiveData<Boolean>()

    var appSwitch = MutableLiveData<AppSwitchBean>()

    private val eleOrderList = MutableLiveData<List<InfoOrderEle>>()

    fun getEleOrderList(): LiveData<List<InfoOrderEle>> = eleOrderList

    fun requestEleOrderList() {
        request({ HttpRequestManger.apiServiceLazy.getEleOrderList() }, {
            // A null result is posted as an empty list.
            if (it.code == 200) eleOrderList.value = it.result.orEmpty() else showMessage(it.error.toString())
        }, {
            showMessage("获取订单列表失败")
        })
    }

    /**
     * The order, with the app switch its prices are read against (fetched first when the app
     * has none yet).
     */
    fun queryOrderInfo(orderId: String) {
        requestWithDialog({
            // A stored switch avoids the network call. Otherwise the switch is fetched, saved only
            // on 200, but still posted either way.
            val switch = UserManager.getAppSwitchBean() ?: HttpRequestManger.apiServiceLazy.getAppSwitch()
                .also { if (it.code == 200) UserManager.saveAppSwitchBean(it) }
            // Both calls run in the same block, so the order is fetched only after the switch, and
            // a failure of either one leads to the single error message.
            switch to HttpRequestManger.apiServiceLazy.getOrderInfo(orderId)
        }, { (switch, info) ->
            appSwitch.value = switch
            // The switch is posted even when the order reply is not 200.
            if (info.code == 200) orderInfo.value = info.result else showMessage(info.error.toString())
        }, {
            showMessage("获取订单信息失败")
        })
    }

    fun deleteOrder(orderId: String) {
        requestWithDialog({ HttpRequestManger.apiServiceLazy.deleteOrder(orderId) }, {
            if (it.code == 200) finished.value = true else showMessage(it.error.toString())
        }, {
            showMessage("删除订单失败")
        })
    }
}
