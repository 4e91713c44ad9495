/*
 * Holds a list item view together with the data binding class bound to it, exposed as binding.
 */
package e.d.a.d.a.holder

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class BindingViewHolder<out BD : ViewDataBinding>(view: View) : BaseViewHolder(view) {
    val binding = DataBindingUtil.bind<BD>(view)
}
