/*
 * Lists the user's electronic orders. onResume asks the view model to load them, and the observer
 * puts the answer into the adapter and toggles the empty hint; each finished signal loads them
 * again. A tap on an item opens its detail with TYPE_OTHER, while the pay, cancel and save buttons
 * act on the tapped order right here. initData is empty because onResume, which also runs on first
 * show, does the loading.
 */
package com.cymezo.quannengphoto.ui.order.activtiy

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.photo.adapter.order.OrderInfoAdapter
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.base.BaseActivity
import com.cymezo.quannengphoto.ui.order.dialog.SaveDialog
import com.cymezo.quannengphoto.ui.pay.activity.PayActivity
import com.cymezo.quannengphoto.viewmodel.OrderViewModel

/**
 * 电子照订单: the user's electronic orders; a tap opens the order's detail, a button does its job here.
 */
class OrderListActivity : BaseActivity<OrderViewModel>() {

    private val orderAdapter = OrderInfoAdapter()

    override fun layoutId(): Int = R.layout.activity_order_list

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.orderRecyclerView).adapter = orderAdapter
        // Only clicks on these three child ids reach the child click listener below.
        orderAdapter.addChildClickViewIds(R.id.saveEleBtn, R.id.cancelOrderBtn, R.id.goPayBtn)
        orderAdapter.setOnItemClickListener { _, _, position -> openOrder(position) }
        // The item's buttons do what the detail screen's buttons do.
        orderAdapter.setOnItemChildClickListener { _, view, position ->
            val order = orderAdapter.getItem(position)
            when (view.id) {
                // Hands over the fee in cents together with the id, as PayActivity.start expects.
                R.id.goPayBtn -> PayActivity.start(this, order.fee, order.order_id)
                // The delete call is passed as a lambda and is not run here.
                R.id.cancelOrderBtn -> OrderDetailActivity.confirmDelete(supportFragmentManager) { mViewModel.deleteOrder(order.order_id) }
                R.id.saveEleBtn -> SaveDialog.newInstance(order).show(supportFragmentManager, "saveDialog")
            }
        }
    }

    private fun openOrder(position: Int) =
        OrderDetailActivity.start(this, orderAdapter.getItem(position).order_id, OrderDetailActivity.TYPE_OTHER)

    override fun createObserver() {
        mViewModel.getEleOrderList().observe(this) {
            orderAdapter.setList(it)
            // An empty answer still clears the adapter, and it shows the hint.
            findViewById<View>(R.id.emptyTv).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
        // Any value on finished reloads the list, whatever that value is.
        mViewModel.finished.observe(this) { mViewModel.requestEleOrderList() }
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
