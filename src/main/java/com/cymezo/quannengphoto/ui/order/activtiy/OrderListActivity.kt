package com.cymezo.quannengphoto.ui.order.activtiy

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.photo.adapter.order.OrderInfoAdapter
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.base.BaseActivity
import com.cymezo.quannengphoto.viewmodel.OrderViewModel

/**
 * 电子照订单: the user's electronic orders; a tap opens the order's detail.
 */
class OrderListActivity : BaseActivity<OrderViewModel>() {

    private val orderAdapter = OrderInfoAdapter()

    override fun layoutId(): Int = R.layout.activity_order_list

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.orderRecyclerView).adapter = orderAdapter
        orderAdapter.addChildClickViewIds(R.id.saveEleBtn, R.id.cancelOrderBtn, R.id.goPayBtn)
        orderAdapter.setOnItemClickListener { _, _, position -> openOrder(position) }
        // The item's buttons are done on the detail screen.
        orderAdapter.setOnItemChildClickListener { _, _, position -> openOrder(position) }
    }

    private fun openOrder(position: Int) =
        OrderDetailActivity.start(this, orderAdapter.getItem(position).order_id, OrderDetailActivity.TYPE_OTHER)

    override fun createObserver() {
        mViewModel.getEleOrderList().observe(this) {
            orderAdapter.setList(it)
            findViewById<View>(R.id.emptyTv).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun initData() {
    }

    /**
     * Loaded on each return, so a paid or deleted order shows as it now is.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.requestEleOrderList()
    }
}
