/*
 * Binds beauty option rows, each with an icon drawable resource and a name. The row at the
 * inherited selectedPosition shows a white-tinted icon on the primary-colored oval, while every
 * other row shows a black icon on a grey oval.
 */
package app.photo.adapter.spec

import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import e.h.a.c.adapter.SingleSelectAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.model.bean.other.BeautyEntity

class BeautyAdapter : SingleSelectAdapter<BeautyEntity, BaseViewHolder>(R.layout.item_beauty) {
    override fun convert(holder: BaseViewHolder, item: BeautyEntity) {
        val beautyImg = holder.getView<ImageView>(R.id.beautyImg)
        val beautyNameTv = holder.getView<TextView>(R.id.beautyNameTv)

        beautyImg.setImageDrawable(ContextCompat.getDrawable(this.context, item.beautyImg))
        beautyNameTv.text = item.beautyName

        // Both branches set the tint and the background, so a recycled holder never keeps the look
        // of the other state.
        if (holder.adapterPosition == selectedPosition) {
            beautyImg.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
            beautyImg.background = ContextCompat.getDrawable(this.context, R.drawable.bg_oval_color_primary)
        } else {
            beautyImg.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black))
            beautyImg.background = ContextCompat.getDrawable(this.context, R.drawable.bg_oval_grey)
        }
    }
}
