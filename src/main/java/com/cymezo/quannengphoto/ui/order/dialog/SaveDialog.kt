/*
 * A bottom-style dialog fragment that lets the user deliver an order's photo in one of three ways:
 * save it to the phone, copy an extraction address and code, or send it by email. The order
 * arrives serialized in the arguments, and initArguments puts it into the view model. initView
 * then reads the order's extraction code and wires the radio buttons, so the view model must be
 * filled before the view is built. Checking a radio button swaps the icons, the hint text, the
 * button label and the visible input panel. The save button then acts on whichever button is
 * checked. A save reported through the view model's saveSuccess opens a separate success dialog.
 */
package com.cymezo.quannengphoto.ui.order.dialog

import android.graphics.drawable.Drawable
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import e.h.a.c.fragment.BaseVmFragment
import app.core.main.ui.order.dialog.SaveSuccessDialog
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.model.bean.apiV2.InfoOrderEle
import com.cymezo.quannengphoto.viewmodel.SaveViewModel
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.BarUtils
import java.util.regex.Pattern

class SaveDialog : BaseVmFragment<SaveViewModel>() {

    private var mSaveDialogListener: SaveDialogListener? = null

    companion object {
        /**
         * The order is stored under the key "orderBean", the same key initArguments reads back, so
         * the two must stay equal.
         */
        fun newInstance(orderBean: InfoOrderEle): SaveDialog {
            val args = Bundle()
            args.putSerializable("orderBean", orderBean)
            val fragment = SaveDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Each of the six icons is loaded on first use and needs the fragment to be attached to a
     * context. The "Passed" ones are the checked icons and the others are the unchecked icons.
     */
    private val mDrawableLocationPassed: Drawable by lazy {
        ContextCompat.getDrawable(context!!, R.mipmap.save_load_select)!!
    }

    private val mDrawableLocation: Drawable by lazy {
        ContextCompat.getDrawable(context!!, R.mipmap.save_load_unselect)!!
    }

    private val mDrawableCodePassed: Drawable by lazy {
        ContextCompat.getDrawable(context!!, R.mipmap.save_code_select)!!
    }

    private val mDrawableCode: Drawable by lazy {
        ContextCompat.getDrawable(context!!, R.mipmap.save_code_unselect)!!
    }

    private val mDrawableMailPassed: Drawable by lazy {
        ContextCompat.getDrawable(context!!, R.mipmap.save_mail_select)!!
    }

    private val mDrawableMail: Drawable by lazy {
        ContextCompat.getDrawable(context!!, R.mipmap.save_mail_unselect)!!
    }


    /**
     * Bounds must be set first because setCompoundDrawables draws each drawable with its current
     * bounds, which are empty until set.
     */
    private fun initRadioButton() {
        setBounds(mDrawableCode)
        setBounds(mDrawableCodePassed)
        setBounds(mDrawableLocation)
        setBounds(mDrawableLocationPassed)
        setBounds(mDrawableMail)
        setBounds(mDrawableMailPassed)
        val locationRb = requireView().findViewById<RadioButton>(R.id.downloadRb)
        val codeRb = requireView().findViewById<RadioButton>(R.id.codeRb)
        val mailRb = requireView().findViewById<RadioButton>(R.id.emailRb)
        // Each call puts a listener on one button that greys out the other two when it becomes
        // checked. The argument order pairs each other button with its own unchecked icon:
        // checking codeRb gives locationRb the location icon and mailRb the mail icon. The last
        // argument picks the panel: 0 for download, 1 for code, 2 for mail.
        selectRadio(locationRb, codeRb, mailRb, mDrawableLocationPassed, mDrawableCode, mDrawableMail, 0)
        selectRadio(codeRb, locationRb, mailRb, mDrawableCodePassed, mDrawableLocation, mDrawableMail, 1)
        selectRadio(mailRb, codeRb, locationRb, mDrawableMailPassed, mDrawableCode, mDrawableLocation, 2)

        requireView().findViewById<Button>(R.id.saveBtn).setOnClickListener {
            val saveTypeRadioGroup = requireView().findViewById<RadioGroup>(R.id.saveTypeRadioGroup)
            // If no button is checked, the id is -1, matches no branch, and the click does
            // nothing.
            when (saveTypeRadioGroup.checkedRadioButtonId) {
                R.id.downloadRb -> {
                    saveIdPhoto()
                }
                R.id.codeRb -> {
                    copyExtractInfo()
                }
                R.id.emailRb -> {
                    sendEmail()
                }
            }
        }
    }

    private fun saveIdPhoto() {
        //点击保存
        mViewModel.savePhoto()
    }

    /**
     * The listener reacts only to becoming checked. When a button is unchecked, the button that
     * was checked instead repaints all three itself.
     */
    private fun selectRadio(selectRb: RadioButton, aRb: RadioButton, bRb: RadioButton, selectDrawable: Drawable, aDw: Drawable, bDw: Drawable, flag: Int) {
        selectRb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                buttonView.setTextColor(ContextCompat.getColor(context!!, R.color.normarlButtonColor))
                buttonView.setCompoundDrawables(null, selectDrawable, null, null)

                aRb.setTextColor(ContextCompat.getColor(context!!, R.color.normalTextColor))
                aRb.setCompoundDrawables(null, aDw, null, null)
                bRb.setTextColor(ContextCompat.getColor(context!!, R.color.normalTextColor))
                bRb.setCompoundDrawables(null, bDw, null, null)

                // Flag 0 hides the whole content frame. Flags 1 and 2 show it with exactly one of
                // the code or mail layouts visible.
                when (flag) {
                    0 -> {
                        requireView().findViewById<TextView>(R.id.tipsTv).text = "直接保存至手机会对照片进行压缩哦（影响照片大小）"
                        requireView().findViewById<Button>(R.id.saveBtn).text = "保存到手机相册"
                        requireView().findViewById<FrameLayout>(R.id.contentFl).visibility = View.GONE
                    }
                    1 -> {
                        requireView().findViewById<TextView>(R.id.tipsTv).text = "请在“电脑浏览器”中打开网址提取证件照"
                        requireView().findViewById<Button>(R.id.saveBtn).text = "复制地址及提取码"
                        requireView().findViewById<FrameLayout>(R.id.contentFl).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.codeLayout).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.mailLayout).visibility = View.GONE
                    }
                    2 -> {
                        requireView().findViewById<TextView>(R.id.tipsTv).text = "为了保证照片能正常发送，请输入有效的邮箱地址"
                        requireView().findViewById<Button>(R.id.saveBtn).text = "发送到指定邮箱"
                        requireView().findViewById<FrameLayout>(R.id.contentFl).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.codeLayout).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.mailLayout).visibility = View.VISIBLE
                    }
                }
            }
        }
    }


    /**
     * The bounds are anchored at the origin and sized to the drawable's minimum width and height.
     */
    private fun setBounds(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    }

    override fun initArguments(bundle: Bundle) {
        // A missing key gives null, which the nullable cast accepts. The order can therefore be
        // null, and later reads of it use safe calls.
        mViewModel.orderBean.value = bundle.getSerializable("orderBean") as InfoOrderEle?
    }

    override fun initView(view: View) {
        // These texts match the flag 0 texts in selectRadio. The listeners fire only on a change,
        // so the starting texts for the download option are set here directly.
        requireView().findViewById<TextView>(R.id.tipsTv).text = "直接保存至手机会对照片进行压缩哦（影响照片大小）"
        requireView().findViewById<Button>(R.id.saveBtn).text = "保存到手机相册"
        // If the order or its code is null, the text is set to null and shows as empty.
        requireView().findViewById<TextView>(R.id.downloadCodeTv).text = mViewModel.orderBean.value?.extraction_code
        initRadioButton()

        requireView().findViewById<ImageView>(R.id.topDismissImg).setOnClickListener { dismiss() }
        requireView().findViewById<ImageView>(R.id.closeImg).setOnClickListener { dismiss() }
    }

    override fun createObserver() {
        // Every value emitted, whatever it holds, shows a new success dialog. The context is cast
        // to AppCompatActivity, so the host must be one.
        mViewModel.saveSuccess.observe(this, Observer {
            SaveSuccessDialog.create().show((context as AppCompatActivity).supportFragmentManager, "saveSuccessDialog")
        })
    }

    private fun checkEmail(email: String): Boolean {
        val regex = "\\w+([.-]\\w+)*@\\w+([.-]\\w+)*\\.\\w+"
        return Pattern.matches(regex, email)
    }

    /**
     * Runs in onStart so the dialog's window exists. The height is the display's pixel height less
     * the status bar's. If there is no window, the attributes are left unchanged.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        var params: WindowManager.LayoutParams? = null
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        window?.run {
            params = attributes
        }

        params?.run {
            height = dm.heightPixels - BarUtils.getStatusBarHeight()
        }
        window?.attributes = params
    }

    override fun isBottomStyle(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_save
    }

    /**
     * The empty check runs first, so blank input gets its own message before the pattern check.
     * The title, file name and body are passed as typed and may be empty.
     */
    fun sendEmail() {
        val mailEt = requireView().findViewById<EditText>(R.id.mailEt)
        if (mailEt.text.isEmpty()) {
            ToastUtils.showShort("请输入邮箱！")
            return
        }

        if (!checkEmail(mailEt.text.toString())) {
            ToastUtils.showShort("请输入正常的邮箱！")
            return
        }
        mViewModel.sendEmail(mailEt.text.toString(), requireView().findViewById<EditText>(R.id.mailTitleEt).text.toString(), requireView().findViewById<EditText>(R.id.mailFileNameEt).text.toString()
                        , requireView().findViewById<EditText>(R.id.mailContentEt).text.toString())
    }

    fun copyExtractInfo() {
        // isEmpty is null when the order or its code is null. Only an explicit false counts as
        // having a code, so a null or empty code both take the failure branch.
        val isEmpty = mViewModel.orderBean.value?.extraction_code?.isEmpty()
        if (isEmpty == false) {
            val cm = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The copied text puts the fixed address on the first line and the code on the second.
            // The dialog closes only after a successful copy.
            val mClipData = ClipData.newPlainText("url&code", "提取地址：www.pickup-site.example/t\n提取码: ${mViewModel.orderBean.value?.extraction_code}")
            cm.setPrimaryClip(mClipData)
            ToastUtils.showShort("复制成功")
            dismiss()
        } else ToastUtils.showShort("复制失败")

    }

    interface SaveDialogListener {
        fun onSaveSuccess()

        /**
         * The four parameters are in the same order sendEmail passes the address, title, file name
         * and body to the view model.
         */
        fun onEmailSend(email: String, title: String, fileName: String, content: String)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
