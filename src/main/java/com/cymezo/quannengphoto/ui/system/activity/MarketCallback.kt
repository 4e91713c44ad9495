/*
 * Handles the outcomes of MarketUtil's market launch: a missing market shows a short toast, while
 * opened and failed outcomes do nothing.
 */
package com.cymezo.quannengphoto.ui.system.activity

import com.cymezo.quannengphoto.util.MarketUtil
import com.blankj.utilcode.util.ToastUtils

class MarketCallback : MarketUtil.MarketListener {
    override fun onMarketNotFound() {
        ToastUtils.showShort("未找到应用市场")
    }

    override fun onMarketOpened() {
    }

    override fun onMarketFailed() {
    }
}
