/*
 * Offers share targets in a bottom-style dialog fragment. Each of the three factories stores a
 * type code in the arguments, plus an image path or a URL where needed, and initArguments copies
 * them into fields. The QQ, WeChat and Moments rows each choose a ShareHelper call by type, then
 * dismiss. For image shares, the bitmap is loaded from path at tap time through ImageUtils. The
 * cancel text only dismisses.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import e.h.a.c.fragment.BaseVmFragment
import app.share.ShareHelper
import com.umeng.socialize.bean.SHARE_MEDIA
import com.blankj.utilcode.util.ImageUtils
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.quannengphoto.R

class ShareDialog : BaseVmFragment<BaseViewModel>() {


    private var url: String? = null
    private var path: String? = null
    /**
     * Stays 0 if the "type" key is missing, because getInt defaults to 0. No branch matches 0, so
     * a share row then only dismisses.
     */
    private var type: Int = 0

    companion object {
        const val TYPE_IMAGE = 1
        const val TYPE_URL = 2
        const val TYPE_APP = 3

        fun newImageInstance(path: String): ShareDialog {
            val fragment = ShareDialog()
            val bundle = Bundle()
            bundle.putString("path", path)
            bundle.putInt("type", TYPE_IMAGE)
            fragment.arguments = bundle
            return fragment
        }

        fun newUrlInstance(url: String): ShareDialog {
            val fragment = ShareDialog()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putInt("type", TYPE_URL)
            fragment.arguments = bundle
            return fragment
        }

        fun newAppInstance(): ShareDialog {
            val fragment = ShareDialog()
            val bundle = Bundle()
            bundle.putInt("type", TYPE_APP)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The keys must match the factories. "path" is set only for TYPE_IMAGE and "url" only for
     * TYPE_URL, so the other field reads back null.
     */
    override fun initArguments(bundle: Bundle) {
        url = bundle.getString("url")
        path = bundle.getString("path")
        type = bundle.getInt("type")
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_share
    }

    override fun initView(view: View) {
        // dialog is nullable, so this call is skipped when no Dialog exists.
        dialog?.setCanceledOnTouchOutside(true)
        requireView().findViewById<ConstraintLayout>(R.id.shareQQLayout).setOnClickListener {
            // Example: a dialog from newUrlInstance has type 2, so this row calls shareWebPage
            // with SHARE_MEDIA.QQ and the stored url.
            when (type) {
                TYPE_IMAGE -> ShareHelper.shareBitmapToQq(
                    activity!!, ImageUtils.getBitmap(path)
                )
                TYPE_URL -> ShareHelper.shareWebPage(activity!!, SHARE_MEDIA.QQ, url)
                TYPE_APP -> ShareHelper.shareToQq(activity!!)
            }
            // Runs after whichever share call was made, and also when no branch matched.
            dismiss()
        }
        requireView().findViewById<ConstraintLayout>(R.id.shareWechatLayout)
            .setOnClickListener {
                when (type) {
                    TYPE_IMAGE -> ShareHelper.shareBitmapToWeixin(
                        activity!!, ImageUtils.getBitmap(path)
                    )
                    TYPE_URL -> ShareHelper.shareWebPage(activity!!, SHARE_MEDIA.WEIXIN, url)
                    TYPE_APP -> ShareHelper.shareToWeixin(activity!!)
                }
                dismiss()
            }
        requireView().findViewById<ConstraintLayout>(R.id.sharePengyouLayout)
            .setOnClickListener {//朋友圈
                when (type) {
                    TYPE_IMAGE -> ShareHelper.shareBitmapToMoments(
                        activity!!, ImageUtils.getBitmap(path)
                    )
                    // WEIXIN_CIRCLE is what separates this row from the WeChat row, which uses
                    // WEIXIN for the same URL case.
                    TYPE_URL -> ShareHelper.shareWebPage(activity!!, SHARE_MEDIA.WEIXIN_CIRCLE, url)
                    TYPE_APP -> ShareHelper.shareToMoments(activity!!)
                }
                dismiss()
            }
        requireView().findViewById<TextView>(R.id.cancelTv)
            .setOnClickListener {
                dismiss()
            }

    }

    override fun initData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returning true makes BaseVmFragment use its bottom style for this dialog.
     */
    override fun isBottomStyle(): Boolean {
        return true
    }
}
