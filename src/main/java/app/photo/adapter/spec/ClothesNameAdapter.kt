/*
 * Binds clothing group name tabs. Only the row at the inherited selectedPosition uses the button
 * color for its text, and every other row uses the normal text color.
 */
package app.photo.adapter.spec

import androidx.core.content.ContextCompat
import e.h.a.c.adapter.SingleSelectAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.model.bean.apiV2.ClothesBean

class ClothesNameAdapter : SingleSelectAdapter<ClothesBean.ClothesData, BaseViewHolder>(R.layout.item_cloth_name) {
    override fun convert(holder: BaseViewHolder, item: ClothesBean.ClothesData) {
        holder.setText(R.id.itemClothNameTv, item.group_name)
        // Setting the color in both branches resets holders that are recycled from a previously
        // selected row.
        if (holder.adapterPosition == selectedPosition) {
            holder.setTextColor(R.id.itemClothNameTv, ContextCompat.getColor(context, R.color.normarlButtonColor))
        } else {
            holder.setTextColor(R.id.itemClothNameTv, ContextCompat.getColor(context, R.color.normalTextColor))
        }
    }
}
