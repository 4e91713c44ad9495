package com.cymezo.quannengphoto.ui.system.activity

import android.os.Bundle
import app.dialog.PrivacyDialog
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.base.BaseActivity

/**
 * 首页
 */
class MainActivity : BaseActivity<BaseViewModel>() {

    override fun layoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        if (!getPreferences(MODE_PRIVATE).getBoolean(KEY_PRIVACY_AGREED, false)) showPrivacyDialog()
    }

    private fun showPrivacyDialog() {
        val dialog = PrivacyDialog.newInstance()
        dialog.setListener(object : PrivacyDialog.AgreementListener {
            override fun onAgree() {
                getPreferences(MODE_PRIVATE).edit().putBoolean(KEY_PRIVACY_AGREED, true).apply()
                dialog.dismiss()
            }

            override fun onDisagree() {
                dialog.dismiss()
                finish()
            }
        })
        dialog.show(supportFragmentManager, "privacyDialog")
    }

    override fun createObserver() {
    }

    override fun initData() {
    }

    companion object {
        const val KEY_PRIVACY_AGREED = "privacy_agreed"
    }
}
