/*
 * Drives the photo editor end to end against the test backend under Robolectric. open uploads a
 * drawn picture, has the backend make a spec 1 photo, and launches EditActivity from the intent a
 * host activity recorded. The helpers then click tabs and lists, read pixels from the IdPhotoView
 * layers and catch the PreviewActivity intent a save starts. The tests cover the colour pick and
 * compare button, whitening, clothing, a backend error and the leave confirmation.
 */
package com.cymezo.quannengphoto

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.shared.base.store.UserManager
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureBean
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.quannengphoto.network.HttpRequestManger
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import com.cymezo.quannengphoto.ui.edit.activity.EditActivity
import com.cymezo.quannengphoto.view.IdPhotoView
import kotlinx.android.synthetic.main.activity_edit.*
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class EditTest {

    private val api get() = HttpRequestManger.apiServiceLazy

    /** A picture uploaded and made into a spec 1 photo by the backend, opened as SpecDetailActivity opens it. */
    private fun open(imageKey: String? = null): EditActivity {
        backend()
        UserManager.saveAppSwitchBean(runBlocking { api.getAppSwitch() })
        // A 300x400 gray frame with a dark oval spanning x 60..240 and y 60..460, clipped at the
        // bottom edge; the sampled points (147,250) and (147,410) fall inside the oval and (0,0)
        // outside it.
        val picture = BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().apply {
            color = Color.GRAY
            fillRect(0, 0, 300, 400)
            color = Color(0x553322)
            fillOval(60, 60, 180, 400)
        }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
        val upload = runBlocking { api.getOriginalOssUrl() }
        runBlocking { HttpRequestManger.getApiServiceOssLazy().putFile(upload.upload_url, bytes.toRequestBody()) }
        val task = runBlocking { api.manufacture(upload.image_key, 1, null, false, null, "-1") }.task_id
        var made: ManufactureBean? = null
        // Polls the task until the backend answers code 200, then keeps that result as the made
        // photo.
        waitFor { made = runBlocking { api.getManufactureTaskResult(task) }.takeIf { it.code == 200 }; made != null }
        val host = Robolectric.buildActivity(Activity::class.java).create().get()
        // start is called on a plain activity so its launch intent can be taken from the shadow
        // and fed to a real EditActivity; imageKey overrides the uploaded key for the error test.
        EditActivity.start(host, runBlocking { api.getSpecById(1) }, imageKey ?: upload.image_key, made!!, null)
        val activity = Robolectric.buildActivity(EditActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The editor loads its layers asynchronously, so the activity is returned only once the
        // smoothed photo and the background both have drawables.
        waitFor { activity.productBeautyImg.drawable != null && activity.backgroundImg.drawable != null }
        return activity
    }

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable fails the cast.
     */
    private fun pixel(view: IdPhotoView, x: Int, y: Int) = (view.drawable as BitmapDrawable).bitmap.getPixel(x, y)

    /**
     * Lists fill after the activity starts, so callers wait for a first child before clicking one.
     */
    private fun list(activity: EditActivity, id: Int) = activity.findViewById<RecyclerView>(id).also { waitFor { it.childCount > 0 } }

    private fun pickCloth(activity: EditActivity) {
        activity.findViewById<View>(R.id.clothTab).performClick()
        list(activity, R.id.clothRecyclerView).getChildAt(0).performClick()
        assertTrue(activity.isDialogShowing())
    }

    private fun touch(view: View, action: Int) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))

    private fun save(activity: EditActivity): Intent {
        activity.findViewById<View>(R.id.saveBtn).performClick()
        var started: Intent? = null
        // nextStartedActivity removes what it returns, so the first intent found is kept instead
        // of being replaced by null on the next poll.
        waitFor { started = started ?: shadowOf(activity).nextStartedActivity; started != null }
        assertEquals("com.cymezo.quannengphoto.ui.preview.activity.PreviewActivity", started!!.component!!.className)
        return started!!
    }

    /**
     * Null when the extra is absent, as for serialInfo after a save without clothes.
     */
    private fun Intent.serial(name: String) = getSerializableExtra(name) as ManufactureDoneBean?

    @Test
    fun opensOnTheFirstColourAPickRedrawsAndCompareShowsTheUnsmoothedPhoto() {
        val activity = open()
        assertEquals(0xFFFFFFFF.toInt(), pixel(activity.backgroundImg, 0, 0))
        // Picking the second colour repaints the background at once: pixel (0,0) turns from white
        // to 0xFF438DEA.
        list(activity, R.id.colorRecyclerView).getChildAt(1).performClick()
        assertEquals(0xFF438DEA.toInt(), pixel(activity.backgroundImg, 0, 0))

        waitFor { activity.productNoBeautyImg.drawable != null }
        assertEquals(View.INVISIBLE, activity.productNoBeautyImg.visibility)
        val compare = activity.findViewById<View>(R.id.compareBtn)
        touch(compare, MotionEvent.ACTION_DOWN)
        assertEquals(View.VISIBLE, activity.productNoBeautyImg.visibility)
        assertEquals(View.INVISIBLE, activity.productBeautyImg.visibility)
        // local smoothing (the backend's beauty version is the SDK's) changed the person's pixels
        assertNotEquals(pixel(activity.productNoBeautyImg, 147, 250), pixel(activity.productBeautyImg, 147, 250))
        touch(compare, MotionEvent.ACTION_UP)
        assertEquals(View.INVISIBLE, activity.productNoBeautyImg.visibility)
        assertEquals(View.VISIBLE, activity.productBeautyImg.visibility)
    }

    @Test
    fun saveWithoutClothesOpensThePreviewWithTheChosenColourAndWhitening() {
        val activity = open()
        list(activity, R.id.colorRecyclerView).getChildAt(2).performClick()
        activity.findViewById<View>(R.id.beautyTab).performClick()
        list(activity, R.id.beautyRecyclerView).getChildAt(1).performClick()
        fun savedWithWhite(white: Int): Intent {
            val bar = activity.findViewById<SeekBar>(R.id.beautySeekBar).apply { progress = white }
            // Setting progress in code does not fire onStopTrackingTouch, so the listener is
            // called by hand for the whitening value to apply.
            shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
            return save(activity)
        }
        val preview = savedWithWhite(0)
        assertEquals(2, preview.getIntExtra("backgroundNumber", -1))
        assertEquals("-1", preview.getStringExtra("clothe"))
        assertEquals(3, preview.serial("serialInfoNocloth")!!.result!!.url_print!!.size)
        assertNull(preview.serial("serialInfo"))
        // Both saves' first no-cloth photos are downloaded so whitening 0 and 10 can be compared
        // pixel for pixel.
        val (plain, white) = listOf(preview, savedWithWhite(10)).map { ImageIO.read(URL(it.serial("serialInfoNocloth")!!.result!!.url!![0])) }
        fun brightness(image: BufferedImage) = Color(image.getRGB(147, 250)).let { it.red + it.green + it.blue }
        // Brightness is the R+G+B sum at (147,250), inside the oval: whitening 10 must raise it by
        // more than 100, while the background corner (0,0) stays the same.
        assertTrue(brightness(white) > brightness(plain) + 100)
        assertEquals(plain.getRGB(0, 0), white.getRGB(0, 0))
    }

    @Test
    fun aClothPickMakesTheClothedPhotoAndSaveWaitsForBothSerials() {
        val activity = open()
        pickCloth(activity)
        // the backend dressed the photo in the first cloth's colour (男士西装)
        waitFor { pixel(activity.productNoBeautyImg, 147, 410) == 0xFF222222.toInt() }
        assertFalse(activity.isDialogShowing())
        assertEquals(View.VISIBLE, list(activity, R.id.clothRecyclerView).getChildAt(0).findViewById<View>(R.id.checkImg).visibility)

        val preview = save(activity)
        assertEquals("男士西装", preview.getStringExtra("clothe"))
        assertEquals(0, preview.getIntExtra("backgroundNumber", -1))
        assertEquals(3, preview.serial("serialInfo")!!.result!!.url!!.size)
        assertEquals(3, preview.serial("serialInfoNocloth")!!.result!!.url!!.size)
        idle()
        // After idling no second activity has been started, so one save opens exactly one preview.
        assertNull(shadowOf(activity).nextStartedActivity)
        // the preview gets the clothed photo's key, even when a photo without clothes is made last
        val model = activity.mViewModel
        val clothed = model.mManufacture.value!!.result!![0].key
        assertEquals(clothed, preview.getStringExtra("imageKey"))
        val noCloth = model.mSerialInfoNoCloth.value
        // A later no-cloth manufacture must not overwrite mImageKey; waiting for a new
        // mSerialInfoNoCloth object, compared by identity rather than equality, shows that it has
        // finished.
        model.manufacture(model.mOriginalKey.value!!, 1, null, true, "-1", null)
        waitFor { model.mSerialInfoNoCloth.value !== noCloth }
        assertEquals(clothed, model.mImageKey.value)
    }

    @Test
    fun aBackendErrorShowsItsMessage() {
        val activity = open(imageKey = "gone")
        pickCloth(activity)
        // The backend's error surfaces as a toast and the dialog is dismissed.
        waitFor { latestToast() == "制作失败：图片不存在" }
        assertFalse(activity.isDialogShowing())
    }

    @Test
    fun backAsksBeforeLeaving() {
        val activity = open()
        activity.onBackPressed()
        idle()
        // Back shows the giveupDialog confirmation rather than closing; its texts are the message,
        // cancel and confirm, with no separate title.
        val dialog = activity.supportFragmentManager.findFragmentByTag("giveupDialog") as ConfirmDialog
        assertEquals(listOf("您确定放弃当前证件照吗", "取消", "确定"), texts(dialog.requireView()))
        dialog.requireView().findViewById<View>(R.id.cancelBtn).performClick()
        idle()
        // Cancel keeps the editor open, and the title's back button brings the same dialog up
        // again.
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.titleBackBtn).performClick()
        idle()
        (activity.supportFragmentManager.findFragmentByTag("giveupDialog") as ConfirmDialog).requireView()
            .findViewById<View>(R.id.confirmBtn).performClick()
        assertTrue(activity.isFinishing)
    }
}
