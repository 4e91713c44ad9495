/*
 * Previews the generated ID photos before purchase and lets the user choose between an
 * electronic-photo tab and a print tab, and toggle the change-clothing and multi-background
 * options. The launch extras are copied into the PreviewViewModel's LiveData in initParam, and
 * initView relies on those values already being set. Each toggle flips a boolean LiveData, then
 * recomputes the prices and reloads both image lists from either the clothed or the unclothed
 * ManufactureDoneBean. Observers keep the size label, the prices and the jump to payment in step
 * with the view model.
 */
package com.cymezo.quannengphoto.ui.preview.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.tabs.TabLayout
import com.braviro.FairLevel
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.base.BaseActivity
import com.cymezo.quannengphoto.config.CountClick
import com.cymezo.quannengphoto.model.bean.apiV2.AppSwitchBean
import com.cymezo.quannengphoto.model.bean.apiV2.ConfirmElectronicOrderBean
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import com.cymezo.quannengphoto.ui.pay.activity.PayActivity
import com.cymezo.quannengphoto.ui.preview.adapter.PreviewAdapter
import com.cymezo.quannengphoto.ui.preview.adapter.PreviewPrintAdapter
import com.cymezo.quannengphoto.viewmodel.PreviewViewModel
import kotlinx.android.synthetic.main.activity_save.*

class PreviewActivity : BaseActivity<PreviewViewModel>() {

    companion object {
        /**
         * Each argument goes into an extra under the key that initParam reads back. A null
         * backgroundNumber is stored as a null extra, which getIntExtra later turns into 0.
         */
        fun start(
            context: Context, originalKey: String?, imageKey: String?, specsDetail: SearchSpecIdBean?,
            backgroundNumber: Int?, fairLevel: FairLevel?, clothe: String?,
            serialInfo: ManufactureDoneBean?, serialInfoNocloth: ManufactureDoneBean?
        ) {
            val intent = Intent(context, PreviewActivity::class.java)
            intent.putExtra("originalKey", originalKey)
            intent.putExtra("imageKey", imageKey)
            intent.putExtra("specsDetail", specsDetail)
            intent.putExtra("backgroundNumber", backgroundNumber)
            intent.putExtra("fairLevel", fairLevel)
            intent.putExtra("clothe", clothe)
            intent.putExtra("serialInfo", serialInfo)
            intent.putExtra("serialInfoNocloth", serialInfoNocloth)
            context.startActivity(intent)
        }
    }

    // Shows the electronic-photo URLs, while mPrintAdapter shows the single print image. Both are
    // created in initView, so updateAdapters must not run before that point.
    private lateinit var mEleAdapter: PreviewAdapter
    private lateinit var mPrintAdapter: PreviewPrintAdapter

    override fun layoutId(): Int {
        return R.layout.activity_save
    }

