/*
 * Login screen with three entry options: QQ, WeChat and guest. QQ and WeChat hand off to the view
 * model, and WeChat's result comes back through a local broadcast receiver that is registered in
 * initView and unregistered in onDestroy. The view model's checkVo result either stores the bound
 * user info and closes the screen, or asks whether to link accounts. finishLiveData is the single
 * close signal.
 */
package com.cymezo.quannengphoto.ui.system.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import app.shared.base.store.UserManager
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.base.BaseActivity
import com.cymezo.quannengphoto.model.bean.apiV2.LoginCheckBean
import com.cymezo.quannengphoto.viewmodel.LoginViewModel
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity<LoginViewModel>() {

    // Nullable so onDestroy unregisters only a receiver that was actually registered, then drops
    // the reference.
    private var wechatLoginReceiver: WechatLoginReceiver? = null

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {

        wechatLoginReceiver = WechatLoginReceiver()
        // The "actionLogin" action must match the one the WeChat result sender uses, or onReceive
        // never fires.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatLoginReceiver!!, IntentFilter("actionLogin"))

        qqLoginLayout.setOnClickListener {
            mViewModel.qqLogin(this)
        }
        wechatLoginLayout.setOnClickListener {
            mViewModel.wechatLogin(this)
        }
        // Guest entry just closes the screen without any login call.
        touristLoginLayout.setOnClickListener { finish() }
    }

    override fun createObserver() {
        mViewModel.checkVo.observe(this, Observer<LoginCheckBean> {
            // Without a credential there is nothing to link: keep the bound user and close
            if (it.credential.isNullOrEmpty()) {
                UserManager.saveBindUserInfo(it.bind_user_info)
                mViewModel.finishLiveData.value = true
            } else {
                // Ask whether to link the existing account with the new guest account
                val dialog = ConfirmDialog.newInstance(
                    "关联提示",
                    "检测到已有关联账号，是否选择与新游客账号关联，关联后原有数据将被清空",
                    "关联新账号",
                    "登录老帐号"
                )
                dialog.setListener(object : ConfirmDialog.ConfirmDialogListener {
                    override fun onConfirm() {
                        // The else branch guarantees credential is non-empty here.
                        mViewModel.bindAccount(it.credential!!)
                    }

                    override fun onCancel() {
                        // Declining keeps the old account, following the same path as the
                        // no-credential case.
                        UserManager.saveBindUserInfo(it.bind_user_info)
                        mViewModel.finishLiveData.value = true
                    }

                })
                dialog.show(supportFragmentManager, "dialog")
            }
        })
        // Any emitted value closes the screen; the Boolean itself is ignored.
        mViewModel.finishLiveData.observe(this, Observer<Boolean> { finish() })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to UMShareAPI so social logins started from this screen can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        if (wechatLoginReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatLoginReceiver!!)
            wechatLoginReceiver = null
        }
        super.onDestroy()
    }

    // Receives the WeChat login result broadcast and forwards it to the view model
    private inner class WechatLoginReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing errCode reads as 0, and a missing code is passed on as null.
            val errCode = intent.getIntExtra("errCode", 0)
            val code = intent.getStringExtra("code")
            mViewModel.wechatLoginResult(errCode, code)
        }
    }
}
