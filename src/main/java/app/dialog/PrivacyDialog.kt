/*
 * Shows a privacy consent prompt as a fragment. initView builds the message text with SpanUtils,
 * attaching two clickable spans that open policy pages in WebPageActivity, and wires the agree and
 * disagree buttons to the listener. The host must call setListener for the buttons to do anything.
 * No arguments are needed, so newInstance attaches an empty Bundle.
 */
package app.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import e.h.a.c.fragment.BaseVmFragment
import com.blankj.utilcode.util.SpanUtils
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.ui.common.activity.WebPageActivity

class PrivacyDialog : BaseVmFragment<BaseViewModel>() {


    /**
     * Set only through setListener; while it is null, the safe calls make taps on both buttons do
     * nothing.
     */
    private var listener: AgreementListener? = null

    override fun initArguments(bundle: Bundle) {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_privacy_protocol
    }


    /**
     * 可点击的跳转隐私协议
     */
    private val privacySpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            // activity!! throws if the span is tapped while the fragment is not attached to an
            // activity.
            WebPageActivity.start(activity!!, "https://www.app-docs.example/policy/")
        }

        // Overrides the default link styling: the link text is drawn blue and not underlined.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLUE
            ds.isUnderlineText = false
        }
    }
    /**
     * 可点击的跳转用户协议
     */
    private val userAgreementSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            WebPageActivity.start(activity!!, "https://www.app-docs.example/policy/agreement.html")

        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLUE
            ds.isUnderlineText = false
        }
    }

    override fun initView(view: View) {

        val messageTV: TextView = requireView().findViewById(R.id.messageTV)
        // Each setClickSpan applies to the segment appended just before it, so only the two
        // bracketed titles become links and the joining text stays plain.
        SpanUtils.with(messageTV)
            .append("欢迎使用全能证件照！我们非常重视您的隐私及个人信息保护。所以在您使用全能证件照之前，请仔细阅读我们的")
            .append("《隐私政策》").setClickSpan(privacySpan).append("和").append("《用户协议》").setClickSpan(userAgreementSpan)
            .append("。在您同意并接受全部条款后方可开始体验全能证件照，感谢您的信任。")
            .create()

        requireView().findViewById<Button>(R.id.agreeBtn).setOnClickListener {
            listener?.onAgree()
        }
        requireView().findViewById<Button>(R.id.disagreeBtn).setOnClickListener {
            listener?.onDisagree()
        }
    }


    override fun initData() {


    }

    interface AgreementListener {
        fun onAgree()
        fun onDisagree()
    }

    fun setListener(listener: AgreementListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The Bundle is empty because initArguments here ignores its argument.
         */
        fun newInstance(): PrivacyDialog {
            val fragment = PrivacyDialog()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
