/*
 * Builds the "me" profile screen by observing login info and the electronic-photo order list from
 * the view models, then filling in the name, avatar and order count. initData asks for both, and
 * onResume calls it again, so the values are fetched anew each time the screen comes back to the
 * front. Each row's click opens another activity, the share dialog, the web guide, the print-order
 * flow or an app market through MarketCallback. Activity results are passed on to UMShareAPI so
 * the share library receives its callbacks.
 */
package com.cymezo.quannengphoto.ui.system.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.base.BaseActivity
import com.cymezo.quannengphoto.model.bean.apiV2.InfoOrderEle
import com.cymezo.quannengphoto.model.bean.apiV2.LoginInfoBean
import com.cymezo.quannengphoto.ui.common.activity.WebPageActivity
import com.cymezo.quannengphoto.ui.order.activtiy.OrderListActivity
import com.cymezo.quannengphoto.util.MarketUtil
import com.cymezo.quannengphoto.viewmodel.OrderViewModel
import com.cymezo.quannengphoto.viewmodel.PrintViewModel
import com.cymezo.quannengphoto.viewmodel.UserViewModel
import app.dialog.ShareDialog
import com.umeng.socialize.UMShareAPI

import com.blankj.utilcode.util.BarUtils
import kotlinx.android.synthetic.main.activity_me.*

/**
 * 描述  我的
 */

class MeActivity : BaseActivity<UserViewModel>(){

    // View models are created lazily and registered with the base activity
    private val mOrderViewModel: OrderViewModel by lazy {
        // The lazy block runs only on first access, so registerViewModel is called once per
        // activity instance.
        val viewModel: OrderViewModel by viewModels()
        registerViewModel(viewModel)
        viewModel
    }
    private val mPrintViewModel: PrintViewModel by lazy {
        // This is used only by the print row's click handler, so it is created and registered on
        // the first tap.
        val viewModel: PrintViewModel by viewModels()
        registerViewModel(viewModel)
        viewModel
    }

    override fun layoutId(): Int = R.layout.activity_me

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        mViewModel.getLoginInfo().observe(this, Observer<LoginInfoBean.LoginInfo> {
            userNameTv.text = it.nickname
            Glide.with(this).load(it.head_url).into(userHeadImg)
        })
        //获取电子照订单列表
        mOrderViewModel.getEleOrderList().observe(this, Observer<List<InfoOrderEle>> {
            // The count is the list size: three orders show 共3单, and an empty list shows 共0单.
            eleorderNumTv.text = "共${it.size}单"
        })
    }


    override fun initData() {
        mOrderViewModel.requestEleOrderList()
        mViewModel.requestLoginInfo()
    }


    override fun initView(savedInstanceState: Bundle?) {

        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))

        // The avatar and the settings row both open SettingActivity.
        userHeadImg.setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }

        eleOrderLayout.setOnClickListener {
            startActivity(Intent(this, OrderListActivity::class.java))
        }

        printOrderLayout.setOnClickListener {
            mPrintViewModel.openPrintOrder()
        }

        customerLayout.setOnClickListener {
            startActivity(Intent(this, CustomerActivity::class.java))
        }

        feedbackLayout.setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }

        shareLayout.setOnClickListener {
            ShareDialog.newAppInstance().show(supportFragmentManager, "shareDialog")
        }

        goScoreLayout.setOnClickListener {
            gotoUpdateOrScore()
        }

        guideLayout.setOnClickListener {
            WebPageActivity.start(this@MeActivity,
                "https://render.yunfengdie.cn/p/q/kd01637x")
        }

        settingLayout.setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }

        // The coupon text is fixed here and is not filled from any view model.
        couponsNumTv.text = "暂无优惠券可用"
    }

    // 跳转更新或评分
    private fun gotoUpdateOrScore() {

        MarketUtil.goToMarket(this, MarketCallback())
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on after super so the share library can finish flows it started from
        // this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }


    override fun onResume() {
        super.onResume()
        // Asks again on every resume, so the name, avatar and order count show changes made on
        // screens opened from here.
        initData()
    }


}
