/*
 * Shows one order's details and the actions allowed on it. The order id and type come from the
 * launching intent. The order id goes into the view model, which is asked to load the order, and
 * each loaded order is drawn into the views: paid or unpaid panels, preview images, background
 * colours, name, sizes, prices, id and creation time. Buttons copy the id, delete after
 * confirmation, open payment or open a save dialog, and the view model's finished signal closes
 * the screen. showOrderInfo uses the lateinit adapters that initView assigns, so it must not run
 * before initView.
 */
package com.cymezo.quannengphoto.ui.order.activtiy

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.base.BaseActivity
import com.cymezo.quannengphoto.model.bean.apiV2.InfoOrderEle
import com.cymezo.quannengphoto.model.bean.apiV2.SpecColorBean
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import app.photo.adapter.order.SpecColorDetailAdapter
import app.photo.adapter.order.OrderPhotoPreviewAdapter
import com.cymezo.quannengphoto.ui.order.dialog.SaveDialog
import com.cymezo.quannengphoto.ui.pay.activity.PayActivity
import com.cymezo.quannengphoto.ui.system.activity.MainActivity
import com.cymezo.quannengphoto.viewmodel.OrderViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.BarUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderDetailActivity : BaseActivity<OrderViewModel>() {

    companion object {

        /**
         * Passes the order id and type as the "orderId" and "type" extras, which initParam reads
         * back under the same keys. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity
         * start this screen.
         */
        fun start(context: Context, orderId: String, type: String) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("type", type)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        /** Asks before an order is deleted from the server; its confirm runs delete. */
        fun confirmDelete(manager: FragmentManager, delete: () -> Unit) {
            val dialog = ConfirmDialog.newInstance(
                "确认删除订单吗？",
                "删除订单后，订单将不在列表中展示，确定从服务器删除吗？",
                "确定", "取消"
            )
            dialog.setListener(object : ConfirmDialog.ConfirmDialogListener {
                override fun onConfirm() {
                    delete()
                }

                // Cancelling runs no code, so delete is never called.
                override fun onCancel() {
                }
            })
            dialog.show(manager, "deleteDialog")
        }

        /**
         * Values meant for the type extra given to start.
         */
        const val TYPE_PAY = "pay"
        const val TYPE_OTHER = "other"
    }

    /**
     * Null when the intent carries no "type" extra.
     */
    private var type: String? = null

    private lateinit var orderPreviewAdapter: OrderPhotoPreviewAdapter
    private lateinit var colorAdapter: SpecColorDetailAdapter

    /**
     * Pairs a preview url with the print url found at the same index. urlPrint stays null when the
     * order has no print list.
     */
    class PreviewEntity(
        var url: String? = null,
        var urlPrint: String? = null
    )


    override fun layoutId(): Int = R.layout.activity_order_detail_layout

    override fun initParam() {
        // initData reads orderId back to decide whether to query, so it has to be set here first.
        mViewModel.orderId.value = intent.getStringExtra("orderId")
        type = intent.getStringExtra("type")
    }

    override fun initView(savedInstanceState: Bundle?) {
        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.setStatusBarColor(
            this, ContextCompat.getColor(
                this, R.color.colorPrimary
            )
        )

        ActivityUtils.getActivityList().let {
            for (i in (it.size - 1) downTo 0) {
                // Every entry of getActivityList() whose class is not MainActivity, OrderDetailActivity or
                // OrderListActivity is passed to finishActivity, walking from the last index down to 0.
                if (it[i].javaClass != MainActivity::class.java && it[i].javaClass != OrderDetailActivity::class.java && it[i].javaClass != OrderListActivity::class.java) {
                    ActivityUtils.finishActivity(it[i])
                }
            }
        }

        // Both adapters are lateinit and are assigned only here.
        findViewById<RecyclerView>(R.id.imageRecyclerView).run {
            orderPreviewAdapter = OrderPhotoPreviewAdapter()
            adapter = orderPreviewAdapter
        }
        findViewById<RecyclerView>(R.id.colorRecyclerView).run {
            colorAdapter = SpecColorDetailAdapter()
            adapter = colorAdapter
        }

        findViewById<Button>(R.id.copyOrderIdBtn).setOnClickListener { copyOrderId() }
        // The cancel and delete buttons share the same confirmed delete path.
        findViewById<Button>(R.id.cancelOrderBtn).setOnClickListener { delete() }
        findViewById<Button>(R.id.goPayBtn).setOnClickListener { goPay() }
        findViewById<Button>(R.id.saveEleBtn).setOnClickListener { save() }
        findViewById<Button>(R.id.deleteOrderBtn).setOnClickListener { delete() }
    }

    override fun initData() {
        // The query is skipped entirely when no order id came with the intent.
        mViewModel.orderId.value?.let {
            mViewModel.queryOrderInfo(mViewModel.orderId.value.toString())
        }
    }

    override fun createObserver() {
        mViewModel.run {
            orderInfo.observe(this@OrderDetailActivity, Observer {
                // A null order value is ignored, so the views keep whatever they showed before.
                it?.let {
                    showOrderInfo(it)
                }
            })
            // Any emission of finished closes the screen, whatever value it carries.
            finished.observe(this@OrderDetailActivity, Observer {
                finish()
            })
        }
    }


    private fun copyOrderId() {
        val myClipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        // The clip is labelled 订单号 and holds the raw order id.
        val myClip = ClipData.newPlainText("订单号", mViewModel.orderId.value)
        myClipboard.setPrimaryClip(myClip)

        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // On API 26 and later a 500 ms one-shot VibrationEffect is used; older devices get the
        // plain vibrate call with the same duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(
            VibrationEffect.createOneShot(
                500,
                VibrationEffect.DEFAULT_AMPLITUDE
            )
        )
        else vibrator.vibrate(500)
        ToastUtils.showLong("您的订单编号:${mViewModel.orderId.value}")
    }

    private fun delete() = confirmDelete(supportFragmentManager) {
        // deleteOrder runs only if the user confirms the dialog.
        mViewModel.deleteOrder("${mViewModel.orderId.value}")
    }

    private fun goPay() {
        // Nothing happens until an order has loaded; fee and order_id are passed to PayActivity as
        // stored.
        val info = mViewModel.orderInfo.value ?: return
        PayActivity.start(this, info.fee, info.order_id)
    }

    private fun save() {
        // The loaded order is handed to SaveDialog, and the tap is ignored if nothing has loaded
        // yet.
        val info = mViewModel.orderInfo.value ?: return
        val dialog = SaveDialog.newInstance(info)
        dialog.show(supportFragmentManager, "saveDialog")
    }

    fun showOrderInfo(orderInfo: InfoOrderEle) {
        // A true order_state means paid: the save and print panel shows and the cancel and pay
        // panel hides, and the reverse when it is false.
        if (orderInfo.order_state) { // 已支付
            findViewById<ConstraintLayout>(R.id.saveAndPrintLayout).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cancelAndPayLayout).visibility = View.GONE
            findViewById<TextView>(R.id.orderStateTv).text = "订单已支付"
        } else {
            findViewById<ConstraintLayout>(R.id.saveAndPrintLayout).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cancelAndPayLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderStateTv).text = "订单未支付"
        }
        // 照片、规格、尺寸
        val previewList = ArrayList<PreviewEntity>()
        val previewPrintList = orderInfo.url_print
        // Each url is paired with the url_print entry at the same index whenever url_print exists.
        orderInfo.url.forEachIndexed { index, s ->
            if (previewPrintList != null) {
                previewList.add(PreviewEntity(s, previewPrintList[index]))
            } else {
                previewList.add(PreviewEntity(s, null))
            }
        }
        orderPreviewAdapter.setNewData(previewList)

        val newData = ArrayList<SpecColorBean>()
        // Both spec_add_params and its background_color must be non-null here, otherwise the !!
        // throws.
        orderInfo.spec_add_params!!.background_color!!.let {
            newData.addAll(it)
        }

        // The colour list is shown only with two or more colours. With zero or one, colorAdapter
        // keeps whatever data it had before.
        if (newData.size == 1 || newData.size == 0) {
        } else {
            colorAdapter.setNewData(newData)
        }

        // More than one url marks a multi-background order. Otherwise a non-empty exp is appended
        // in parentheses, for example spec_name 一寸 and exp X give 一寸(X).
        if (orderInfo.url.size > 1) {
            findViewById<TextView>(R.id.orderNameTv).text =
                String.format("%s (多背景)", orderInfo.spec_name)
        } else {
            if (orderInfo.spec_add_params?.exp != null && orderInfo.spec_add_params?.exp != "") {
                findViewById<TextView>(R.id.orderNameTv).text =
                    String.format(orderInfo.spec_name + "(${orderInfo.spec_add_params!!.exp})")
            } else {
                findViewById<TextView>(R.id.orderNameTv).text = orderInfo.spec_name
            }
        }

        val pxSize = orderInfo.px_size
        val mmSize = orderInfo.mm_size
        // Both lists need exactly two entries. For example px [295, 413] and mm [25, 35] give "295
        // x 413 px |  25 x 35 mm". With only pixels usable, the mm part is dropped; with neither,
        // 无 is shown.
        if (pxSize != null && pxSize.size == 2 && mmSize != null && mmSize.size == 2) {
            findViewById<TextView>(R.id.orderSizeTv).text =
                String.format("%s x %s px |  %s x %s mm", pxSize[0], pxSize[1], mmSize[0], mmSize[1])
        } else if (pxSize != null && pxSize.size == 2) {
            findViewById<TextView>(R.id.orderSizeTv).text =
                String.format("%s x %s px", pxSize[0], pxSize[1])
        } else {
            findViewById<TextView>(R.id.orderSizeTv).text = "无"
        }
        // A back_number of -1 takes the unit price from the app switch settings, and a spec_id
        // above 10000 picks the half-body price. Any other back_number uses the composition's
        // basic_price. All prices are in cents, so 990 shows as ¥9.90.
        if (orderInfo.back_number == -1) {
            if (orderInfo.spec_id > 10000) {
                // 半身照
                findViewById<TextView>(R.id.orderPriceTv).text =
                    String.format("¥%.2f", mViewModel.appSwitch.value?.half_body_price
                        ?.div(100.0F))
            } else {
                findViewById<TextView>(R.id.orderPriceTv).text =
                    String.format("¥%.2f", mViewModel.appSwitch.value?.ele_price?.div(100.0F))
            }
        } else {
            findViewById<TextView>(R.id.orderPriceTv).text =
                String.format("¥%.2f", orderInfo.composition!!.basic_price / 100.0F)
        }
        // The total is the fee in cents shown without a currency sign, so 1990 shows as 19.90.
        findViewById<TextView>(R.id.allPriceTv).text =
            String.format("%.2f", orderInfo.fee / 100.0F)

        // The multi-background surcharge is the multi-background price minus the single price, so
        // 1500 and 990 give ¥5.10. The app switch prices must be non-null here.
        findViewById<TextView>(R.id.multiBackgroundPriceTv).text =
            if (orderInfo.back_number == -1) {
                if (orderInfo.spec_id > 10000) {
                    // 半身照
                    String.format(
                        " ¥%.2f",
                        (mViewModel.appSwitch.value?.half_body_multi_background_price!!
                            - mViewModel.appSwitch.value?.half_body_price!!) / 100.0F
                    )
                } else {
                    String.format(
                        "¥%.2f",
                        (mViewModel.appSwitch.value?.multiple_background_price!!
                            - mViewModel.appSwitch.value?.ele_price!!) / 100.0F
                    )
                }
            } else {
                "无"
            }

        // The change-cloth surcharge is the first additional composition's price minus ele_price;
        // 无 is shown when there is none. composition must be non-null.
        findViewById<TextView>(R.id.changeClothPriceTv).text =
            if (orderInfo.composition!!.additional_composition.isNotEmpty()) {
                String.format(
                    "¥%.2f",
                    (orderInfo.composition!!.additional_composition.first().price - mViewModel.appSwitch.value?.ele_price!!) / 100.0F
                )
            } else {
                "无"
            }.let {
                if (it.isEmpty()) "无"
                else it
            }

        findViewById<TextView>(R.id.orderIdTv).text = orderInfo.order_id
        // create_time is in seconds and is multiplied by 1000 for Date. The text is formatted in
        // the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        findViewById<TextView>(R.id.orderTimeTv).text =
            sdf.format(Date(orderInfo.create_time * 1000L))

    }
}
