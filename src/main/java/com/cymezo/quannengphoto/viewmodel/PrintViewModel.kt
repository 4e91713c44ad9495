/*
 * Opens the backend's print-order page in the in-app web activity, started from the application
 * instance.
 */
package com.cymezo.quannengphoto.viewmodel

import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.quannengphoto.App
import com.cymezo.quannengphoto.network.HttpRequestManger
import com.cymezo.quannengphoto.ui.common.activity.WebPageActivity

class PrintViewModel : BaseViewModel() {

    /**
     * The print orders are a page the backend serves.
     */
    fun openPrintOrder() {
        // The path is appended directly, so baseUrl must end with a slash.
        WebPageActivity.start(App.getInstance(), HttpRequestManger.baseUrl + "print/orders")
    }
}
