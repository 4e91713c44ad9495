/*
 * Binds clothing rows with a name and a remotely loaded image. A check mark is shown only on the
 * row at the inherited selectedPosition.
 */
package app.photo.adapter.spec

import android.view.View
import android.widget.ImageView
import e.h.a.c.adapter.SingleSelectAdapter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.model.bean.apiV2.ClothesBean

class ClothesAdapter : SingleSelectAdapter<ClothesBean.ValueData, BaseViewHolder>(R.layout.item_cloth_layout) {
    override fun convert(helper: BaseViewHolder, item: ClothesBean.ValueData) {
        helper.setText(R.id.itemClothNameTv, item.clothes_key)
        val itemClothImg = helper.getView<ImageView>(R.id.itemClothImg)
        val checkImg = helper.getView<ImageView>(R.id.checkImg)
        Glide.with(context).load(item.url).into(itemClothImg)
        if (helper.adapterPosition == selectedPosition) {
            checkImg.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so row layout does not
            // shift when the selection moves.
            checkImg.visibility = View.INVISIBLE
        }
    }
}
