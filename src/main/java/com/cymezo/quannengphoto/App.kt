/*
 * Application that keeps itself in a static field for getInstance and sets up the utility library
 * when created.
 */
package com.cymezo.quannengphoto

import android.app.Application
import com.blankj.utilcode.util.Utils

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance
    }
}