    override fun initParam() {
        // The extra keys here must match the ones written in start, or the view model receives
        // nulls.
        mViewModel.originalLiveData.value = intent.getStringExtra("originalKey")
        mViewModel.transparentImageLiveData.value = intent.getStringExtra("imageKey")
        mViewModel.specsDetailLiveData.value = intent.getSerializableExtra("specsDetail") as SearchSpecIdBean?
        mViewModel.fairLevelLiveData.value = intent.getSerializableExtra("fairLevel") as FairLevel?
        mViewModel.clotheLiveData.value = intent.getStringExtra("clothe")
        // A missing or null extra defaults to 0, the first background, which updateAdapters then
        // uses as a list index.
        mViewModel.mBackgroundNumber.value = intent.getIntExtra("backgroundNumber", 0)
        mViewModel.serialInfoLiveData.value = intent.getSerializableExtra("serialInfo") as ManufactureDoneBean?
        mViewModel.serialInfoNoclothLiveData.value = intent.getSerializableExtra("serialInfoNocloth") as ManufactureDoneBean?
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 有服装模板时默认选中换装
        if (mViewModel.clotheLiveData.value.isNullOrEmpty() || mViewModel.clotheLiveData.value.toString() == "-1") {
            // A null, empty or "-1" clothe value means there is no clothing template, so the
            // change-cloth option starts off and keeps its normal style.
            mViewModel.isChangeClothLiveData.value = false
        } else {
            // When a template exists, clothing change starts selected and its button is
            // highlighted to match.
            mViewModel.isChangeClothLiveData.value = true
            changeClothLayout.background = ContextCompat.getDrawable(this, R.drawable.bg_corner_button_gosave_choosed)
            changeClothTitleTv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            changeClothPriceTv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }

        mEleAdapter = PreviewAdapter()
        eleRecyclerView.adapter = mEleAdapter
        mPrintAdapter = PreviewPrintAdapter()
        printRecyclerView.adapter = mPrintAdapter

        // Loads the first images before any listener can fire. An unset isMultiBackgroundLiveData
        // counts as single-background, because updateAdapters checks for != true.
        updateAdapters() //更新两边rv的adapter的图片

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                //打印时，两边换图，去掉底部价格和多底色选项
                updatePrices()
                // Tab 0 is the electronic photo and tab 1 is the print. By the time this runs,
                // selectedTabPosition already points at the new tab, so updatePrices switches the
                // pay-button text correctly.
                when (tab?.position) {
                    0 -> {
                        eleRecyclerView.visibility = View.VISIBLE
                        printRecyclerView.visibility = View.INVISIBLE
                        multiBackgroundLayout.visibility = View.VISIBLE
                        priceLayout.visibility = View.VISIBLE
                    }
                    1 -> {
                        eleRecyclerView.visibility = View.INVISIBLE
                        printRecyclerView.visibility = View.VISIBLE
                        multiBackgroundLayout.visibility = View.INVISIBLE
                        //埋点 进入打印
                        countClick(CountClick.Preview_TabPrint.value)
                        // GONE collapses the price row completely, while the multi-background
                        // button is only INVISIBLE and keeps its space in the layout.
                        priceLayout.visibility = View.GONE
                    }
                }
            }
        })

        //MARK: 多底色选择
        multiBackgroundLayout.setOnClickListener {
            // The !! requires isMultiBackgroundLiveData to already hold a value. updatePrices and
            // updateAdapters below both read the newly flipped value.
            mViewModel.isMultiBackgroundLiveData.value = !mViewModel.isMultiBackgroundLiveData.value!!
            // 更新价格，加载图片
            updatePrices()
            updateAdapters()
            if (mViewModel.isMultiBackgroundLiveData.value!!) {
                //埋点 多底色
                countClick(CountClick.Preview_MultiBackground.value)
                multiBackgroundLayout.background = ContextCompat.getDrawable(this, R.drawable.bg_corner_button_gosave_choosed)
                multiBackgroundTitleTv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                multiBackgroundPriceTv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            } else {
                multiBackgroundLayout.background = ContextCompat.getDrawable(this, R.drawable.bg_corner_normal_background_6dp)

                multiBackgroundTitleTv.setTextColor(ContextCompat.getColor(this, R.color.normalTextColor))
                multiBackgroundPriceTv.setTextColor(ContextCompat.getColor(this, R.color.normalTextColor))

            }
        }
        //MARK: 换装选择
        changeClothLayout.setOnClickListener {

            //没有服装模板时提示去选择
            if (mViewModel.clotheLiveData.value.isNullOrEmpty() || mViewModel.clotheLiveData.value.toString() == "-1") {
                // With no clothing template the toggle is never flipped; the user is offered the
                // dialog instead.
                showChooseClothDialog()
            } else {
                // Same pattern as the multi-background toggle: flip the flag, reprice, reload the
                // images, then restyle the button.
                mViewModel.isChangeClothLiveData.value = !mViewModel.isChangeClothLiveData.value!!
                // 更新价格，加载图片
                updatePrices()
                updateAdapters()
                if (mViewModel.isChangeClothLiveData.value!!) {
                    changeClothLayout.background = ContextCompat.getDrawable(this, R.drawable.bg_corner_button_gosave_choosed)
                    changeClothTitleTv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    changeClothPriceTv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                } else {
                    changeClothLayout.background = ContextCompat.getDrawable(this, R.drawable.bg_corner_normal_background_6dp)
                    changeClothTitleTv.setTextColor(ContextCompat.getColor(this, R.color.normalTextColor))
                    changeClothPriceTv.setTextColor(ContextCompat.getColor(this, R.color.normalTextColor))
                }
            }
        }

        //底部按钮：电子照去支付，冲印去提交
        payBtn.setOnClickListener {
            // The action depends on the selected tab: tab 0 orders the electronic photo and any
            // other tab submits a print order.
            if (tabLayout.selectedTabPosition == 0) {
                mViewModel.onGoPay()
                //埋点 去支付
                countClick(CountClick.Preview_GoPay.value)
            } else {
                mViewModel.onGoPrint()
                //埋点 去打印
                countClick(CountClick.Preview_GoPrint.value)
            }
        }
    }

    // Chooses the URL source by the clothing flag, then narrows the list by the background index.
    // Example: with mBackgroundNumber 2 and multi-background off, the electronic list is [url[2]]
    // and the print list is [url_print[2]]. With multi-background on, the electronic list holds
    // every url. Both URL lists must be non-null and include the index, or this throws.
    private fun updateAdapters() {
        val clothUrls: List<String>?
        val printUrls: List<String>?
        if (mViewModel.isChangeClothLiveData.value == true) {
            clothUrls = mViewModel.serialInfoLiveData.value?.result?.url
            printUrls = mViewModel.serialInfoLiveData.value?.result?.url_print
        } else {
            clothUrls = mViewModel.serialInfoNoclothLiveData.value?.result?.url
            printUrls = mViewModel.serialInfoNoclothLiveData.value?.result?.url_print
        }
        var currentCloth: List<String>? = clothUrls
        if (mViewModel.isMultiBackgroundLiveData.value != true) {
            // In single-background mode, only the user's chosen background is shown.
            currentCloth = listOf(clothUrls!![mViewModel.mBackgroundNumber.value!!])
        }

        mEleAdapter.setList(currentCloth)
        // The print preview is always a single image, whatever the multi-background setting.
        val currentPrint = listOf(printUrls!![mViewModel.mBackgroundNumber.value!!])

        mPrintAdapter.setList(currentPrint)
    }

    //换衣服弹窗
    private fun showChooseClothDialog() {
        // The arguments are the title, the message, the confirm label and the cancel label, in
        // that order.
        val dialog = ConfirmDialog.newInstance("你还未选择正装模板哦", "您未选择正装模版，快去为自己换一套精致的正装吧~", "去换装", "取消")
        dialog.setListener(object : ConfirmDialog.ConfirmDialogListener {
            override fun onCancel() {

            }

            override fun onConfirm() {
                // Confirming closes this screen; cancelling only dismisses the dialog.
                finish()
            }
        })
        dialog.show(supportFragmentManager, "goChooseClothDialog")
    }

    /**
     * 更新价格
     */
    private fun updatePrices() {
        // Before the app-switch config arrives, a default AppSwitchBean is used, so prices come
        // from its default fields.
        val appSwitch = mViewModel.mAppSwitch.value ?: AppSwitchBean()
        //先取价格
        priceTv.text = String.format("¥%.2f", appSwitch.ele_price / 100f)
        // Amounts are in hundredths, and the option labels show the difference from the base
        // price. Example: ele_price 1000 and change_clothe_price 1500 display as "¥5.00".
        changeClothPriceTv.text = String.format("¥%.2f", (appSwitch.change_clothe_price - appSwitch.ele_price) / 100f) //换装差价
        multiBackgroundPriceTv.text = String.format("¥%.2f", (appSwitch.multiple_background_price - appSwitch.ele_price) / 100f) //多背景差价

        val isChangeCloth = mViewModel.isChangeClothLiveData.value!!
        val isMultiBackground = mViewModel.isMultiBackgroundLiveData.value!!
        // When both options are on, the price is the bundled change_clothe_multi_background_price
        // field, not the sum of the two option differences.
        val finalPrice = when {
            isChangeCloth && isMultiBackground -> {
                appSwitch.change_clothe_multi_background_price
            }
            isChangeCloth -> {
                appSwitch.change_clothe_price
            }
            isMultiBackground -> {
                appSwitch.multiple_background_price
            }
            else -> {
                appSwitch.ele_price
            }
        }
        // Only the electronic tab shows an amount on the button; the print tab shows a fixed
        // submit label.
        if (tabLayout.selectedTabPosition == 0) {
            payBtn.text = String.format("支付%.2f元 保存电子照", finalPrice / 100f)
        } else {
            payBtn.text = "提交冲印"
        }
    }

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        // Fills the pixel and millimetre size label from the first two entries of px_size and
        // mm_size.
        mViewModel.specsDetailLiveData.observe(this, Observer<SearchSpecIdBean?> {
            it?.let {
                pxSizeTv.text = String.format(
                    "%s x %s px |  %s x %s mm",
                    it.result?.photo_params?.px_size?.get(0),
                    it.result?.photo_params?.px_size?.get(1),
                    it.result?.photo_params?.mm_size?.get(0),
                    it.result?.photo_params?.mm_size?.get(1)
                )
                // The !! requires is_print to be present. When it is false the tabs are hidden,
                // leaving only the electronic tab's view.
                if (!mViewModel.specsDetailLiveData.value?.result?.photo_params?.is_print!!) {
                    tabLayout.visibility = View.GONE
                }
                multiBackgroundTitleTv.text = "保存${it.result?.photo_params?.background_color?.size}种底色"
                // With a single background color, the multi-background option is hidden and forced
                // off, so pricing and images stay single-background.
                if (it.result?.photo_params?.background_color?.size!! == 1) {
                    multiBackgroundLayout.visibility = View.INVISIBLE
                    mViewModel.isMultiBackgroundLiveData.value = false
                }
            }
        })

        // Recomputes the prices once the switch config loads, replacing the default-bean values
        // shown earlier.
        mViewModel.mAppSwitch.observe(this, Observer<AppSwitchBean> {
            updatePrices()
        })
        // 下单成功后去支付
        mViewModel.confirmElectronicOrderLiveData.observe(this, Observer<ConfirmElectronicOrderBean?> {
            it?.let {
                // After the order is confirmed, payment opens with the fee and order id from the
                // response.
                PayActivity.start(this, it.pay_fee, it.order_id)
            }
        })
    }

    // Nothing is loaded here; this screen works only from the launch extras and the view model's
    // LiveData.
    override fun initData() {

    }
}
