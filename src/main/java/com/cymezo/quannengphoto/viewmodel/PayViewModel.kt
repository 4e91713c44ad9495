/*
 * Takes an order id, checks its paid state on the server, then runs an Alipay or WeChat payment
 * and reports the outcome through LiveData. payment is the entry point: it reads the order state
 * and, if the order is unpaid, calls aliPay or wechatPay according to mIsSelectedAli. Alipay runs
 * in this class and finishes in confirmOrder. The WeChat path only sends the request and does not
 * set isPaySuccess. mOrderId must be set before any call, because every request builds its path
 * from mOrderId.value.
 */
package com.cymezo.quannengphoto.viewmodel

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alipay.sdk.app.PayTask
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.baselib.ext.requestWithDialog
import com.cymezo.quannengphoto.App
import com.cymezo.quannengphoto.model.bean.apiV2.AliPayBean
import com.cymezo.quannengphoto.model.bean.apiV2.OrderStateEleBean
import com.cymezo.quannengphoto.model.bean.apiV2.WechatPayBean
import com.cymezo.quannengphoto.network.HttpRequestManger
import app.share.AppInstallChecker
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PayViewModel : BaseViewModel() {

    var mOrderId = MutableLiveData<String>()

    var mPrice = MutableLiveData<Int>()

    var orderStateEleBean = MutableLiveData<OrderStateEleBean>()

    /**
     * Set to true on a confirmed or already-paid order, and to false only when the Alipay call
     * returns a non-success status.
     */
    var isPaySuccess = MutableLiveData<Boolean>()

    /**
     * Starts as true, so the Alipay path is the default. payment unwraps it with !!, so it must
     * never be set to null.
     */
    var mIsSelectedAli = MutableLiveData(true)

    var mAliPayBean = MutableLiveData<AliPayBean>()

    private fun wechatPay() {
        request({
            HttpRequestManger.apiServiceLazy.getWechatPay(mOrderId.value.toString())
        }, {
            if (it.code == 200) {
                val result = it.result
                // A 200 code alone is not enough. A missing result or an empty prepayid also falls
                // through to the error message.
                if (result != null && !TextUtils.isEmpty(result.prepayid)) {
                    askForWeChatRequest(result)
                } else {
                    showMessage("微信支付异常~")
                }
            } else {
                showMessage(it.error.toString())
            }
        }, {
            showMessage("微信支付异常~")
        })
    }

    private fun aliPay(activity: Activity) {
        request({
            HttpRequestManger.apiServiceLazy.getAlipay(mOrderId.value.toString())
        }, {
            if (it.code == 200) {
                askAliPayRequest(activity, it.result)
            } else {
                showMessage(it.error.toString())
            }
        }, {
            showMessage("支付宝支付异常~")
        })
    }

    private fun askAliPayRequest(activity: Activity, orderStr: String) {
        viewModelScope.launch {
            // payV2 blocks while the Alipay UI is shown, so it runs on the IO dispatcher. The
            // result is then handled back on the main dispatcher, where LiveData can be set
            // directly.
            val result = withContext(Dispatchers.IO) {
                val payTask = PayTask(activity)
                payTask.payV2(orderStr, true)
            }
            // "9000" is Alipay's status for a successful payment
            val isPaid = "9000" == result?.get("resultStatus")
            if (isPaid) {
                confirmOrder()
            } else {
                isPaySuccess.value = false
                dismissLoading()
            }
        }
    }

    private fun askForWeChatRequest(result: WechatPayBean.Result) {
        // Stops with a message when the checker reports the app as absent, before any SDK object
        // is created.
        if (!AppInstallChecker.isInstalled(App.getInstance(), 1)) {
            showMessage("未安装微信")
            return
        }
        val iwxapi = WXAPIFactory.createWXAPI(App.getInstance(), "WECHAT_APP_ID_PLACEHOLDER")
        iwxapi.registerApp("WECHAT_APP_ID_PLACEHOLDER")
        val req = PayReq()
        req.appId = "WECHAT_APP_ID_PLACEHOLDER"
        req.nonceStr = result.noncestr
        req.packageValue = "Sign=WXPay"
        req.partnerId = result.partnerid
        req.prepayId = result.prepayid
        req.timeStamp = result.timestamp
        req.sign = result.sign
        //发送请求
        iwxapi.sendReq(req)
        // Loading is dismissed as soon as the request is sent. The payment outcome is not received
        // here.
        dismissLoading()
    }

    /**
     * Timestamp of the last payment launch, used to ignore repeated taps. It starts at 0, so the
     * first call always passes the time check.
     */
    private var currentLongTime = 0L
    fun payment(activity: Activity) {
        requestWithDialog({
            HttpRequestManger.apiServiceLazy.getOrderState(mOrderId.value.toString())
        }, {
            if (it.code == 200) {
                // Worked example: a launch at t=10000 and a second tap at t=11500 give a
                // difference of 1500, which is not above 2000. That tap falls into the else branch
                // and does nothing while the order is still unpaid.
                if (System.currentTimeMillis() - currentLongTime > 2000 && !it.pay_state) {
                    currentLongTime = System.currentTimeMillis()
                    if (mIsSelectedAli.value!!) aliPay(activity) else wechatPay()
                } else {
                    // Inside the throttle window, only an already-paid order sets isPaySuccess. A
                    // second tap on an unpaid order does nothing.
                    if (it.pay_state)
                        isPaySuccess.value = true
                }
            } else {
                showMessage(it.error.toString())
            }
        }, {
            showMessage("获取订单状态异常！~ 请稍后重试~")
        }, isVisibility = true, isShowMsg = "请稍候...")
    }

    /**
     * Runs after Alipay reports success. Any 200 reply sets isPaySuccess to true, without reading
     * pay_state.
     */
    fun confirmOrder() {
        request({
            HttpRequestManger.apiServiceLazy.getOrderState(mOrderId.value.toString())
        }, {
            if (it.code == 200) {
                isPaySuccess.value = true
            } else {
                dismissLoading()
                showMessage(it.error.toString())
            }
        }, {
            showMessage("获取订单状态异常！~ 请稍后重试~")
        })

    }
}
