/*
 * Dialog fragment base that creates a view model in onCreate, scoped to this fragment, from the
 * class ViewModelClassHelper resolves for it. After the parent's view setup it registers that
 * model with the hosting BaseActivity when there is one, then runs createObserver and then
 * initData. onStart can pin the dialog window to the bottom at full width. It overrides the view
 * cache with its own map, cachedViews.
 */
package e.h.a.c.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.common.core.util.ViewModelClassHelper
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.quannengphoto.base.BaseActivity

/**
 * 基类
 * @param <VM>
 */
abstract class BaseVmFragment<VM : BaseViewModel> : BaseDialogFragment() {

    /**
     * Assigned in onCreate; reading it earlier throws because it is lateinit.
     */
    lateinit var mViewModel: VM

    //创建viewModel
    private fun createViewModel(): VM {
        // ViewModelProvider(this) returns the same instance for this fragment across configuration
        // changes.
        return ViewModelProvider(this).get(
            (ViewModelClassHelper.getVmClazz(this) as Class<VM>)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = createViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs initArguments and initView first, so observers and initData see prepared
        // views.
        super.onViewCreated(view, savedInstanceState)
        (activity as? BaseActivity<*>)?.registerViewModel(mViewModel)
        createObserver()
        initData()
    }

    /**
     * Observes the view model; runs before initData.
     */
    open fun createObserver() {}

    open fun initData() {}

    /**
     * True shows the dialog across the bottom of the screen.
     */
    open fun isBottomStyle(): Boolean = false

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then; width fills the screen and
        // height wraps the content.
        if (isBottomStyle()) dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 缓存控件
    ///////////////////////////////////////////////////////////////////////////

    private var cachedViews: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        cachedViews?.clear()
    }

    override fun findCachedView(viewId: Int): View? {
        if (cachedViews == null) cachedViews = HashMap()
        var view = cachedViews!![viewId]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(viewId)
            cachedViews!![viewId] = view
        }

        return view;
    }

    override fun onDestroyView() {
        // The parent's onDestroyView already dispatches clearViewCache here, so this clears
        // cachedViews a second time.
        super.onDestroyView()
        clearViewCache()
    }


}
