/*
 * Base dialog fragment that inflates a subclass layout, then passes its arguments and its views to
 * subclass hooks, and caches findViewById results per view id. onViewCreated turns off cancelling
 * on outside touch, calls initArguments only when arguments exist, then initView through
 * setupView. The cache is emptied in onDestroyView so lookups after the view is recreated do not
 * return views from the old hierarchy.
 */
package e.h.a.c.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

abstract class BaseDialogFragment : AppCompatDialogFragment() {

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    abstract fun initArguments(bundle: Bundle)

    override fun dismiss() {
        // Dismisses while allowing state loss, and does nothing at all when the host activity is
        // gone or already finishing.
        if (activity != null && !activity!!.isFinishing) {
            super.dismissAllowingStateLoss()
        }
    }

    fun setupView(view: View) {
        initView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.setCanceledOnTouchOutside(false)
        arguments?.let {
            initArguments(it)
        }
        setupView(view)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Adds this fragment in its own transaction under the given tag; commit is scheduled, so
        // the dialog appears on a later pass rather than immediately.
        val ft: FragmentTransaction = manager.beginTransaction()
        ft.add(this, tag)
        ft.commit()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 缓存控件
    ///////////////////////////////////////////////////////////////////////////

    private var viewCache: HashMap<Int, View?>? = null

    open fun clearViewCache(){
        viewCache?.clear()
    }

    open fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // A null entry, including a miss stored earlier, triggers a fresh lookup from the root
        // view; before the view exists, nothing is cached.
        var view = viewCache!![viewId]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(viewId)
            viewCache!![viewId] = view
        }

        return view;
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
