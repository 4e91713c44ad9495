/*
 * Tests the main screen's spec list: loading it from the server, opening a spec on tap, showing
 * the error state while the server is down and reloading through its button. It also checks that
 * the server answers 404 for an unknown spec id.
 */
package com.cymezo.quannengphoto

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.cymezo.quannengphoto.ui.system.activity.MainActivity
import com.cymezo.quannengphoto.ui.system.adapter.SpecListAdapter
import com.cymezo.quannengphoto.viewmodel.requestSpecDetail
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpecListTest {

    /**
     * The specs' names, in adapter order.
     */
    private fun specNames(list: RecyclerView) = (list.adapter as SpecListAdapter).data.map { it.spec_name }

    @Test
    fun listShowsTheServersSpecsAndATapOpensOne() {
        backend()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.specRecyclerView)
        // The list loads asynchronously; its first child shows that the data has been bound.
        waitFor { list.childCount > 0 }
        assertEquals(listOf("一寸", "二寸", "小一寸", "社保卡", "半身照"), specNames(list))
        assertEquals("二寸", list.getChildAt(1).findViewById<TextView>(R.id.specNameTv).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.statusView).visibility)
        // The second row is spec 2, which the started intent carries as "specId".
        list.getChildAt(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.cymezo.quannengphoto.ui.spec.activity.SpecDetailActivity", started.component!!.className)
        assertEquals(2, started.getIntExtra("specId", 0))
    }

    @Test
    fun failedLoadShowsTheErrorStateAndItsButtonLoadsAgain() {
        // The port is saved so that the server restarts at the same address the app already uses.
        val port = java.net.URI(backend()).port
        BackendServer.stop()
        val activity = try {
            Robolectric.buildActivity(MainActivity::class.java).setup().get().also { activity ->
                waitFor { activity.findViewById<TextView>(R.id.statusTitleTv).text == "请检查网络设置或稍后重试" }
            }
        } finally {
            BackendServer.start(port)
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.statusView).visibility)
        // The status button reloads the list, and the error view hides once rows appear.
        activity.findViewById<Button>(R.id.statusBtn).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.specRecyclerView)
        waitFor { list.childCount > 0 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.statusView).visibility)
    }

    @Test
    fun serverRejectsAnUnknownSpecId() {
        backend()
        // Calls requestSpecDetail directly, with no screen involved.
        val answer = runBlocking { requestSpecDetail(424242) }
        assertEquals(404, answer.code)
        assertEquals("规格不存在", answer.error)
    }
}
