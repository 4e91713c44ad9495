/*
 * Robolectric tests for the user screen, the login screen and the share dialog, run against the
 * server that backend() brings up. Each test first sets up data through the api, then builds
 * activities, clicks their views and checks the intents recorded by the shadows, the toasts, the
 * fragments found by tag and the user store. Login answers are injected by broadcasting a local
 * "actionLogin" intent that carries errCode and code. The share test installs or removes packages
 * in the shadow package manager to control which targets can start. Asynchronous loads are awaited
 * with waitFor, and pending main-looper work is drained with idle() before each check.
 */
package com.cymezo.quannengphoto

import android.app.Activity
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
import app.shared.base.store.UserManager
import com.cymezo.quannengphoto.network.HttpRequestManger
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import com.cymezo.quannengphoto.ui.system.activity.LoginActivity
import com.cymezo.quannengphoto.ui.system.activity.MainActivity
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

    /**
     * A getter rather than a stored value, so every use reads HttpRequestManger.apiServiceLazy
     * again instead of keeping one instance.
     */
    private val api get() = HttpRequestManger.apiServiceLazy

    @Test
    fun meShowsTheUserAndOrderCountAndItsRowsOpenWhatTheyName() {
        // backend() returns the server's base URL, which is used below to build the expected
        // print-orders address.
        val base = backend()
        runBlocking {
            // Confirms one order first, so the order count checked below is read back while at
            // least this order exists.
            api.confirmElectronicOrder("""{"spec_id":1,"url":["u"],"is_change_clothes":false,"is_multi_background":false,"back_number":0}"""
                .toRequestBody("application/json".toMediaType()))
        }
        // The count is read from the server rather than hard-coded, so the label check holds for
        // whatever the list returns; with 3 orders the label must read 共3单.
        val count = runBlocking { api.getEleOrderList().result!!.size }
        val me = Robolectric.buildActivity(MeActivity::class.java).setup().get()
        // The name and the count label load asynchronously, and both must match in the same poll.
        waitFor { me.findViewById<TextView>(R.id.userNameTv).text == "游客" && me.findViewById<TextView>(R.id.eleorderNumTv).text == "共${count}单" }
        waitFor { me.findViewById<ImageView>(R.id.userHeadImg).drawable != null }
        // Each call pops one recorded intent, so every click passed here must start exactly one
        // activity, or later calls read the wrong intent.
        fun open(id: Int): Intent {
            me.findViewById<View>(id).performClick()
            return shadowOf(me).nextStartedActivity
        }
        // Each relative name below is appended to this prefix to give the full class name expected
        // in the started component.
        val pkg = "com.cymezo.quannengphoto.ui."
        // Both settingLayout and userHeadImg are expected to open SettingActivity.
        mapOf(R.id.eleOrderLayout to "order.activtiy.OrderListActivity", R.id.customerLayout to "system.activity.CustomerActivity",
            R.id.feedbackLayout to "system.activity.FeedbackActivity", R.id.settingLayout to "system.activity.SettingActivity",
            R.id.userHeadImg to "system.activity.SettingActivity").forEach { (id, screen) ->
            assertEquals(pkg + screen, open(id).component!!.className)
        }
        // The print-orders row passes its page through the "url" extra, built as the server base
        // plus "print/orders".
        assertEquals(base + "print/orders", open(R.id.printOrderLayout).getStringExtra("url"))
        assertEquals("https://render.yunfengdie.cn/p/q/kd01637x", open(R.id.guideLayout).getStringExtra("url"))
        // The dialog's fragment transaction runs on the main looper, so idle() must run before the
        // fragment can be found by its "shareDialog" tag.
        me.findViewById<View>(R.id.shareLayout).performClick()
        idle()
        assertTrue(me.supportFragmentManager.findFragmentByTag("shareDialog") is ShareDialog)
        // no store app: a message; with one: its page for this app
        me.findViewById<View>(R.id.goScoreLayout).performClick()
        assertEquals("未找到应用市场", latestToast())
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cymezo.quannengphoto"))
        // Registering a resolver makes the market intent resolvable, so the second click must
        // start an intent whose data equals that market URI.
        shadowOf(me.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store"; name = "StoreActivity" }
        })
        assertEquals(market.data, open(R.id.goScoreLayout).data)
    }

    /**
     * Runs a new LoginActivity through the full setup lifecycle.
     */
    private fun login(): ActivityController<LoginActivity> = Robolectric.buildActivity(LoginActivity::class.java).setup()

    /**
     * A local broadcast with action "actionLogin": errCode -4 leads to the failure toast, while 0
     * together with a code continues the sign-in.
     */
    private fun wechatAnswer(activity: LoginActivity, errCode: Int, code: String?) = LocalBroadcastManager.getInstance(activity)
        .sendBroadcast(Intent("actionLogin").putExtra("errCode", errCode).putExtra("code", code))

    /**
     * Nullable cast, so a poll can wait until a fragment tagged "dialog" exists; it returns null
     * until then.
     */
    private fun linkDialog(activity: LoginActivity) = activity.supportFragmentManager.findFragmentByTag("dialog") as ConfirmDialog?

    /** Clicks id on from and starts the screen that click asked for. */
    private fun <T : Activity> open(from: Activity, id: Int, screen: Class<T>): ActivityController<T> {
        from.findViewById<View>(id).performClick()
        // The screen is built from the intent the click recorded, so it receives the same extras
        // the app put on it.
        return Robolectric.buildActivity(screen, shadowOf(from).nextStartedActivity).setup()
    }

    /**
     * Reaches MeActivity the way a user does, through meBtn on MainActivity.
     */
    private fun me() = open(Robolectric.buildActivity(MainActivity::class.java).setup().get(), R.id.meBtn, MeActivity::class.java)

    private fun shows(me: MeActivity, name: String, orders: String) = waitFor {
        me.findViewById<TextView>(R.id.userNameTv).text == name && me.findViewById<TextView>(R.id.eleorderNumTv).text == orders
    }

    @Test
    fun signingInFromSettingsToAnotherAccountMakesMeShowThatAccountAfterARestartToo() {
        backend()
        runBlocking {
            api.confirmElectronicOrder("""{"spec_id":1,"url":["u"],"is_change_clothes":false,"is_multi_background":false,"back_number":0}"""
                .toRequestBody("application/json".toMediaType()))
        }
        val me = me()
        shows(me.get(), "游客", "共${runBlocking { api.getEleOrderList().result!!.size }}单")
        // Me → Settings → login row: each screen is built from the intent its predecessor started.
        val login = open(open(me.get(), R.id.settingLayout, SettingActivity::class.java).get(), R.id.loginLayout, LoginActivity::class.java).get()
        // an answer with an error code signs nobody in
        wechatAnswer(login, -4, "returning")
        waitFor { latestToast() == "微信登录失败" }
        // A failed answer leaves no bound user and keeps the login screen open.
        assertNull(UserManager.getBindUserInfo())
        assertFalse(login.isFinishing)
        // A success answer with the code "returning" brings up the confirm dialog instead of
        // finishing at once.
        wechatAnswer(login, 0, "returning")
        waitFor { linkDialog(login) != null }
        val keepOld = linkDialog(login)!!.requireView().findViewById<TextView>(R.id.cancelBtn)
        assertEquals("登录老帐号", keepOld.text)
        // The cancel button, labelled 登录老帐号, keeps the existing account and finishes the login
        // screen.
        keepOld.performClick()
        waitFor { login.isFinishing }
        // Pausing and resuming the same Me screen makes it reload: it now shows 老用户 with 共0单, so
        // the earlier order does not belong to this account.
        shows(me.pause().resume().get(), "老用户", "共0单")
        // The screen is destroyed and a new one is built, to check that the sign-in outlives this
        // activity instance.
        me.pause().stop().destroy()
        shows(me().get(), "老用户", "共0单")
    }

    @Test
    fun failedWechatAnswerAndMissingWechatStayWhileQqAndTouristClose() {
        backend()
        val activity = login().get()
        wechatAnswer(activity, -4, "denied")
        waitFor { latestToast() == "微信登录失败" }
        // No package is installed in the shadow package manager, so this click only shows 未安装微信.
        activity.findViewById<View>(R.id.wechatLoginLayout).performClick()
        assertEquals("未安装微信", latestToast())
        assertFalse(activity.isFinishing)
        // The QQ click finishes asynchronously and needs a wait; the tourist click below finishes
        // synchronously and is asserted at once.
        activity.findViewById<View>(R.id.qqLoginLayout).performClick()
        waitFor { activity.isFinishing }
        // A new instance, because the first one is already finishing.
        val tourist = login().get()
        tourist.findViewById<View>(R.id.touristLoginLayout).performClick()
        assertTrue(tourist.isFinishing)
    }

    @Test
    fun shareDialogSendsEachTypeToEachTargetAndNeedsWechat() {
        // SettingActivity only hosts the dialog and records the intents it starts.
        val host = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val apps = shadowOf(host.packageManager)
        // Installs both packages so that every target can start.
        listOf("com.tencent.mm", "com.tencent.mobileqq").forEach { apps.installPackage(PackageInfo().apply { packageName = it }) }
        val image = File(host.cacheDir, "photo.png")
        // Writes a real 8 x 8 PNG into the cache directory for the image share.
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Shows the dialog under the "share" tag, clicks one target and returns the started
        // intent, or null if nothing started.
        fun send(dialog: ShareDialog, target: Int): Intent? {
            dialog.show(host.supportFragmentManager, "share")
            idle()
            dialog.requireView().findViewById<View>(target).performClick()
            idle()
            // Every click must dismiss the dialog, even when no activity starts.
            assertNull(host.supportFragmentManager.findFragmentByTag("share"))
            return shadowOf(host).nextStartedActivity
        }
        // Both of the last two targets send to the same package, so the map has three entries but
        // only two apps.
        val targets = mapOf(R.id.shareQQLayout to "com.tencent.mobileqq", R.id.shareWechatLayout to "com.tencent.mm",
            R.id.sharePengyouLayout to "com.tencent.mm")
        targets.forEach { (target, app) ->
            val picture = send(ShareDialog.newImageInstance(image.path), target)!!
            assertEquals(listOf(Intent.ACTION_SEND, app, "image/*"), listOf(picture.action, picture.`package`, picture.type))
            assertNotNull(picture.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
            // URL and app shares send text/plain; only the end of EXTRA_TEXT is checked, a newline
            // followed by the link.
            mapOf(ShareDialog.newUrlInstance("https://photo.example/p/1") to "https://photo.example/p/1",
                ShareDialog.newAppInstance() to "https://share.example/apps/DownloadPage/index.html").forEach { (dialog, url) ->
                val page = send(dialog, target)!!
                assertEquals(listOf(Intent.ACTION_SEND, app, "text/plain"), listOf(page.action, page.`package`, page.type))
                assertTrue(page.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n" + url))
            }
        }
        // Once com.tencent.mm is removed, even the QQ target starts nothing and only the toast
        // shows, so every share needs that package.
        apps.deletePackage("com.tencent.mm")
        assertNull(send(ShareDialog.newAppInstance(), R.id.shareQQLayout))
        assertEquals("未安装微信", latestToast())
    }
}
