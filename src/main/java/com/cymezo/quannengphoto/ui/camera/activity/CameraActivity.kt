/*
 * Runs the ID-photo camera screen: it asks for camera and storage permission, starts CameraManager
 * on previewView once both are granted, and takes photos from the shutter button or a volume key,
 * optionally after a 5 or 7 second countdown. A captured file, or an album image under 8 MB, is
 * passed to ManufactureModel.manufacturePhoto. The observer set up in createObserver then opens
 * EditActivity each time manufactureResult emits. Spec info comes in through the intent and is
 * stored in the view model, where it drives the title and the guide overlay. cameraManager stays
 * null until permission is granted, so camera actions check the permission or use safe calls.
 */
package com.cymezo.quannengphoto.ui.camera.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.PermissionUtils
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.cymezo.common.util.AlbumUriProvider
import com.cymezo.common.util.PhotoFileUtils
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.base.BaseActivity
import com.cymezo.quannengphoto.model.bean.apiV2.CustomPrarms
import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean
import app.camera.capture.CameraManager
import com.cymezo.quannengphoto.ui.common.activity.WebPageActivity
import com.cymezo.quannengphoto.ui.edit.activity.EditActivity
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import com.cymezo.quannengphoto.util.AlbumImageEngine
import com.cymezo.quannengphoto.util.AuxiliaryLineDrawer
import com.cymezo.quannengphoto.viewmodel.ManufactureModel

import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.permissionx.guolindev.PermissionX

import kotlinx.android.synthetic.main.activity_camera.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.io.File

class CameraActivity : BaseActivity<ManufactureModel>(), LifecycleOwner {
    /**
     * Created only inside the permission-granted callback and released in onDestroy; every use
     * goes through a safe call or follows a permission check.
     */
    private var cameraManager: CameraManager? = null
    /**
     * setShootMode cycles this 1→2→3→1, and takePhoto reads it to pick a countdown of 0, 5 or 7
     * seconds.
     */
    private var shootMode: Int = 1    //  1: 正常拍摄   2: 5 秒延时拍摄   3: 7 秒延时拍摄

    companion object {
        /**
         * 随心搭跳转
         */
        fun launchWithParams(context: Context, prarms: CustomPrarms?) {
            val starter = Intent(context, CameraActivity::class.java)
            starter.putExtra("customPrarms", prarms)
            context.startActivity(starter)
        }


        /**
         * 拍照跳转
         */
        fun launchWithSpec(
            context: Context,
            specInfo: SearchSpecIdBean
        ) {
            // The "specInfo" key must match the one initParam reads back with
            // getSerializableExtra.
            val starter = Intent(context, CameraActivity::class.java)
            starter.putExtra("specInfo", specInfo)
            context.startActivity(starter)
        }
    }


    //创建者观察
    override fun createObserver() {
        // mImageKey is force-unwrapped, so the view model must set it before posting a manufacture
        // result, or this observer throws.
        mViewModel.manufactureResult.observe(this, Observer {
            ToastUtils.showShort("制作成功啦！")
            EditActivity.start(
                this@CameraActivity,
                mViewModel.specInfo.value,
                mViewModel.mImageKey.value!!,
                it,
                null
            )
        })
    }

    override fun initParam() {
        // If the extra is missing, specInfo stays unset, and initView then skips the spec title
        // and the guide overlay.
        val specInfo = intent.getSerializableExtra("specInfo")
        if (specInfo != null) {
            mViewModel.setSpecInfo(specInfo as SearchSpecIdBean)
        }
    }


    override fun layoutId() = R.layout.activity_camera


    override fun initData() {
    }


