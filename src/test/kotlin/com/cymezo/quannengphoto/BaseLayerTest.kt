/*
 * Runs the shared base layer under Robolectric: the request helper on a bare BaseViewModel, and
 * ConfirmDialog hosted in a real activity with its listener and button wiring checked.
 */
package com.cymezo.quannengphoto

import android.view.View
import android.widget.TextView
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.baselib.network.AppException
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import com.cymezo.quannengphoto.ui.common.activity.WebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {

    @Test
    fun requestDeliversSuccessAndTurnsAThrowIntoTheErrorCallback() {
        val viewModel = BaseViewModel()
        var result: Int? = null
        var error: AppException? = null
        // The block's result, 42, reaches the success callback; it is awaited with waitFor rather
        // than read straight away.
        viewModel.request({ 6 * 7 }, { result = it }, { error = it })
        waitFor { result != null }
        assertEquals(42, result)
        viewModel.request({ throw IllegalStateException("boom") }, { result = it }, { error = it })
        waitFor { error != null }
        // A thrown exception reaches the error callback as an AppException carrying the original
        // message, and result staying 42 shows the success callback was skipped.
        assertEquals("boom", error!!.errorMsg)
        assertEquals(42, result)
    }

    @Test
    fun confirmDialogReachesItsListenerAndHidesAnEmptyButton() {
        // WebPageActivity serves only as a host with a supportFragmentManager for the dialog.
        val activity = Robolectric.buildActivity(WebPageActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        fun show(cancelText: String): ConfirmDialog = ConfirmDialog.newInstance("标题", "内容", "确定", cancelText).also {
            it.setListener(object : ConfirmDialog.ConfirmDialogListener {
                override fun onConfirm() { calls += "confirm" }
                override fun onCancel() { calls += "cancel" }
            })
            it.show(activity.supportFragmentManager, "confirm")
            idle()
        }
        // Each show builds a fresh dialog, so the confirm and cancel calls come from different
        // instances but land in the same list.
        show("取消").requireView().findViewById<TextView>(R.id.confirmBtn).performClick()
        val withCancel = show("取消").requireView()
        assertEquals(listOf("标题", "内容", "取消", "确定"), texts(withCancel))
        withCancel.findViewById<TextView>(R.id.cancelBtn).performClick()
        assertEquals(listOf("confirm", "cancel"), calls)
        // An empty cancel text hides the cancel button entirely.
        assertEquals(View.GONE, show("").requireView().findViewById<TextView>(R.id.cancelBtn).visibility)
    }
}
