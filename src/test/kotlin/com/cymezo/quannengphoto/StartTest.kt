/*
 * Checks the privacy prompt that MainActivity shows when it starts under Robolectric. Agreeing
 * removes the prompt and keeps the activity open, and a second start asks no more. Disagreeing
 * finishes the activity. The message's second link starts WebPageActivity with the agreement URL.
 * Each test calls start(), then finds the prompt by its fragment tag.
 */
package com.cymezo.quannengphoto

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import app.dialog.PrivacyDialog
import com.cymezo.quannengphoto.ui.common.activity.WebPageActivity
import com.cymezo.quannengphoto.ui.system.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * idle() runs the main looper's queued work, so whatever setup posted has run before a test
     * looks for the dialog.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * Gives null when no fragment has that tag, which the tests take to mean the prompt is gone.
     */
    private fun privacyDialog(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag("privacyDialog") as PrivacyDialog?

    @Test
    fun firstStartAsksOnceAndAgreeIsRemembered() {
        val first = start()
        val dialog = privacyDialog(first)!!
        assertTrue(dialog.dialog!!.isShowing)
        dialog.requireView().findViewById<TextView>(R.id.agreeBtn).performClick()
        idle()
        assertFalse(first.isFinishing)
        assertNull(privacyDialog(first))
        // A second activity built in this test also finds no prompt, so the agreement outlives the
        // first activity.
        assertNull(privacyDialog(start()))
    }

    @Test
    fun disagreeFinishes() {
        val activity = start()
        privacyDialog(activity)!!.requireView().findViewById<TextView>(R.id.disagreeBtn).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linkOpensWebPage() {
        val activity = start()
        val message = privacyDialog(activity)!!.requireView().findViewById<TextView>(R.id.messageTV)
        val text = message.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(listOf("《隐私政策》", "《用户协议》"), links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        links[1].onClick(message)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, started.component!!.className)
        assertEquals("https://www.app-docs.example/policy/agreement.html", started.getStringExtra("url"))
    }
}
