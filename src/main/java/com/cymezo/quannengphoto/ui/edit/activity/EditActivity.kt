/*
 * Lets the user adjust an ID photo by background colour, clothing set and skin-smoothing level,
 * then sends the result to a preview screen. start() packs the spec, image key and manufacture
 * result into the intent, and initParam copies them into the view model's LiveData, which the
 * observers in createObserver react to. Each manufacture result starts a Glide download into one
 * of two bitmap fields: a basic cut-out kept for comparison, and a beauty bitmap that is smoothed
 * and shown over a background generated from the chosen colour. Saving asks the view model for
 * serial info, and the preview opens only once the results needed for the current clothing choice
 * have all arrived.
 */
package com.cymezo.quannengphoto.ui.edit.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.braviro.Beauty
import com.braviro.FairLevel
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.base.BaseActivity
import com.cymezo.quannengphoto.config.CountClick
import com.cymezo.quannengphoto.model.bean.apiV2.CustomPrarms
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureBean
import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.quannengphoto.model.bean.apiV2.SpecColorBean
import com.cymezo.quannengphoto.ui.preview.activity.PreviewActivity
import com.cymezo.quannengphoto.view.EditView
import com.cymezo.quannengphoto.viewmodel.EditViewModel
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import app.config.AppConfig
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import lib.photo.core.util.ImageUtils
import kotlinx.android.synthetic.main.activity_edit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both bitmap fields stay null until their downloads finish, and each draw method checks the
 * bitmap it needs first, so a redraw triggered before then draws nothing for that layer.
 */
class EditActivity : BaseActivity<EditViewModel>() {

    /**
     * 去掉底色和分割图层的基本证件照片背景
     */
    var mBasicResource : Bitmap? = null

    /**
     * 去掉分割图层的证件照片资源
     */
    var mBeautyResource : Bitmap? = null

    companion object{
        /**
         * initParam reads these extras back under the same keys; the spec and manufacture beans
         * are read there with getSerializableExtra, so they travel as Serializable.
         */
        fun start(context: Context, searchSpecIdBean: SearchSpecIdBean?, imageKey: String,
                  manufacture: ManufactureBean , customPrarms: CustomPrarms?){
            val intent = Intent(context, EditActivity::class.java).apply {
                putExtra("specsDetail", searchSpecIdBean)
                putExtra("imageKey", imageKey)
                putExtra("manufacture", manufacture)
                putExtra("customPrarms", customPrarms)
            }
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_edit
    }

    /**
     * Each LiveData change is routed to either a view update, a download or a navigation step; the
     * EditView itself never talks to the view model.
     */
    override fun createObserver() {
        mViewModel.run {
            mSpecsDetail.observe(this@EditActivity){
                editView.setSpecInfo(it)
            }
            mClothesList.observe(this@EditActivity){
                editView.setClothList(it)
            }
            // Only the background layer depends on the colour, so a colour change redraws just
            // that layer.
            mSpecColorBean.observe(this@EditActivity){
                showBackground()
            }
            mClotheId.observe(this@EditActivity){
                it?.let { editView.setSelectedCloth(it) }
            }
            // Only the first result's image_url is used; the result list must hold at least one
            // entry with a non-null URL, or the !! throws.
            mBasicManufacture.observe(this@EditActivity){ bean ->
                bean?.let {
                    val imgUrl = it.result?.get(0)?.image_url!!
                    downLoadBasicImageResource(imgUrl)
                }
            }
            // Same first-entry rule as above, but this URL feeds the bitmap that gets smoothed and
            // shown by default.
            mManufactureNoCloth.observe(this@EditActivity){ bean ->
                bean?.let {
                    val imgUrl = it.result?.get(0)?.image_url!!
                    downLoadBeautyImageResource(imgUrl)
                }
            }
            mFairLevel.observe(this@EditActivity){
                // When the server smooths, a level change triggers a new manufacture request;
                // otherwise the skin smoothing is reapplied locally to the downloaded bitmap.
                if (AppConfig.serverBeautyEnabled) mViewModel.startManufacture() else showBeautyImage()
                // Keeps the slider in step with the stored level, including after onBeautyReset
                // restores the default through the view model.
                editView.setFairLevel(it)
            }
            // Both serial-info observers call the same method, which checks itself whether every
            // required result is present before launching.
            mSerialInfo.observe(this@EditActivity){
                goPreviewActivity()
            }
            mSerialInfoNoCloth.observe(this@EditActivity){
                goPreviewActivity()
            }
        }
    }

    override fun initData() {
        //获取套装列表
        mViewModel.getClothesList()
    }

    override fun initParam() {
        // The spec extra is optional; the draw methods skip sizing when mSpecsDetail is still
        // null.
        if(intent.getSerializableExtra("specsDetail") != null)
            mViewModel.mSpecsDetail.value = intent.getSerializableExtra("specsDetail") as SearchSpecIdBean
        mViewModel.run{
            mOriginalKey.value = intent.getStringExtra("imageKey")
            if(intent.getSerializableExtra("manufacture") != null)
                (intent.getSerializableExtra("manufacture") as ManufactureBean).apply {
                    mManufactureNoCloth.value = this
                    mBasicManufacture.value = this
                    mManufacture.value = this
                }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        editView.setOnEditChangeListener(object : EditView.onEditChnagelistener{
            override fun onBgColorSelected(specColorBean: SpecColorBean) {
                mViewModel.mSpecColorBean.value = specColorBean
            }

            // While compare is held, the unsmoothed basic cut-out is shown in place of the
            // smoothed one; release restores the smoothed view.
            override fun onComparepPressed() {
                productNoBeautyImg.visibility = View.VISIBLE
                productBeautyImg.visibility = View.INVISIBLE
            }

            override fun onCompareReleased() {
                productNoBeautyImg.visibility = View.INVISIBLE
                productBeautyImg.visibility = View.VISIBLE
            }

            override fun onBeautyChanged(fairLevel: FairLevel) {
                // A copy is stored so the LiveData holds its own instance apart from the one the
                // view passed in; setting it fires the mFairLevel observer.
                mViewModel.mFairLevel.value = fairLevel.clone()
                LogUtils.d(mViewModel.mFairLevel.value.toString())
            }

            override fun onBeautyReset() {
                mViewModel.setDefaultFairLevel()
            }

            override fun onClothSelected(selectClothesKey: String) {
                // The key is stored before the request so startManufacture can read it;
                // goPreviewActivity treats the key "-1" as no clothing.
                mViewModel.mClotheId.value = selectClothesKey
                mViewModel.startManufacture()
            }

            override fun onBeautyCancel() {
            }

            override fun onSave() {
                // The preview opens later, from the serial-info observers, once
                // startManufactureGoPreview has filled those values.
                countClick(CountClick.Edit_Save.value)
                mViewModel.startManufactureGoPreview()
            }

        })

        // The title back button and the system back key both go through the same confirmation.
        titleView.setBackBtnClickListener {
            showGiveUpDialog()
        }
    }

    /**
     * 下载基本证件照片资源（去掉分割层和底色层）
     */
    private fun downLoadBasicImageResource(url: String) {
        // Returning false from the listener lets Glide hand the bitmap to the target below;
        // returning true on a null bitmap or a failure stops delivery, so mBasicResource keeps its
        // previous value. The loading indicator is hidden in every case.
        Glide.with(this)
            .asBitmap()
            .load(url)
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any,
                    target: Target<Bitmap>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    hideLoading()
                    if (resource == null) {
                        ToastUtils.showShort("下载出错，请稍后重试！")
                        return true
                    }
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    hideLoading()
                    ToastUtils.showShort("下载出错，请稍后重试！")
                    return true
                }
            }).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    mBasicResource = resource