    override fun initView(savedInstanceState: Bundle?) {

        // Only spec-based launches draw the crop guide and shaded border and show the spec name as
        // the title.
        if (mViewModel.specInfo.value != null) {
            changeAuxiliaryLine()
            titleView.setTitleText(mViewModel.specInfo.value?.result?.photo_params?.spec_name.toString())

        }

        //相机
        initPermission()


        //拍摄按钮
        camera_take_photo.setOnClickListener {
            takePhoto()
        }
        //切换摄像头
        ll_camera_turn.setOnClickListener {
            switchCamera()
        }
        //  标题栏右边
        titleView.setRightBtnClickListener {
            // Switches the settings panel between VISIBLE and INVISIBLE, so it keeps its layout
            // space while hidden.
            if (camera_setting_layout.visibility == View.VISIBLE) camera_setting_layout.visibility =
                View.INVISIBLE else camera_setting_layout.visibility = View.VISIBLE
        }
        //  标题栏右边二   说明
        titleView.setRight2BtnClickListener {
            val url = "https://render.yunfengdie.cn/p/q/kd01637x"
            WebPageActivity.start(this, url)
        }


        //  跳转相册
        albumImg.setOnClickListener {
            album()
        }
        //  切换闪光灯
        cameraFlashModeImg.setOnClickListener {
            switchFlashMode()
        }
        // 设置延时拍摄
        delayShootImg.setOnClickListener {
            setShootMode()
        }

        auto_save_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            //  自动保存
        }

    }


    /**
     * 切换摄像头
     */
    private fun switchCamera() {
        // Without camera permission cameraManager was never created, so the tap is ignored and no
        // permission prompt is shown.
        if (!PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            return
        }

        // lensFacing is read before toggleCamera runs, so the animation follows the lens being
        // left: back gives enlarge, any other value gives reduce.
        val shootAnimation: Animation = if (cameraManager?.lensFacing == CameraSelector.LENS_FACING_BACK) {
            //当前是后置摄像头.点击切换到前置,切换后动画变大
            AnimationUtils.loadAnimation(this, R.anim.shoot_enlarge)
        } else {
            AnimationUtils.loadAnimation(this, R.anim.shoot_reduce)
        }
        previewLayout.startAnimation(shootAnimation)

        //切换摄像头
        cameraManager?.toggleCamera()
    }


    /**
     *  切换闪光灯
     */
    private fun switchFlashMode() {
        if (!PermissionUtils.isGranted(Manifest.permission.CAMERA)) return
        //切换闪光灯
        // 2-关闭，其余显示自动
        cameraManager?.toggleFlash()
        // flashMode is read after the toggle, so the icon shows the new mode: FLASH_MODE_OFF shows
        // "off", every other value shows "auto".
        if (cameraManager?.flashMode == ImageCapture.FLASH_MODE_OFF) {
            cameraFlashModeImg.setImageResource(R.mipmap.cmaera_flash_off)
        } else {
            cameraFlashModeImg.setImageResource(R.mipmap.camera_flash_auto)
        }
    }


    /**
     *  切换延时拍摄状态
     */
    private fun setShootMode() {
        // Cycles off → 5 s → 7 s → off, and sets the icon for the new mode.
        when (shootMode) {
            1 -> {
                delayShootImg.setImageResource(R.mipmap.camera_shoot_delay_5s)
                shootMode = 2
            }
            2 -> {
                delayShootImg.setImageResource(R.mipmap.camera_shoot_delay_7s)
                shootMode = 3
            }
            3 -> {
                delayShootImg.setImageResource(R.mipmap.camera_shoot_delay_off)
                shootMode = 1
            }
        }
    }


    /**
     * 拍摄
     */
    private fun takePhoto() {
        // Unlike the other camera actions, a missing permission here starts the permission flow
        // again.
        if (!PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            initPermission()
            return
        }
        launch {
            //  延时拍摄
            camera_take_photo.isClickable = false
            var shootTime = when (shootMode) {
                2 -> 5
                3 -> 7
                else -> 0
            }
            //  倒计时
            repeat(shootTime) {
                delayTimeTv.text = shootTime.toString()
                delay(1000)
                if (--shootTime == 0) {
                    delayTimeTv.text = ""
                }

            }

            // Within this method the loading dialog is hidden only in onError.
            showLoading("证件照制作中...")


            cameraManager?.takePhoto(object : CameraManager.CaptureListener {
                override fun onSaved(uri: Uri) {
                    LogUtils.d("拍照成功啦${uri.path}")
                    // The saved path is sent to manufacture first, then copied into the album, and
                    // then the album thumbnail is refreshed.
                    uri.path?.let {
                        //   进入照片制作
                        goProductPhoto(it)
                        //保存拍摄的图片
                        PhotoFileUtils.saveToAlbum(File(it), this@CameraActivity)
                        //更新相册中的图片
                        setAlbumPreview()
                    }
                    camera_take_photo.isClickable = true
                }

                override fun onError() {
                    camera_take_photo.isClickable = true
                    ToastUtils.showShort("拍照出错，请重试！")
                    hideLoading() // 关闭
                }


            })
        }
    }

    /**
     * 前往照片制作页面
     */
    private fun goProductPhoto(filePath: String) {
        // Calls manufacturePhoto on the main thread, whichever thread invokes this method.
        runOnUiThread {
            mViewModel.manufacturePhoto(filePath)
        }
    }


    /**
     * 打开相册
     */
    private fun album() {
        // The 10000 passed last is the same value that onActivityResult matches for the album
        // branch.
        e.g.a.b.h(
            this,
            false,
            AlbumImageEngine.getInstance()
        ).C(false)
            .t(false)
            .K(10000)  //启动
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks or a null Intent fall through and nothing happens.
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                //相册选择图片
                10000 -> {
                    val resultPhotos =
                        data.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                    // An empty list closes the screen. A null list skips this check, and the
                    // null-bytes check below catches it.
                    if (resultPhotos?.size == 0) {
                        ToastUtils.showShort("选择的图片为空文件，请重新选择")
                        finish()
                        return
                    }

                    val imagePath = resultPhotos?.get(0)?.path
                    // The whole file is read into memory, and its byte count is used as the size
                    // check.
                    val imageBytes = imagePath?.let { PhotoFileUtils.readBytes(it) }
                    if (imageBytes == null) {
                        ToastUtils.showShort("选择的图片为空文件，请重新选择")
                        return
                    }
                    val imageSize = imageBytes.size
                    // 8388608 is 8 × 1024 × 1024 bytes; a 9,000,000-byte image is rejected, while
                    // one of exactly 8388608 bytes passes.
                    if (imageSize > 8388608) {  //大于八兆
                        ToastUtils.showShort("图片文件过大，无法进行正常检测，请换其他相片")
                        return
                    }

                    showLoading("证件照制作中...")
                    //  进入照片制作
                    goProductPhoto(resultPhotos?.get(0)?.path!!)

                }
            }
        }
    }


    /**
     * 更新相册预览
     */
    private fun setAlbumPreview() {

        runOnUiThread {
            // Loads whatever image AlbumUriProvider reports as the latest into the album button.
            val lastImage = AlbumUriProvider.getLatestImageUri(applicationContext)
            Glide.with(applicationContext)
                .load(lastImage)
                .into(albumImg)
        }


    }


    fun initPermission() {
        // A local helper, so the already-granted path and the dialog's confirm button run the same
        // request and camera start.
        fun requestPermission() {
            PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason { _, _ -> }
                .onForwardToSettings { scope, deniedList ->
                    // 引导用户去设置中开启权限
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        "需要使用相机权限和文件权限用来制作证件照的照片，请在权限设置勾选页面,勾选相机和存储", "去设置", "取消"
                    )
                }
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        // 初始化相机
                        previewView.post {
                            // Posting to previewView queues the camera start on that view's
                            // message queue instead of running it inside the permission callback.
                            cameraManager = CameraManager()
                            cameraManager!!.start(this, previewView)
                        }
                        setAlbumPreview()
                    }
                }
        }

        // With both permissions already granted, the request runs at once and starts the camera.
        // Otherwise an explanation dialog appears first, and the request runs only when it is
        // confirmed. Cancelling leaves cameraManager null.
        if (PermissionX.isGranted(this, Manifest.permission.CAMERA) && PermissionX.isGranted(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            requestPermission()
        } else {
            val dialogFragment = ConfirmDialog.newInstance(
                "申请相机、存储使用权限",
                "允许相机、存储使用权限，以拍摄制作证件照并保存到用户相册！",
                "知道了", ""
            )
            dialogFragment.show(supportFragmentManager, "CustomDialog2")

            dialogFragment.setListener(object : ConfirmDialog.ConfirmDialogListener {
                override fun onConfirm() {
                    requestPermission()
                }


                override fun onCancel() {
                }
            })
        }
    }

    /**
     * Refreshes the thumbnail on return, since the album may have changed while the screen was
     * hidden.
     */
    override fun onRestart() {
        super.onRestart()
        setAlbumPreview()
    }

    override fun onDestroy() {
        // The camera is released before super.onDestroy tears down the activity.
        cameraManager?.release()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Volume keys act as a shutter only when no dialog is showing, and take a photo only
            // while the shutter is enabled. Otherwise they fall through to return false and keep
            // their normal behaviour.
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                // 判断是否有对话框正在显示
                if (!isDialogShowing()) {
                    LogUtils.d("监听到音量键按下")
                    if (camera_take_photo.isClickable) takePhoto() // 音量键拍照
                    return true
                } else {
                    LogUtils.d("Dialog 正在显示")
                }
            }


            // Back finishes the activity directly and consumes the key, so the default back
            // handling does not run.
            KeyEvent.KEYCODE_BACK -> {
                finish()
                return true
            }
        }
        return false
    }


    private fun changeAuxiliaryLine() {  //  切换辅助线
        // The guide bitmap is drawn only when crop_information exists. The four shaded border
        // views are applied in both cases.
        if (mViewModel.specInfo.value?.crop_information != null) {
            val auxiliaryLineBitmap = AuxiliaryLineDrawer.draw(
                mViewModel.specInfo.value?.crop_information!!,
                this@CameraActivity
            )
            LogUtils.d("auxiliaryLineBitmap:>>>${auxiliaryLineBitmap.width},${auxiliaryLineBitmap.height}")
            camera_area_center.setImageBitmap(auxiliaryLineBitmap)

        }
        // 四周阴影区域
        camera_shoot_top.background = ContextCompat.getDrawable(this, R.color.specShadow)
        camera_shoot_left.background = ContextCompat.getDrawable(this, R.color.specShadow)
        camera_shoot_right.background = ContextCompat.getDrawable(this, R.color.specShadow)
        camera_shoot_bottom.background = ContextCompat.getDrawable(this, R.color.specShadow)
    }


}
