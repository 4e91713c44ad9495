/*
 * Binds background color choices as rounded swatches with a check mark for the inherited
 * selectedPosition. The swatch bitmap is drawn later by a posted ColorBitmapTask. An all-white
 * swatch gets a dark check and a visible border, while all other swatches get a white check and a
 * transparent border.
 */
package app.photo.adapter.spec

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import e.h.a.c.adapter.SingleSelectAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.model.bean.apiV2.SpecColorBean
import com.cymezo.quannengphoto.util.ColorBitmapProcessor
import com.makeramen.roundedimageview.RoundedImageView

class ColorBackgroundAdapter : SingleSelectAdapter<SpecColorBean, BaseViewHolder>(R.layout.item_background) {
    override fun convert(helper: BaseViewHolder, item: SpecColorBean) {
        val bgImg = helper.getView<RoundedImageView>(R.id.bgImg)
        val selectedCheckImg = helper.getView<ImageView>(R.id.selectedCheckImg)

        if (helper.adapterPosition == selectedPosition) selectedCheckImg.visibility = View.VISIBLE
        else selectedCheckImg.visibility = View.INVISIBLE

        // The task is posted so it runs after layout, when the view's measured size can be used to
        // size the bitmap.
        bgImg.post(ColorBitmapTask(bgImg, item))

        // White at both ends would blend into the background, so the darker check and the
        // line-colored border keep it distinguishable.
        if (item.start_color == 0xffffff && item.enc_color == 0xffffff) {
            selectedCheckImg.setImageResource(R.mipmap.check)
            bgImg.setBorderColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.lineColor)))
        } else {
            selectedCheckImg.setImageResource(R.mipmap.check_white)
            bgImg.setBorderColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.transparent)))
        }
    }

    /**
     * Holds the view and the color bean until the view is laid out, then fills the view with a
     * full-size gradient or color bitmap.
     */
    class ColorBitmapTask(private val view: RoundedImageView, private val bean: SpecColorBean) : Runnable {
        override fun run() {
            // The bitmap matches the view exactly. If the view still has zero width or height,
            // createBitmap throws.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.setImageBitmap(ColorBitmapProcessor.drawSpecColor(bitmap, bean))
        }
    }
}
