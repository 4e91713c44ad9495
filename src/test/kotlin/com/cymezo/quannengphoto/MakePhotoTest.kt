/*
 * Runs the spec-to-photo flow against the test backend under Robolectric: SpecDetailActivity's
 * spec display, its album path with the storage permission dialogs and file checks, the poll that
 * makes a photo from a picked picture, and CameraActivity's delayed shot and toggles. Helpers
 * build activities from the intents the app would send, fake the album picker's result, and check
 * that EditActivity was opened with the made photo and the untouched upload.
 */
package com.cymezo.quannengphoto

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.content.res.Resources
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureBean
import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.quannengphoto.ui.camera.activity.CameraActivity
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import com.cymezo.quannengphoto.ui.spec.activity.SpecDetailActivity
import com.cymezo.quannengphoto.viewmodel.requestSpecDetail
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MakePhotoTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Grants both permissions on the application shadow, so later checks by any activity see them
     * as held.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun detail(specId: Int): SpecDetailActivity = Robolectric.buildActivity(SpecDetailActivity::class.java,
        Intent(app, SpecDetailActivity::class.java).putExtra("specId", specId)).setup().get()

    /**
     * The spec may be null, as the toggle test passes it; idle lets startup work run before the
     * test clicks.
     */
    private fun camera(spec: SearchSpecIdBean?): CameraActivity = Robolectric.buildActivity(CameraActivity::class.java,
        Intent(app, CameraActivity::class.java).putExtra("specInfo", spec)).setup().get().also { idle() }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Builds the result the album picker returns: one Photo per path under its result key, and an
     * empty list when no path is given.
     */
    private fun pick(vararg paths: String) = Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", ArrayList(paths.map { Photo(it) }))

    /** The album picker the detail opened (clicking album with the permission granted). */
    private fun openPicker(a: SpecDetailActivity) = shadowOf(a).nextStartedActivityForResult.also {
        // Both the for-result record and the plain started intent of the same launch are consumed,
        // so a second openPicker needs a new album click; the request code must be 10000.
        assertEquals(EasyPhotosActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(10000, it.requestCode)
    }

    /** The dialog that explains the storage permission, shown by a click on album while it is not granted. */
    private fun explainDialog(a: SpecDetailActivity): ConfirmDialog {
        a.findViewById<TextView>(R.id.albumBtn).performClick()
        idle()
        // While the permission is missing, an album click shows this explanation fragment, tagged
        // CustomDialog2, instead of the picker.
        return a.supportFragmentManager.findFragmentByTag("CustomDialog2") as ConfirmDialog
    }

    /** EditActivity opened with spec 一寸 and its made photo; answers the uploaded original named by imageKey. */
    private fun editStarted(a: Activity): ByteArray {
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        val started = shadowOf(a).nextStartedActivity
        assertEquals("com.cymezo.quannengphoto.ui.edit.activity.EditActivity", started.component!!.className)
        assertEquals("一寸", (started.getSerializableExtra("specsDetail") as SearchSpecIdBean).result!!.photo_params!!.spec_name)
        // The made photo is downloaded from its image_url and must be 295x413.
        val made = ImageIO.read(URL((started.getSerializableExtra("manufacture") as ManufactureBean).result!![0].image_url))
        assertEquals(295 to 413, made.width to made.height)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // backend() gives the server's base URL; the bytes stored under imageKey are returned for
        // the caller to compare.
        return URL(backend() + "files/" + started.getStringExtra("imageKey")).readBytes()
    }

    @Test
    fun detailShowsEachFileSizeKindAndAnUnknownIdTheErrorMessage() {
        backend()
        val sizes = (1..4).map { id ->
            detail(id).also { a -> waitFor { text(a, R.id.specNameTv).isNotEmpty() } }
        }
        assertEquals(listOf("无要求", "40 KB 以下", "10 KB 以上", "14 KB 到 20 KB"), sizes.map { text(it, R.id.fileSizeTv) })
        val a = sizes.last()
        // Spec 4's requirements are shown one per line, each followed by a newline, hence the
        // trailing one.
        assertEquals(listOf("社保卡", "26x32mm", "358x441px", "350DPI", "白色背景\n不得佩戴首饰\n"),
            listOf(R.id.specNameTv, R.id.mmSizeTv, R.id.pxSizeTv, R.id.ppiTv, R.id.otherRequireTv).map { text(a, it) })
        assertEquals(R.mipmap.specs_detail_error, shadowOf(a.findViewById<ImageView>(R.id.supportPrintImg).drawable).createdFromResId)
        a.findViewById<TextView>(R.id.goShootBtn).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, started.component!!.className)
        // goShoot passes the whole spec to CameraActivity as specInfo, with spec_id 4.
        assertEquals(4, (started.getSerializableExtra("specInfo") as SearchSpecIdBean).result!!.photo_params!!.spec_id)

        detail(424242)
        waitFor { latestToast() == "获取规格信息出错，请稍后重试" }
    }

    @Test
    fun albumExplainsFirstRefusesUnreadableAndOverLargeFilesAndAnEmptyPickCloses() {
        backend()
        val a = detail(1)
        val dialog = explainDialog(a)
        assertEquals("申请存储使用权限", dialog.requireView().findViewById<TextView>(R.id.titleTv).text)
        assertNull(shadowOf(a).nextStartedActivityForResult)
        grant()
        dialog.requireView().findViewById<TextView>(R.id.confirmBtn).performClick()
        val picker = openPicker(a)
        // 8 * 1024 * 1024 + 1 = 8,388,609 bytes, one byte past 8 MiB, is refused as too large, and
        // a path that does not exist is refused as empty.
        val big = File.createTempFile("big", ".jpg").apply { writeBytes(ByteArray(8 * 1024 * 1024 + 1)) }
        for ((path, message) in listOf(big.path to "图片文件过大，无法进行正常检测，请换其他相片", "/no/such.jpg" to "选择的图片为空文件，请重新选择")) {
            shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, pick(path))
            idle()
            assertEquals(message, latestToast())
            assertFalse(a.isFinishing)
        }
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, pick())
        idle()
        assertEquals("选择的图片为空文件，请重新选择", latestToast())
        // An empty pick shows the same empty-file message but closes the activity.
        assertTrue(a.isFinishing)
    }

    @Test
    fun deniedPermissionOffersTheSettingsAndALaterGrantStillOpensTheAlbum() {
        backend()
        val a = detail(1)
        explainDialog(a).requireView().findViewById<TextView>(R.id.confirmBtn).performClick()
        idle()
        // The framework's own permission group, which PermissionX's dialog lists; Robolectric's package manager lacks it.
        shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply {
            name = "android.permission-group.STORAGE"
            labelRes = Resources.getSystem().getIdentifier("permgrouplab_storage", "string", "android")
        })
        // The permission request that the explanation dialog started is answered as denied by
        // hand.
        val asked = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        val settings = ShadowDialog.getLatestDialog()
        // Denial shows PermissionX's dialog offering the settings screen; its negative button
        // dismisses it.
        assertTrue(texts(settings.window!!.decorView).containsAll(listOf("需要使用文件权限用来制作证件照的照片，请在权限设置勾选页面,勾选相机和存储", "去设置", "取消")))
        settings.findViewById<TextView>(com.permissionx.guolindev.R.id.negativeBtn).performClick()
        grant()
        a.findViewById<TextView>(R.id.albumBtn).performClick()
        // Once granted, an album click opens the picker directly, with no explanation dialog.
        openPicker(a)
    }

    @Test
    fun pickedPictureIsMadeThroughA482PollAndOpensTheEditor() {
        backend()
        grant()
        val a = detail(1)
        waitFor { text(a, R.id.specNameTv) == "一寸" }
        a.findViewById<TextView>(R.id.albumBtn).performClick()
        val file = File.createTempFile("pick", ".jpg")
        val image = BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color.WHITE; fillRect(0, 0, 600, 800); color = Color.DARK_GRAY; fillOval(200, 150, 200, 260) }
        ImageIO.write(image, "jpg", file)
        shadowOf(a).receiveResult(openPicker(a).intent, Activity.RESULT_OK, pick(file.path))
        // A dialog is up while the picture is uploaded and made.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // With the clock standing still the task stays "not ready" (482): the model asks again a second later.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10000
        // Runs queued work until the next main-looper task is at least 900 ms away, which is the
        // one-second retry; 10 s of real time caps the loop.
        while (looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis() < 900 && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        assertNull(shadowOf(a).peekNextStartedActivity())
        // The bytes stored for imageKey must equal the picked file, so the picture is uploaded
        // unchanged.
        assertArrayEquals(file.readBytes(), editStarted(a))
    }

    @Test
    fun fiveSecondModeCountsDownThenTakesAndMakesThePhoto() {
        backend()
        grant()
        // requestSpecDetail is a suspend call, so the spec is fetched blocking before the camera
        // opens.
        val a = camera(runBlocking { requestSpecDetail(1) })
        assertEquals("一寸", text(a, R.id.titleTv))
        // One click sets the 5-second delay, following the cycle the toggle test shows: off, 5 s,
        // 7 s.
        a.findViewById<ImageView>(R.id.delayShootImg).performClick()
        val shutter = a.findViewById<ImageView>(R.id.camera_take_photo)
        shutter.performClick()
        idle()
        assertFalse(shutter.isClickable)
        // the volume key is the shutter: while the shutter is disabled it takes no second photo
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null))
        // Each second the shown number is read and the main clock is moved one second, so five
        // reads see 5 down to 1.
        val shown = (1..5).map { text(a, R.id.delayTimeTv).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) } }
        assertEquals(listOf("5", "4", "3", "2", "1"), shown)
        // After the last second the label is cleared and the shot is taken.
        assertEquals("", text(a, R.id.delayTimeTv))
        val original = ImageIO.read(editStarted(a).inputStream())
        assertEquals(1440 to 2560, original.width to original.height)
        assertEquals("制作成功啦！", latestToast())
        // After the photo is made the shutter works again, and one row has been inserted through
        // the content resolver.
        assertTrue(shutter.isClickable)
        assertEquals(1, shadowOf(a.contentResolver).insertStatements.size)
    }

    @Test
    fun flashAndDelayTogglesCycleTheirIcons() {
        grant()
        val a = camera(null)
        // Clicks three times, recording the icon resource after each click.
        fun icons(id: Int) = (1..3).map {
            a.findViewById<ImageView>(id).run { performClick(); shadowOf(drawable).createdFromResId }
        }
        // Flash alternates between off and auto, so three clicks read off, auto, off; the delay
        // cycles through 5 s, 7 s and off.
        assertEquals(listOf(R.mipmap.cmaera_flash_off, R.mipmap.camera_flash_auto, R.mipmap.cmaera_flash_off), icons(R.id.cameraFlashModeImg))
        assertEquals(listOf(R.mipmap.camera_shoot_delay_5s, R.mipmap.camera_shoot_delay_7s, R.mipmap.camera_shoot_delay_off), icons(R.id.delayShootImg))
    }
}
