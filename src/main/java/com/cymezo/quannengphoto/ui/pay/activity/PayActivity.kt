/*
 * Payment screen for one order. start passes the fee in cents and the order id as extras, and
 * initParam copies them into the view model before initView draws the price. The radio group
 * records whether Alipay is chosen, and payment runs in the view model with this activity. Its
 * outcome arrives on isPaySuccess, which either opens the order's detail as TYPE_PAY or shows a
 * toast.
 */
package com.cymezo.quannengphoto.ui.pay.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.base.BaseActivity
import com.cymezo.quannengphoto.ui.order.activtiy.OrderDetailActivity
import com.cymezo.quannengphoto.viewmodel.PayViewModel

/**
 * 支付: the order's price, Alipay or WeChat, and the pay button; once paid the order's detail opens.
 */
class PayActivity : BaseActivity<PayViewModel>() {

    override fun layoutId(): Int = R.layout.activity_pay

    override fun initParam() {
        mViewModel.mOrderId.value = intent.getStringExtra("orderId")
        mViewModel.mPrice.value = intent.getIntExtra("fee", 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Cents to yuan: 1990 shows as ¥19.90, and a missing extra gives ¥0.00.
        findViewById<TextView>(R.id.payPriceTv).text = String.format("¥%.2f", mViewModel.mPrice.value!! / 100.0F)
        findViewById<RadioGroup>(R.id.payTypeGroup).setOnCheckedChangeListener { _, checkedId ->
            mViewModel.mIsSelectedAli.value = checkedId == R.id.aliPayRb
        }
        findViewById<Button>(R.id.payBtn).setOnClickListener { mViewModel.payment(this) }
    }

    override fun createObserver() {
        mViewModel.isPaySuccess.observe(this) {
            // Relies on the orderId extra, which start always puts.
            if (it) OrderDetailActivity.start(this, mViewModel.mOrderId.value!!, OrderDetailActivity.TYPE_PAY)
            else ToastUtils.showShort("支付未完成")
        }
    }

    override fun initData() {
    }

    companion object {
        fun start(context: Context, fee: Int, orderId: String) {
            context.startActivity(Intent(context, PayActivity::class.java).putExtra("fee", fee).putExtra("orderId", orderId))
        }
    }
}
