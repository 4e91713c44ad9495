/*
 * Dialog built from a fixed layout whose single OK button only closes it. It takes no arguments,
 * so create is a plain constructor call and initArguments has nothing to read.
 */
package app.core.main.ui.order.dialog

import android.os.Bundle
import android.view.View
import com.cymezo.quannengphoto.R
import e.h.a.c.fragment.BaseDialogFragment

/**
 * Tells that the order's photos are in the album.
 */
class SaveSuccessDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_save_success

    override fun initArguments(bundle: Bundle) {
    }

    override fun initView(view: View) {
        view.findViewById<View>(R.id.okBtn).setOnClickListener { dismiss() }
    }

    companion object {
        fun create(): SaveSuccessDialog = SaveSuccessDialog()
    }
}
