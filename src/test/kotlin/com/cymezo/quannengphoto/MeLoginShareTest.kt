package com.cymezo.quannengphoto

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.dialog.ShareDialog
import com.cymezo.quannengphoto.network.HttpRequestManger
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import com.cymezo.quannengphoto.ui.system.activity.LoginActivity
import com.cymezo.quannengphoto.ui.system.activity.MeActivity
import com.cymezo.quannengphoto.ui.system.activity.SettingActivity
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MeLoginShareTest {

    private val api get() = HttpRequestManger.apiServiceLazy

    @Test
    fun meShowsTheUserAndOrderCountAndItsRowsOpenWhatTheyName() {
        val base = backend()
        runBlocking {
            api.confirmElectronicOrder("""{"spec_id":1,"url":["u"],"is_change_clothes":false,"is_multi_background":false,"back_number":0}"""
                .toRequestBody("application/json".toMediaType()))
        }
        val count = runBlocking { api.getEleOrderList().result!!.size }
        val me = Robolectric.buildActivity(MeActivity::class.java).setup().get()
        waitFor { me.findViewById<TextView>(R.id.userNameTv).text == "游客" && me.findViewById<TextView>(R.id.eleorderNumTv).text == "共${count}单" }
        waitFor { me.findViewById<ImageView>(R.id.userHeadImg).drawable != null }
        fun open(id: Int): Intent {
            me.findViewById<View>(id).performClick()
            return shadowOf(me).nextStartedActivity
        }
        val pkg = "com.cymezo.quannengphoto.ui."
        mapOf(R.id.eleOrderLayout to "order.activtiy.OrderListActivity", R.id.customerLayout to "system.activity.CustomerActivity",
            R.id.feedbackLayout to "system.activity.FeedbackActivity", R.id.settingLayout to "system.activity.SettingActivity",
            R.id.userHeadImg to "system.activity.SettingActivity").forEach { (id, screen) ->
            assertEquals(pkg + screen, open(id).component!!.className)
        }
        assertEquals(base + "print/orders", open(R.id.printOrderLayout).getStringExtra("url"))
        assertEquals("https://render.yunfengdie.cn/p/q/kd01637x", open(R.id.guideLayout).getStringExtra("url"))
        me.findViewById<View>(R.id.shareLayout).performClick()
        idle()
        assertTrue(me.supportFragmentManager.findFragmentByTag("shareDialog") is ShareDialog)
        // no store app: a message; with one: its page for this app
        me.findViewById<View>(R.id.goScoreLayout).performClick()
        assertEquals("未找到应用市场", latestToast())
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cymezo.quannengphoto"))
        shadowOf(me.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store"; name = "StoreActivity" }
        })
        assertEquals(market.data, open(R.id.goScoreLayout).data)
    }

    private fun login(): ActivityController<LoginActivity> = Robolectric.buildActivity(LoginActivity::class.java).setup()

    private fun wechatAnswer(activity: LoginActivity, errCode: Int, code: String?) = LocalBroadcastManager.getInstance(activity)
        .sendBroadcast(Intent("actionLogin").putExtra("errCode", errCode).putExtra("code", code))

    private fun linkDialog(activity: LoginActivity) = activity.supportFragmentManager.findFragmentByTag("dialog") as ConfirmDialog?

    /** Signs in with code and answers the link dialog with button (null: expects none); true when the screen closed. */
    private fun signIn(code: String, button: Int?): Boolean {
        val controller = login()
        val activity = controller.get()
        wechatAnswer(activity, 0, code)
        waitFor { activity.isFinishing || linkDialog(activity) != null }
        if (button == null) assertNull(linkDialog(activity)) else {
            val dialog = linkDialog(activity)!!.requireView()
            assertEquals(listOf("关联提示", "检测到已有关联账号，是否选择与新游客账号关联，关联后原有数据将被清空", "登录老帐号", "关联新账号"), texts(dialog))
            dialog.findViewById<View>(button).performClick()
            waitFor { activity.isFinishing }
        }
        return activity.isFinishing.also { controller.pause().stop().destroy() }
    }

    @Test
    fun wechatCodeSignsInAndAnIdentityOfAnotherAccountAsksBeforeLinking() {
        backend()
        assertTrue(signIn("newcomer", null))
        // declining keeps the identity with the other account, so it asks again; confirming links it
        assertTrue(signIn("returning", R.id.cancelBtn))
        assertTrue(signIn("returning", R.id.confirmBtn))
        assertTrue(signIn("returning", null))
    }

    @Test
    fun failedWechatAnswerAndMissingWechatStayWhileQqAndTouristClose() {
        backend()
        val activity = login().get()
        wechatAnswer(activity, -4, "denied")
        waitFor { latestToast() == "微信登录失败" }
        activity.findViewById<View>(R.id.wechatLoginLayout).performClick()
        assertEquals("未安装微信", latestToast())
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.qqLoginLayout).performClick()
        waitFor { activity.isFinishing }
        val tourist = login().get()
        tourist.findViewById<View>(R.id.touristLoginLayout).performClick()
        assertTrue(tourist.isFinishing)
    }

    @Test
    fun shareDialogSendsEachTypeToEachTargetAndNeedsWechat() {
        val host = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val apps = shadowOf(host.packageManager)
        listOf("com.tencent.mm", "com.tencent.mobileqq").forEach { apps.installPackage(PackageInfo().apply { packageName = it }) }
        val image = File(host.cacheDir, "photo.png")
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        fun send(dialog: ShareDialog, target: Int): Intent? {
            dialog.show(host.supportFragmentManager, "share")
            idle()
            dialog.requireView().findViewById<View>(target).performClick()
            idle()
            assertNull(host.supportFragmentManager.findFragmentByTag("share"))
            return shadowOf(host).nextStartedActivity
        }
        val targets = mapOf(R.id.shareQQLayout to "com.tencent.mobileqq", R.id.shareWechatLayout to "com.tencent.mm",
            R.id.sharePengyouLayout to "com.tencent.mm")
        targets.forEach { (target, app) ->
            val picture = send(ShareDialog.newImageInstance(image.path), target)!!
            assertEquals(listOf(Intent.ACTION_SEND, app, "image/*"), listOf(picture.action, picture.`package`, picture.type))
            assertNotNull(picture.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
            mapOf(ShareDialog.newUrlInstance("https://photo.example/p/1") to "https://photo.example/p/1",
                ShareDialog.newAppInstance() to "https://share.example/apps/DownloadPage/index.html").forEach { (dialog, url) ->
                val page = send(dialog, target)!!
                assertEquals(listOf(Intent.ACTION_SEND, app, "text/plain"), listOf(page.action, page.`package`, page.type))
                assertTrue(page.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n" + url))
            }
        }
        apps.deletePackage("com.tencent.mm")
        assertNull(send(ShareDialog.newAppInstance(), R.id.shareQQLayout))
        assertEquals("未安装微信", latestToast())
    }
}
