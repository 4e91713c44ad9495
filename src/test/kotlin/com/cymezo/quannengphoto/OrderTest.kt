/*
 * Tests the payment, order-detail, order-list and save-dialog screens against the backend. order()
 * creates orders through the same confirm API that the preview screen uses, and markPaid switches
 * one to paid through a server route. Each test then builds activities and compares visible texts,
 * started intents, clipboard contents, toasts and the order state stored on the server. The
 * helpers shown, text and opened flatten a screen or an intent into a list of values, so one
 * assertEquals covers a whole screen. Setting the static PayTask.paid flag makes the next Alipay
 * payment succeed, so it must be reset afterwards.
 */
package com.cymezo.quannengphoto

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import app.photo.adapter.order.OrderInfoAdapter
import backend.BackendServer
import com.alipay.sdk.app.PayTask
import com.cymezo.quannengphoto.model.bean.apiV2.InfoOrderEle
import com.cymezo.quannengphoto.network.HttpRequestManger
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import com.cymezo.quannengphoto.ui.order.activtiy.*
import com.cymezo.quannengphoto.ui.order.dialog.SaveDialog
import com.cymezo.quannengphoto.ui.pay.activity.PayActivity
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.*
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderTest {

    private val api get() = HttpRequestManger.apiServiceLazy

    /** An order made as the preview screen makes one, of photos the server serves. */
    private fun order(specId: Int, multi: Boolean, photos: Int, clothes: Boolean = false, back: Int = 0): String = runBlocking {
        // Photo URLs point at avatar/p1.png … pN.png on the server, so photos = 3 gives three
        // URLs; the keys match the JSON used in the other tests.
        val body = Gson().toJson(mapOf("spec_id" to specId, "url" to (1..photos).map { "${backend()}avatar/p$it.png" },
            "is_change_clothes" to clothes, "is_multi_background" to multi, "back_number" to back))
        // Only the new order id is returned.
        api.confirmElectronicOrder(body.toRequestBody("application/json".toMediaType())).order_id
    }

    /**
     * A plain OkHttp call, separate from the app's client, that posts an empty body; the response
     * is closed at once because only the side effect matters.
     */
    private fun markPaid(id: String) = OkHttpClient().newCall(Request.Builder().url("${backend()}order/$id/paid")
        .post(ByteArray(0).toRequestBody()).build()).execute().close()

    /**
     * Waits until the view model has loaded orderInfo, so callers read views that are already
     * filled.
     */
    private fun detail(id: String) = Robolectric.buildActivity(OrderDetailActivity::class.java,
        Intent().putExtra("orderId", id)).setup().get()
        .also { a -> waitFor { a.mViewModel.orderInfo.value != null } }

    /**
     * Returns the texts in the same order as the ids.
     */
    private fun text(a: Activity, vararg ids: Int) = ids.map { a.findViewById<TextView>(it).text.toString() }

    /** State, name, sizes, prices and the buttons shown. */
    private fun shown(a: Activity) = text(a, R.id.orderStateTv, R.id.orderNameTv, R.id.orderSizeTv, R.id.orderPriceTv,
        R.id.multiBackgroundPriceTv, R.id.changeClothPriceTv, R.id.allPriceTv) +
            texts(a.findViewById(R.id.cancelAndPayLayout)) + texts(a.findViewById(R.id.saveAndPrintLayout))

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Pops the next started intent and returns its class name followed by each requested extra,
     * for example [PayActivity, 1000, id].
     */
    private fun opened(a: Activity, vararg keys: String) =
        shadowOf(a).nextStartedActivity.let { listOf(it.component!!.className) + keys.map { key -> it.extras!!.get(key) } }

    private fun clip(a: Activity) = a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    /**
     * fee is in cents: 1000 appears as ¥10.00. The pay button is tapped as soon as the screen is
     * set up.
     */
    private fun pay(id: String): PayActivity = Robolectric.buildActivity(PayActivity::class.java,
        Intent().putExtra("fee", 1000).putExtra("orderId", id)).setup().get().also { tapPay(it) }

    /** Taps pay past the 2 s guard against repeated taps (app code reads the real clock). */
    private fun tapPay(pay: PayActivity) {
        Thread.sleep(2100)
        pay.click(R.id.payBtn)
    }

    @Test
    fun payKeepsTheUserOnPayUntilAlipayAnswersPaid() {
        val id = order(1, false, 1)
        val pay = pay(id)
        assertEquals(listOf("¥10.00"), text(pay, R.id.payPriceTv))
        // With PayTask.paid false, the first tap sets isPaySuccess to false and shows 支付未完成.
        waitFor { pay.mViewModel.isPaySuccess.value == false }
        idle()
        assertEquals("支付未完成", latestToast())
        // Choosing the other method without its app installed only shows a toast and starts
        // nothing.
        pay.click(R.id.wechatPayRb)
        tapPay(pay)
        waitFor { latestToast() == "未安装微信" }
        assertNull(shadowOf(pay).nextStartedActivity)
        pay.click(R.id.aliPayRb)
        PayTask.paid = true
        // try/finally resets the static flag even if the wait fails, so it never carries over into
        // later tests.
        try {
            tapPay(pay)
            waitFor { pay.mViewModel.isPaySuccess.value == true }
        } finally {
            PayTask.paid = false
        }
        // On success the detail screen opens with type "pay", and the server reports pay_state
        // true.
        assertEquals(listOf(OrderDetailActivity::class.java.name, id, "pay"), opened(pay, "orderId", "type"))
        assertTrue(runBlocking { api.getOrderState(id) }.pay_state)
        // An unknown id gives 订单不存在.
        pay("unknown")
        waitFor { latestToast() == "订单不存在" }
    }

    @Test
    fun detailShowsEachKindOfOrderAndCopiesPaysAndDeletes() {
        // Spec 1 with multiple backgrounds and no clothes: ¥10.00 + ¥8.00 = 18.00.
        assertEquals(listOf("订单未支付", "一寸 (多背景)", "295 x 413 px |  25 x 35 mm", "¥10.00", "¥8.00", "无", "18.00",
            "取消订单", "去支付"), shown(detail(order(1, true, 3))))
        // Spec 10001: 19.90 + 10.00 = 29.90; the leading space in " ¥10.00" is part of the text
        // the view shows.
        assertEquals(listOf("订单未支付", "半身照 (多背景)", "600 x 800 px |  51 x 68 mm", "¥19.90", " ¥10.00", "无", "29.90",
            "取消订单", "去支付"), shown(detail(order(10001, true, 2))))
        // Spec 2 with clothes and back 1: 10.00 + 5.00 = 15.00, and the name shows the colour
        // picked by back 1.
        val id = order(2, false, 2, clothes = true, back = 1)
        markPaid(id)
        val a = detail(id)
        assertEquals(listOf("订单已支付", "二寸(渐变蓝)", "413 x 579 px |  35 x 49 mm", "¥10.00", "无", "¥5.00", "15.00",
            "删除订单", "保存电子照"), shown(a))
        // The order time is checked only by its length of 16 characters, so the test does not
        // depend on the clock.
        assertEquals(listOf(id, 16), text(a, R.id.orderIdTv, R.id.orderTimeTv).let { listOf(it[0], it[1].length) })
        a.click(R.id.copyOrderIdBtn)
        idle()
        assertEquals(id, clip(a))
        assertEquals("您的订单编号:$id", latestToast())
        a.click(R.id.goPayBtn)
        // The fee of 1500 is the 15.00 total in cents.
        assertEquals(listOf(PayActivity::class.java.name, 1500, id), opened(a, "fee", "orderId"))
        // Opens the dialog tagged "deleteDialog", checks the button's label and clicks it.
        fun delete(button: Int, label: String) {
            a.click(R.id.deleteOrderBtn)
            idle()
            (a.supportFragmentManager.findFragmentByTag("deleteDialog") as ConfirmDialog).requireView().findViewById<Button>(button)
                .apply { assertEquals(label, text) }.performClick()
            idle()
        }
        delete(R.id.cancelBtn, "取消")
        // Cancelling leaves the order in place (200); confirming below removes it (404) and
        // finishes the screen.
        assertEquals(200, runBlocking { api.getOrderInfo(id) }.code)
        delete(R.id.confirmBtn, "确定")
        waitFor { a.isFinishing }
        assertEquals(404, runBlocking { api.getOrderInfo(id) }.code)
    }

    @Test
    fun listShowsTheOrdersATapOpensOneAndTheRowButtonsPayCancelAndSave() {
        // Spec 4 unpaid, spec 1 single-background unpaid, and spec 1 multi-background, which is
        // marked paid.
        val (id, other, paid) = listOf(order(4, false, 1), order(1, false, 1), order(1, true, 3))
        markPaid(paid)
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.orderRecyclerView)
        fun data() = (rv.adapter as OrderInfoAdapter).data
        // RecyclerView binds only the rows on screen, so this waits until the order is in the
        // data, scrolls to it and waits for its view holder.
        fun row(orderId: String): View {
            waitFor { data().any { it.order_id == orderId } }
            val position = data().indexOfFirst { it.order_id == orderId }
            rv.scrollToPosition(position)
            waitFor { rv.findViewHolderForAdapterPosition(position) != null }
            return rv.findViewHolderForAdapterPosition(position)!!.itemView
        }
        assertEquals(listOf("社保卡(白色)", "订单编号：\n$id", "总价：¥10.00", "未支付", "取消订单", "去支付"), texts(row(id)))
        row(id).performClick()
        assertEquals(listOf(OrderDetailActivity::class.java.name, id), opened(list, "orderId"))
        row(other).click(R.id.goPayBtn)
        assertEquals(listOf(PayActivity::class.java.name, 1000, other), opened(list, "fee", "orderId"))
        // The first round cancels and keeps the order (200); the second confirms and deletes it
        // (404).
        for (button in listOf(R.id.cancelBtn, R.id.confirmBtn)) {
            row(other).click(R.id.cancelOrderBtn)
            idle()
            (list.supportFragmentManager.findFragmentByTag("deleteDialog") as ConfirmDialog).requireView().click(button)
            idle()
            assertEquals(if (button == R.id.cancelBtn) 200 else 404, runBlocking { api.getOrderInfo(other) }.code)
        }
        // After the delete the list drops that row from its data.
        waitFor { data().none { it.order_id == other } }
        row(paid).click(R.id.saveEleBtn)
        idle()
        val save = list.supportFragmentManager.findFragmentByTag("saveDialog") as SaveDialog
        // The save dialog opened from the paid row is bound to that row's order.
        assertEquals(paid, save.mViewModel.orderBean.value!!.order_id)
    }

    @Test
    fun saveDialogMailsCopiesTheCodeAndSavesToTheAlbum() {
        val id = order(1, true, 3)
        markPaid(id)
        val a = detail(id)
        a.click(R.id.saveEleBtn)
        idle()
        val view = (a.supportFragmentManager.findFragmentByTag("saveDialog") as SaveDialog).requireView()
        val save = view.findViewById<Button>(R.id.saveBtn)
        // Types an address, taps save and returns the newest toast.
        fun send(mail: String): String? {
            view.findViewById<EditText>(R.id.mailEt).setText(mail)
            save.performClick()
            idle()
            return latestToast()
        }
        view.click(R.id.emailRb)
        assertEquals("发送到指定邮箱", save.text)
        // An empty address and "me@mail", which has no dot in its domain, give different messages.
        assertEquals("请输入邮箱！", send(""))
        assertEquals("请输入正常的邮箱！", send("me@mail"))
        view.findViewById<EditText>(R.id.mailTitleEt).setText("证件照")
        send("first.last@my-mail.example")
        // Sending is asynchronous; the server's outbox then records the address, the title and the
        // order id.
        waitFor { latestToast() == "发送成功，请注意查收" }
        assertEquals(listOf("first.last@my-mail.example", "证件照", id), BackendServer.outbox.last().let { listOf(it["address"], it["title"], it["order_id"]) })

        view.click(R.id.downloadRb)
        save.performClick()
        // Download saves one image per photo: the 3-photo order gives id_0.png to id_2.png. The
        // filter on the id prefix ignores inserts made for any other order.
        waitFor { a.supportFragmentManager.findFragmentByTag("saveSuccessDialog") != null }
        assertEquals((0..2).map { "${id}_$it.png" }, shadowOf(a.contentResolver).insertStatements
            .map { it.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME) }.filter { it.startsWith(id) })

        view.click(R.id.codeRb)
        save.performClick()
        idle()
        // The code option copies the pickup address together with the order's extraction code and
        // closes the dialog.
        assertEquals("提取地址：www.pickup-site.example/t\n提取码: ${a.mViewModel.orderInfo.value!!.extraction_code}", clip(a))
        assertEquals("复制成功", latestToast())
        assertNull(a.supportFragmentManager.findFragmentByTag("saveDialog"))

        // An empty InfoOrderEle has no extraction code, so copying fails.
        SaveDialog.newInstance(InfoOrderEle()).show(a.supportFragmentManager, "noCode")
        idle()
        (a.supportFragmentManager.findFragmentByTag("noCode") as SaveDialog).requireView().apply { click(R.id.codeRb); click(R.id.saveBtn) }
        idle()
        assertEquals("复制失败", latestToast())
    }
}
