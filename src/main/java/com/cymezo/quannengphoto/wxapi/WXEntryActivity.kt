/*
 * Receives WeChat callbacks: onCreate hands the launching intent to the WeChat API, which reports
 * back through onReq and onResp, and the activity then finishes at once without showing anything.
 */
package com.cymezo.quannengphoto.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat's entry: a sign-in answer goes on as the local broadcast "actionLogin" (errCode, code).
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, APP_ID, false).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Only sign-in answers are forwarded; every other response type is dropped, and receivers
        // must register for the same action and extra names.
        if (resp is SendAuth.Resp) {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent("actionLogin").putExtra("errCode", resp.errCode).putExtra("code", resp.code))
        }
    }

    companion object {
        const val APP_ID = "WECHAT_APP_ID_PLACEHOLDER"
    }
}
