/*
 * Base screen that builds its view model and shows that model's loading and message live data.
 * onCreate sets the layout, gets the view model, registers it and then calls the hooks, so
 * mViewModel is already set when initParam runs. A single loadingDialog is kept; it is replaced on
 * each show and cleared on hide and on destroy. The activity is also a coroutine scope, cancelled
 * in onDestroy.
 */
package com.cymezo.quannengphoto.base

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.common.core.util.ViewModelClassHelper
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.cymezo.baselib.base.viewModel.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Hooks run in the order initParam, initView, createObserver, initData.
 */
abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), CoroutineScope by MainScope() {

    lateinit var mViewModel: VM

    private var loadingDialog: AlertDialog? = null

    abstract fun layoutId(): Int

    open fun initParam() {}

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun createObserver()

    abstract fun initData()

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        // The class comes from the first type argument of the superclass chain. For example,
        // OrderListActivity : BaseActivity<OrderViewModel> gives OrderViewModel. The provider
        // hands back the same instance across configuration changes.
        mViewModel = ViewModelProvider(this).get(ViewModelClassHelper.getVmClazz(this) as Class<VM>)
        registerViewModel(mViewModel)
        initParam()
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    /**
     * Shows the view model's loading dialog and messages on this screen.
     */
    fun registerViewModel(viewModel: BaseViewModel) {
        // A null value closes the dialog, and any string value opens one with that message.
        viewModel.loading.observe(this) { if (it == null) hideLoading() else showLoading(it) }
        viewModel.message.observe(this) { ToastUtils.showShort(it) }
    }

    fun showLoading(msg: String) {
        // The old dialog is closed first, so a second call replaces it instead of leaving two
        // open.
        hideLoading()
        loadingDialog = AlertDialog.Builder(this).setMessage(msg).setCancelable(false).show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun countClick(event: String) {
        LogUtils.d("countClick: $event")
    }

    /**
     * Only fragments of this activity's own fragment manager are checked, not child fragment
     * managers.
     */
    fun isDialogShowing(): Boolean = loadingDialog?.isShowing == true ||
            supportFragmentManager.fragments.any { it is DialogFragment && it.dialog?.isShowing == true }

    override fun onDestroy() {
        hideLoading()
        // Cancels the MainScope so coroutines launched on this activity stop with it. The dialog
        // is dismissed before this so its window does not outlive the activity.
        cancel()
        super.onDestroy()
    }
}
