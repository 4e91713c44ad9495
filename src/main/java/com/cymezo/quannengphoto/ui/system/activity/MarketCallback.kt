package com.cymezo.quannengphoto.ui.system.activity

import com.cymezo.quannengphoto.util.MarketUtil
import e.b.a.d.e1

/**
 * Only the case of no market found gives the user a message.
 */
class MarketCallback : MarketUtil.MarketListener {
    override fun onMarketNotFound() {
        e1.I("未找到应用市场")
    }

    override fun onMarketOpened() {
    }

    override fun onMarketFailed() {
    }
}
