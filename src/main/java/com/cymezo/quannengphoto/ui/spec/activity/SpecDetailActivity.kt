/*
 * Shows the details of one photo spec and turns a photo picked from the album into a processed
 * photo. The spec comes either as a whole SearchSpecIdBean extra, which initParam puts into the
 * view model's specInfo, or as an int id that initData passes to searchSpecId. In both cases the
 * specInfo observer renders it through showSpecDetail. The shoot button hands the spec to
 * CameraActivity. The album button goes through the storage permission and the picker, then
 * onActivityResult checks, then manufacturePhoto, and the manufactureResult observer opens
 * EditActivity.
 */
package com.cymezo.quannengphoto.ui.spec.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.cymezo.common.util.PhotoFileUtils
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.base.BaseActivity
import com.cymezo.quannengphoto.config.CountClick
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.quannengphoto.ui.camera.activity.CameraActivity
import com.cymezo.quannengphoto.ui.edit.activity.EditActivity
import app.photo.adapter.order.SpecColorDetailAdapter
import com.cymezo.quannengphoto.ui.common.dialog.ConfirmDialog
import com.cymezo.quannengphoto.util.AlbumImageEngine
import com.cymezo.quannengphoto.viewmodel.ManufactureModel
import com.blankj.utilcode.util.ToastUtils
import e.g.a.b
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_spec_detail.*

class SpecDetailActivity : BaseActivity<BaseViewModel>() {

    // Lazy, so the view model is fetched and passed to registerViewModel only once, on first use
    // from the init methods, observers or listeners.
    private val mManuFactureViewModel: ManufactureModel by lazy {
        val viewModel: ManufactureModel by viewModels()
        registerViewModel(viewModel)
        viewModel
    }
    lateinit var mAdapter: SpecColorDetailAdapter
    // Stays 0 when no "specId" extra was sent; initData treats 0 as "nothing to look up".
    private var mSpecId = 0

    companion object {
        /**
         * The "specId" key must match the one read in initParam.
         */
        fun startById(context: Context, specId: Int) {
            context.startActivity(
                Intent(
                    context,
                    SpecDetailActivity::class.java
                ).apply { putExtra("specId", specId) })

        }

        /**
         * Sends the whole bean as a Serializable under "spec", so the screen can render without a
         * lookup.
         */
        fun startWithSpec(context: Context, spec: SearchSpecIdBean) {
            Intent(context, SpecDetailActivity::class.java).apply {
                putExtra("spec", spec)
            }.also {
                context.startActivity(it)
            }
        }
    }

    override fun initData() {
        // Relies on initParam having already read the id. Launched through startWithSpec only,
        // mSpecId is 0 and no request is made.
        if (mSpecId != 0) {
            mManuFactureViewModel.searchSpecId(mSpecId)
        }
    }

    override fun initParam() {
        mSpecId = intent.getIntExtra("specId", 0)
        val spec = intent.getSerializableExtra("spec")
        if (spec != null) {
            // Set before createObserver runs; the observer still receives this latest value once
            // it becomes active, so the extra is rendered.
            mManuFactureViewModel.specInfo.value = spec as SearchSpecIdBean
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        mAdapter = SpecColorDetailAdapter()
        colorRecyclerView.apply {
            adapter = mAdapter
        }

        goShootBtn.setOnClickListener {
            countClick(CountClick.SpecDetail_Shoot.value)
            // If specInfo is still null, for example because the lookup has not returned, the tap
            // is counted but opens nothing.
            mManuFactureViewModel.specInfo.value?.let { spec ->
                CameraActivity.launchWithSpec(this, spec)
            }
        }

        albumBtn.setOnClickListener {
            countClick(CountClick.SpecDetail_Album.value)
            album()
        }

    }


    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        mManuFactureViewModel.specInfo.observe(this) { showSpecDetail(it) }
        // Each result opens the editor with the current spec and the image key the view model
        // holds.
        mManuFactureViewModel.manufactureResult.observe(this) {
            EditActivity.start(
                this,
                mManuFactureViewModel.specInfo.value,
                mManuFactureViewModel.mImageKey.value!!,
                it,
                null
            )
        }


    }

    override fun layoutId(): Int {
        return R.layout.activity_spec_detail
    }

    private fun album() {
        // When PermissionX.isGranted returns true the request goes out at once; otherwise the dialog explains
        // first and only its confirm button asks.
        if (PermissionX.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The return skips the explanation dialog.
            requestPermission()
            return
        }
        val dialog = ConfirmDialog.newInstance(
            "申请存储使用权限", "允许存储使用权限，以从相册获取照片制作证件照！", "知道了",
            ""
        )

        dialog.show(supportFragmentManager, "CustomDialog2")
        dialog.setListener(object :
            ConfirmDialog.ConfirmDialogListener {
            override fun onConfirm() {
                requestPermission()
            }

            override fun onCancel() {

            }
        })
    }

