/*
 * Confirmation dialog whose four texts come from the arguments set in newInstance and whose
 * buttons report back through an optional listener. initView fills each text view through
 * showText, so any text left empty hides its view. For example, an empty cancelText leaves only
 * the confirm button.
 */
package com.cymezo.quannengphoto.ui.common.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.quannengphoto.R
import e.h.a.c.fragment.BaseVmFragment

/**
 * A title, a content and two buttons; an empty text hides its view.
 */
class ConfirmDialog : BaseVmFragment<BaseViewModel>() {

    /**
     * Held only in memory, so it is set through setListener after the dialog is created.
     */
    private var listener: ConfirmDialogListener? = null

    interface ConfirmDialogListener {
        fun onConfirm()
        fun onCancel()
    }

    fun setListener(listener: ConfirmDialogListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_confirm

    override fun initArguments(bundle: Bundle) {
    }

    override fun initView(view: View) {
        // Throws when the dialog was built without newInstance, since initArguments stores
        // nothing.
        val args = requireArguments()
        showText(view.findViewById(R.id.titleTv), args.getString("title"))
        showText(view.findViewById(R.id.contentTv), args.getString("content"))
        // dismiss runs before the callback, so the dialog is closing when the listener acts; with
        // no listener the button only closes it.
        showText(view.findViewById<TextView>(R.id.confirmBtn), args.getString("confirmText")).setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
        showText(view.findViewById<TextView>(R.id.cancelBtn), args.getString("cancelText")).setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
    }

    /**
     * Returns the same view so a click listener can be chained onto it.
     */
    private fun showText(view: TextView, text: String?): TextView {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        return view
    }

    companion object {
        fun newInstance(title: String, content: String, confirmText: String, cancelText: String): ConfirmDialog {
            val fragment = ConfirmDialog()
            fragment.arguments = Bundle().apply {
                putString("title", title)
                putString("content", content)
                putString("confirmText", confirmText)
                putString("cancelText", cancelText)
            }
            return fragment
        }
    }
}
