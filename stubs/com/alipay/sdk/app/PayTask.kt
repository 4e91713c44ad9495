/*
 * Stand-in for Alipay's SDK (com.alipay.sdk.app.PayTask), a billing service that can't be had here.
 * It answers unpaid unless a test sets paid; paid, it answers "9000" and, like Alipay's asynchronous
 * notification, posts to the order string's notify_url.
 */
package com.alipay.sdk.app

import android.app.Activity
import java.net.HttpURLConnection
import java.net.URL

class PayTask(private val activity: Activity) {

    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> {
        if (!paid) return mapOf("resultStatus" to "6001", "memo" to "用户中途取消")
        val notifyUrl = orderInfo.split('&').first { it.startsWith("notify_url=") }.substringAfter('=')
        (URL(notifyUrl).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            responseCode
            disconnect()
        }
        return mapOf("resultStatus" to "9000", "memo" to "")
    }

    companion object {
        /** Set by a test's own call; the pay stays unpaid otherwise. */
        @JvmStatic
        var paid = false
    }
}