    private fun requestPermission() {
        // No rationale is shown for an ordinary denial. For a permanent denial the settings dialog
        // lists the blocked permissions.
        PermissionX.init(this)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onExplainRequestReason { _, _ ->
                // intentionally empty
            }.onForwardToSettings { rationale, doNotAskAgainList ->
                rationale.showForwardToSettingsDialog(
                    doNotAskAgainList,
                    "需要使用文件权限用来制作证件照的照片，请在权限设置勾选页面,勾选相机和存储",
                    "去设置",
                    "取消"
                )
            }
            .request { granted, _, _ ->
                if (granted) {
                    // open the album, result arrives in onActivityResult with request code 10000
                    b.h(
                        this@SpecDetailActivity,
                        false,
                        AlbumImageEngine.getInstance()
                    ).C(false).t(false).K(10000)
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 10000 with data is handled; a cancelled pick does
        // nothing.
        if (resultCode == RESULT_OK && data != null && requestCode == 10000
        ) {
            val selectedPhotos =
                data.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
            // An empty selection closes the whole screen, while the checks below only show a toast
            // and stay.
            if (selectedPhotos.size == 0) {
                ToastUtils.showShort("选择的图片为空文件，请重新选择")
                finish()
                return
            }
            // Only the first selected photo is read and used.
            val bytes = PhotoFileUtils.readBytes(selectedPhotos[0].path)
            if (bytes == null) {
                ToastUtils.showShort("选择的图片为空文件，请重新选择")
                return
            }
            // The limit is 8 × 1024 × 1024 = 8,388,608 bytes, so a 9,000,000-byte file is refused.
            if (bytes.size > 1024 * 1024 * 8) {
                ToastUtils.showShort("图片文件过大，无法进行正常检测，请换其他相片")
                return

            }

            // The loading indicator goes up before the request starts.
            showLoading("证件照制作中...")
            goProductPhoto(selectedPhotos[0].path)
        }


    }

    private fun goProductPhoto(filePath: String) {
        runOnUiThread {
            mManuFactureViewModel.manufacturePhoto(filePath)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showSpecDetail(bean: SearchSpecIdBean) {
        specNameTv.text = bean.result?.photo_params?.spec_name
        if (bean.result?.photo_params?.is_print!!) {
            supportPrintImg.setImageResource(R.mipmap.specs_detail_correct)
        } else {
            supportPrintImg.setImageResource(R.mipmap.specs_detail_error)
        }
        // Joins the first two mm_size entries, so [35, 45] becomes "35x45mm".
        mmSizeTv.text =
            bean.result?.photo_params?.mm_size?.get(0)
                .toString() + "x" + bean.result?.photo_params?.mm_size?.get(1) + "mm"


        pxSizeTv.text = bean.result!!.photo_params!!.px_size!![0].toString() + "x" +
                bean.result?.photo_params?.px_size?.get(1) + "px"
        // A ppi of 300 shows as "300DPI".
        ppiTv.text = "${bean.result!!.photo_params!!.ppi}DPI"

        try {
            // Each bound is integer-divided by 1024, so 204800 becomes 200, and any value under
            // 1024 becomes 0 and counts as no bound.
            val size1 = bean.result?.photo_params?.file_size?.get(0)?.toInt()?.div(1024)
            val size2 = bean.result?.photo_params?.file_size?.get(1)?.toInt()?.div(1024)


            // Worked cases: [0, 0] shows no requirement, [0, 204800] shows "200 KB 以下", [10240, 0]
            // shows "10 KB 以上", and [10240, 204800] shows a range.
            if ((size1 == null || size1 == 0) && (size2 == null || size2 == 0)) {
                fileSizeTv.text = "无要求"
            } else if (size1 == 0) {
                fileSizeTv.text = "$size2 KB 以下"
            } else if (size2 == 0) {
                fileSizeTv.text = "$size1 KB 以上"
            } else {
                fileSizeTv.text = "$size1 KB 到 $size2 KB"
            }
        } catch (e: Throwable) {

        }

        var otherRequirements = ""
        // Every face_params line is followed by "\n", so the text ends with a trailing newline.
        for (requirement: String in bean.result!!.face_params!!) {
            otherRequirements += requirement + "\n"
        }
        otherRequireTv.text = otherRequirements
        // The background colours fill the colour list, and the full refresh then redraws all of
        // its rows.
        mAdapter.setList(bean.result?.photo_params?.background_color)
        mAdapter.notifyDataSetChanged()

    }


}
