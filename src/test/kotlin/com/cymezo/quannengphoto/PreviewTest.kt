/*
 * Tests how the preview screen prices its options, which images it shows, and its print tab, pay
 * flow and print flow. serialInfo draws a PNG with AWT, uploads it through the upload URL the api
 * hands out and asks the server for a cutout serial for a spec, which yields the photo lists the
 * preview screen receives. open() calls PreviewActivity.start from a host activity and builds the
 * screen from the recorded intent. The tests click option rows and check button text, price views
 * and the URLs held by the adapters; pay and print results are read from intents started on the
 * application.
 */
package com.cymezo.quannengphoto

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braviro.FairLevel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.quannengphoto.network.HttpRequestManger
import com.cymezo.quannengphoto.ui.common.activity.WebPageActivity
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import com.cymezo.quannengphoto.ui.preview.activity.PreviewActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PreviewTest {

    private val api get() = HttpRequestManger.apiServiceLazy
    /**
     * nextStarted reads intents from the application's shadow rather than from a single
     * activity's.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The backend's photos of an uploaded picture on each colour of the spec, as EditActivity gets them. */
    private fun serialInfo(specId: Int): ManufactureDoneBean = runBlocking {
        backend()
        // A 40 x 56 RGB image with an orange oval, encoded to PNG bytes below.
        val image = BufferedImage(40, 56, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color.ORANGE; fillOval(10, 8, 20, 40) }
        // The upload address supplies upload_url for the PUT and image_key for the serial request.
        val address = api.getOriginalOssUrl()
        api.putFile(address.upload_url, ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray().toRequestBody())
        api.createCutoutSerialNumber("""{"img_key":"${address.image_key}","spec_id":$specId}""".toRequestBody())
    }

    private fun open(specId: Int, clothe: String, back: Int, serial: ManufactureDoneBean?, noCloth: ManufactureDoneBean): PreviewActivity {
        val spec = runBlocking { backend(); api.getSpecById(specId) }
        val edit = Robolectric.buildActivity(WebPageActivity::class.java).setup().get() // stands for EditActivity
        // start() records its intent on the host, and the next line builds the real screen from
        // that intent.
        PreviewActivity.start(edit, "original", "cutout", spec, back, FairLevel(), clothe, serial, noCloth)
        val activity = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(edit).nextStartedActivity).setup().get()
        // The button's text starts with 支付 only once the price has been filled in.
        waitFor { activity.findViewById<Button>(R.id.payBtn).text.startsWith("支付") }
        return activity
    }

    private fun PreviewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PreviewActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun PreviewActivity.images(id: Int) = (findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<*, *>).data
    /**
     * Tab index 1 is the print tab.
     */
    private fun PreviewActivity.printTab() = findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()

    private fun nextStarted(): Intent {
        var started: Intent? = null
        // Keeps the first intent it finds, so later polls do not pop another one.
        waitFor { started = started ?: shadowOf(app).nextStartedActivity; started != null }
        return started!!
    }

    @Test
    fun theFourOptionCombinationsPriceAndPickTheirImagesAndThePrintTabSwapsThem() {
        val serial = serialInfo(1).result!!
        // Two serials for the same spec: one serves as the photos with clothes, the other as the
        // photos without.
        val noCloth = serialInfo(1).result!!
        val activity = open(1, "男士西装", 1, ManufactureDoneBean().apply { result = serial }, ManufactureDoneBean().apply { result = noCloth })
        assertEquals("295 x 413 px |  25 x 35 mm", activity.text(R.id.pxSizeTv))
        assertEquals("保存3种底色", activity.text(R.id.multiBackgroundTitleTv))
        assertEquals(listOf("¥10.00", "¥5.00", "¥8.00"), listOf(R.id.priceTv, R.id.changeClothPriceTv, R.id.multiBackgroundPriceTv).map { activity.text(it) })
        // clothes chosen: the option starts on
        assertEquals("支付15.00元 保存电子照", activity.text(R.id.payBtn))
        assertEquals(listOf(serial.url!![1]), activity.images(R.id.eleRecyclerView))
        activity.click(R.id.changeClothLayout)
        // Turning clothes off gives 10.00 and the no-clothes image at index 1.
        assertEquals("支付10.00元 保存电子照", activity.text(R.id.payBtn))
        assertEquals(listOf(noCloth.url!![1]), activity.images(R.id.eleRecyclerView))
        activity.click(R.id.multiBackgroundLayout)
        // Multiple backgrounds add 8: 18.00, with every no-clothes URL.
        assertEquals("支付18.00元 保存电子照", activity.text(R.id.payBtn))
        assertEquals(noCloth.url, activity.images(R.id.eleRecyclerView))
        activity.click(R.id.changeClothLayout)
        // Clothes and multiple backgrounds together give 22.00 and every serial URL.
        assertEquals("支付22.00元 保存电子照", activity.text(R.id.payBtn))
        assertEquals(serial.url, activity.images(R.id.eleRecyclerView))
        activity.printTab()
        // The print tab hides the price layout and shows the print image for back 1.
        assertEquals("提交冲印", activity.text(R.id.payBtn))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.printRecyclerView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.priceLayout).visibility)
        assertEquals(listOf(serial.url_print!![1]), activity.images(R.id.printRecyclerView))
    }

    @Test
    fun oneColourUnprintableSpecWithoutClothesHidesTabsAndMultiBackgroundAndSendsBackToPickClothes() {
        // Spec 4 with clothe "-1" and no serial: no clothes photos exist.
        val activity = open(4, "-1", 0, null, serialInfo(4))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tabLayout).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.multiBackgroundLayout).visibility)
        assertEquals(false, activity.mViewModel.isMultiBackgroundLiveData.value)
        assertEquals("支付10.00元 保存电子照", activity.text(R.id.payBtn))
        // Without a serial, the clothes row opens a dialog and the price stays at 10.00;
        // confirming it finishes the preview.
        activity.click(R.id.changeClothLayout)
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("goChooseClothDialog") as ConfirmDialog
        assertEquals("去换装", dialog.requireView().findViewById<TextView>(R.id.confirmBtn).text)
        assertEquals("支付10.00元 保存电子照", activity.text(R.id.payBtn))
        dialog.requireView().findViewById<View>(R.id.confirmBtn).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun payConfirmsTheOrderOnTheBackendAndOpensPayWithItsFeeAndId() {
        val serial = serialInfo(1)
        val activity = open(1, "男士西装", 2, serial, serialInfo(1))
        activity.click(R.id.payBtn)
        val started = nextStarted()
        assertEquals("com.cymezo.quannengphoto.ui.pay.activity.PayActivity", started.component!!.className)
        assertEquals(1500, started.getIntExtra("fee", 0))
        val order = runBlocking { api.getOrderInfo(started.getStringExtra("orderId")!!) }.result!!
        // Back 2 puts url[2] and url_print[2] on the order; with clothes the fee is 1500.
        assertEquals(listOf(serial.result!!.url!![2]), order.url)
        assertEquals(listOf(serial.result!!.url_print!![2]), order.url_print)
        assertEquals(1500, order.fee)
    }

    @Test
    fun printPollsTheTaskUntilReadyAndOpensThePrintPhotoOrShowsTheError() {
        val activity = open(1, "男士西装", 0, serialInfo(1), serialInfo(1))
        activity.printTab()
        activity.click(R.id.payBtn)
        // the clock stands still: the task answers 482 and the next poll waits for a second
        repeat(20) { idle(); Thread.sleep(50) }
        // While the task is still polling, nothing has started and the progress dialog is showing.
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertTrue(activity.isDialogShowing())
        val page = nextStarted()
        assertEquals("com.cymezo.quannengphoto.ui.common.activity.WebPageActivity", page.component!!.className)
        assertEquals(1795, ImageIO.read(URL(page.getStringExtra("url"))).width) // a 6-inch sheet at 300 ppi
        assertFalse(activity.isDialogShowing())

        // Both URLs point to a file the server does not have, so the print task fails with 图片不存在.
        val missing = ManufactureDoneBean().apply {
            result = ManufactureDoneBean.Result().apply { url = listOf(backend() + "files/missing.jpg"); url_print = url }
        }
        val failing = open(3, "男士西装", 0, missing, missing)
        failing.printTab()
        failing.click(R.id.payBtn)
        waitFor { latestToast() == "制作失败：图片不存在" }
        assertFalse(failing.isDialogShowing())
    }
}
