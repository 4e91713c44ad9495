/*
 * Shows order preview rows, each holding a main photo loaded from url and an optional second photo
 * loaded from urlPrint. Both images show the default order picture while loading and also when
 * loading fails.
 */
package app.photo.adapter.order

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.ui.order.activtiy.OrderDetailActivity

class OrderPhotoPreviewAdapter : BaseQuickAdapter<OrderDetailActivity.PreviewEntity, BaseViewHolder>(R.layout.item_order_detail_preview_layout) {
    override fun convert(helper: BaseViewHolder, item: OrderDetailActivity.PreviewEntity) {
        val photoImg = helper.getView<ImageView>(R.id.photoImg)
        val itemPhotoImg = helper.getView<ImageView>(R.id.photoPrintImg)

        Glide.with(context).load(item.url)
                .placeholder(R.mipmap.order_default_img)
                .error(R.mipmap.order_default_img)
                .into(photoImg)

        // A null urlPrint and an empty urlPrint are treated the same way. In either case no image
        // request is made for the print view and the view is hidden.
        if (item.urlPrint.isNullOrEmpty()) {
            itemPhotoImg.visibility = View.GONE
        } else {
            Glide.with(context).load(item.urlPrint)
                    .placeholder(R.mipmap.order_default_img)
                    .error(R.mipmap.order_default_img)
                    .into(itemPhotoImg)
        }
    }
}
