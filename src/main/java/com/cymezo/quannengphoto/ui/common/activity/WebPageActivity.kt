/*
 * Full-screen web view for one address, passed as the extra url; start builds the intent and
 * chooses the task flag.
 */
package com.cymezo.quannengphoto.ui.common.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.cymezo.quannengphoto.R

/**
 * Shows a web page.
 */
class WebPageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_page)
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.webViewClient = WebViewClient()
        // A missing extra loads an empty address instead of throwing.
        webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }

    companion object {
        /**
         * From a context that is no activity the page opens in a new task.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, WebPageActivity::class.java).putExtra("url", url)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
