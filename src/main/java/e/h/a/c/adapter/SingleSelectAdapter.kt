/*
 * Tracks one selected row for a quick-adapter list, with -1 meaning none selected; the normal
 * setter redraws both the new and previous rows, while the silent one only records the index.
 */
package e.h.a.c.adapter

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 单选效果的adapter
 */
abstract class SingleSelectAdapter<T, K : BaseViewHolder>(@LayoutRes layoutResId: Int) :
    BaseQuickAdapter<T, K>(layoutResId) {

    @JvmField
    var selectedPosition: Int = -1

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * 改变选中的选项
     * @param position
     */
    fun setSelectedPosition(position: Int) {
        // Saved before it is overwritten so the old row can be redrawn as unselected, e.g.
        // choosing 3 after 1 refreshes rows 3 and 1.
        val lastPosition = selectedPosition
        this.selectedPosition = position
        notifyItemChanged(position)
        notifyItemChanged(lastPosition)
    }

    /**
     * 静默修改，不更新UI
     * @param position
     */
    fun setSelectedPositionSilently(position: Int) {
        this.selectedPosition = position
    }

}
