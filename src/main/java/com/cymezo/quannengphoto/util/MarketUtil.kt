package com.cymezo.quannengphoto.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object MarketUtil {

    interface MarketListener {
        fun onMarketNotFound()
        fun onMarketOpened()
        fun onMarketFailed()
    }

    /**
     * Opens this app's page in the store.
     */
    fun goToMarket(context: Context, listener: MarketListener) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        // When no activity resolves the intent, nothing is started and only onMarketNotFound
        // fires.
        if (intent.resolveActivity(context.packageManager) == null) {
            listener.onMarketNotFound()
            return
        }
        try {
            context.startActivity(intent)
            listener.onMarketOpened()
        } catch (e: Exception) {
            listener.onMarketFailed()
        }
    }
}