                    showBasicImage()
                    // The background is sized from mBeautyResource, so if that download has not
                    // finished yet this call draws no background; it is redrawn when the beauty
                    // bitmap arrives.
                    showBackground()
                }
            })
    }

    /**
     * 下载用于磨皮的证件照片资源（去掉分割层）
     */
    private fun downLoadBeautyImageResource(url: String) {
        // Same listener rules as the basic download; the bitmap stored here is the input to local
        // smoothing and also sets the background's size.
        Glide.with(this)
            .asBitmap()
            .load(url)
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any,
                    target: Target<Bitmap>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    hideLoading()
                    if (resource == null) {
                        ToastUtils.showShort("下载出错，请稍后重试！")
                        return true
                    }
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    hideLoading()
                    ToastUtils.showShort("下载出错，请稍后重试！")
                    return true
                }
            }).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    mBeautyResource = resource

                    // Smoothing is applied before the background is redrawn, so both layers
                    // reflect the new bitmap.
                    showBeautyImage()
                    showBackground()
                }
            })
    }

    override fun onBackPressed() {
        showGiveUpDialog()
    }

    private fun showGiveUpDialog(){
        // Confirming closes the editor; cancelling does nothing here, leaving the user in the
        // editor.
        val dialog = ConfirmDialog.newInstance("您确定放弃当前证件照吗","","确定","取消")
        dialog.setListener(object : ConfirmDialog.ConfirmDialogListener{
            override fun onConfirm() {
                finish()
            }

            override fun onCancel() {

            }
        })
        dialog.show(supportFragmentManager,"giveupDialog")
    }

    fun goPreviewActivity(){
        var colorPostion = 0
        // Finds the index of the selected colour in the spec's colour list; with colours white,
        // blue, red and blue selected, colorPostion becomes 1. If nothing matches it stays 0, and
        // a missing spec or colour list makes the !! throw.
        for((i,spec) in mViewModel.mSpecsDetail.value?.result?.photo_params?.background_color?.withIndex()!!){
            if (mViewModel.mSpecColorBean.value?.color_name == spec.color_name ){
                colorPostion = i
            }
        }
        // With no clothing only the no-cloth serial info is needed; with clothing both must be
        // present. The loading indicator is hidden only when the preview actually launches.
        if (mViewModel.mClotheId.value == "-1"){
            if (mViewModel.mSerialInfoNoCloth.value != null){
                hideLoading()
                PreviewActivity.start(this,mViewModel.mOriginalKey.value,mViewModel.mImageKey.value,mViewModel.mSpecsDetail.value,
                    colorPostion,
                    mViewModel.mFairLevel.value,
                    mViewModel.mClotheId.value,
                    mViewModel.mSerialInfo.value,
                    mViewModel.mSerialInfoNoCloth.value)
            }
        } else {
            if (mViewModel.mSerialInfo.value != null && mViewModel.mSerialInfoNoCloth.value != null){
                hideLoading()
                PreviewActivity.start(this,mViewModel.mOriginalKey.value,mViewModel.mImageKey.value,mViewModel.mSpecsDetail.value,
                    colorPostion,
                    mViewModel.mFairLevel.value,
                    mViewModel.mClotheId.value,
                    mViewModel.mSerialInfo.value,
                    mViewModel.mSerialInfoNoCloth.value)
            }
        }
    }

    /**
     * 绘制证件照片背景
     */
    fun showBackground() {

        mViewModel.mSpecsDetail.value?.let {
            val specSize = it.result!!.photo_params!!
            //设置主图显示照片尺寸
            backgroundImg.setSize(specSize.px_size,specSize.mm_size)

        }

        //添加底色
        mBeautyResource?.let { resource ->
            mViewModel.mSpecColorBean.value!!.apply {
                // The background matches the beauty bitmap's width and height so it lines up under
                // the cut-out; a colour must already be selected once that bitmap exists, or the
                // !! throws.
                val backgroundBitmap = ImageUtils.createBackground(
                    resource.width,
                    resource.height, this
                )
                backgroundImg.setBitmap(backgroundBitmap)
            }

        }
    }

    /**
     * 绘制去掉底色和分割图层的基本证件照片资源（原图抠图结果）, 用于对比
     */
    fun showBasicImage() {
        // Nothing to show until the basic download has finished.
        if (mBasicResource == null) return


        mViewModel.mSpecsDetail.value?.let {
            val specSize = it.result!!.photo_params!!
            //设置主图显示照片尺寸
            productNoBeautyImg.setSize(specSize.px_size,specSize.mm_size)
        }

        //去掉底色和分割图层的基本证件照片资源
        productNoBeautyImg.setBitmap(mBasicResource!!)


    }

    /**
     * 绘制去掉分割图层, 经过磨皮的证件照
     */
    @SuppressLint("RestrictedApi")
    fun showBeautyImage() {
        if (mBeautyResource == null) return

        // Without a spec the photo cannot be sized, so the comparison image is hidden and nothing
        // new is drawn.
        if (mViewModel.mSpecsDetail.value == null) {
            productNoBeautyImg.visibility = View.INVISIBLE
            return
        }

        // The coroutine starts on the main thread, moves only the smoothing to IO, and returns to
        // main before touching any views.
        launch(Dispatchers.Main) {
            var  beautyBmp : Bitmap ?= mBeautyResource

//             磨皮处理
            withContext(Dispatchers.IO){
                // When the server smooths, the raw mBeautyResource is shown without local smoothing.
                if (!AppConfig.serverBeautyEnabled){
                   try {
                       // If decoding or Beauty fails, beautyBmp keeps the unprocessed
                       // mBeautyResource and that is what gets shown.
                       val beautyByte = Base64.decode(mViewModel.mManufactureNoCloth.value?.beauty_intermediate_result, Base64.DEFAULT)
                       beautyByte?.let {
                           val beauty = Beauty()
                           // The return value replaces beautyBmp, so a null result leaves nothing
                           // to draw at the end.
                           beautyBmp = beauty.beauty(
                               mViewModel.mFairLevel.value,
                               it,
                               beautyBmp
                           )
                       }
                   }catch (e:Exception){

                   }
                }
            }
            // Restores the smoothed view as the visible one, undoing any comparison state or an
            // earlier hide caused by a missing spec.
            productNoBeautyImg.visibility = View.INVISIBLE
            productBeautyImg.visibility = View.VISIBLE
            mViewModel.mSpecsDetail.value?.let {
                val specSize = it.result!!.photo_params!!
                //设置主图显示照片尺寸
                productBeautyImg.setSize(specSize.px_size,specSize.mm_size)
            }

             // Only a non-null result is drawn; otherwise the previously shown bitmap stays in
             // place.
             beautyBmp?.let { productBeautyImg.setBitmap(it)}

        }
    }


}
