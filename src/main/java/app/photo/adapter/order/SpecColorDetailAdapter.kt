/*
 * Draws spec color swatches as round bitmaps and tracks a single highlighted position of its own.
 * Each bind posts work to the ImageView, fills a fresh bitmap through ColorBitmapProcessor, adds
 * borders where needed and then crops the bitmap to a circle.
 */
package app.photo.adapter.order

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.model.bean.apiV2.SpecColorBean
import com.cymezo.quannengphoto.util.ColorBitmapProcessor
import com.blankj.utilcode.util.SizeUtils

class SpecColorDetailAdapter : BaseQuickAdapter<SpecColorBean, BaseViewHolder>(R.layout.item_order_detail_color_layout) {
    /**
     * -1 means that nothing is selected, because no adapter position ever equals -1.
     */
    var selectedPosition = -1

    override fun convert(helper: BaseViewHolder, item: SpecColorBean) {
        val itemSpecColorBgImg = helper.getView<ImageView>(R.id.itemSpecsDetailColorImg)
        // Posting defers the drawing until after layout, so the view's width and height have been
        // measured when the bitmap is sized.
        itemSpecColorBgImg.post {
            // The bitmap is 3 px smaller than the view in each direction. A view that is 3 px or
            // smaller in either dimension gives createBitmap a non-positive size, which throws.
            var bitmap = Bitmap.createBitmap(itemSpecColorBgImg.width - 3, itemSpecColorBgImg.height - 3, Bitmap.Config.ARGB_8888)
            bitmap = ColorBitmapProcessor.drawSpecColor(bitmap, item)

            // A swatch that is white at both ends gets a thin light grey ring so it remains
            // visible against a light background.
            if (item.start_color == 0xffffff && item.enc_color == 0xffffff) {
                bitmap = ImageUtils.addCircleBorder(bitmap, SizeUtils.dp2px(1.5f).toFloat(), Color.parseColor("#EDF1EF"))
            }

            // The position is read when the posted task runs, so it reflects selectedPosition at
            // drawing time. A selected white swatch receives both borders.
            if (helper.adapterPosition == selectedPosition) {
                bitmap = ImageUtils.addCircleBorder(bitmap, SizeUtils.dp2px(2f).toFloat(), Color.parseColor("#D9DFEB"))
            }
            bitmap = ImageUtils.toRound(bitmap)

            itemSpecColorBgImg.setImageBitmap(bitmap)
        }
    }

    /**
     * Rebinds both the previously selected row and the newly selected row, so the old highlight is
     * cleared and the new one is drawn.
     */
    fun updateSelectedPosition(position: Int) {
        val preSelection = selectedPosition
        selectedPosition = position
        this.notifyItemChanged(preSelection)
        this.notifyItemChanged(selectedPosition)
    }

    /**
     * Changes only the index and does not redraw anything, so rows already on screen keep their
     * old look until they are rebound.
     */
    fun setSelectedPositionQuietly(position: Int) {
        selectedPosition = position
    }
}
