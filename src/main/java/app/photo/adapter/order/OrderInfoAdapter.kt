/*
 * Binds one order record to an order list row, showing its title, order id, paid or unpaid label,
 * price and a rounded photo thumbnail. The order_state flag alone decides which of the four action
 * buttons are visible. The photo is always loaded from the first entry of item.url.
 */
package app.photo.adapter.order

import android.view.View
import android.widget.Button
import android.widget.ImageView
import e.h.a.c.adapter.SingleSelectAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.model.bean.apiV2.InfoOrderEle
import com.blankj.utilcode.util.SizeUtils

/**
 * Every row is built entirely from the InfoOrderEle it is given; no selection state is read while
 * binding.
 */
class OrderInfoAdapter : SingleSelectAdapter<InfoOrderEle, BaseViewHolder>(R.layout.item_order_layout) {
    override fun convert(holder: BaseViewHolder, item: InfoOrderEle) {
        val saveEleBtn = holder.getView<Button>(R.id.saveEleBtn)
        val goPrintBtn = holder.getView<Button>(R.id.goPrintBtn)
        val cancelOrderBtn = holder.getView<Button>(R.id.cancelOrderBtn)
        val goPayBtn = holder.getView<Button>(R.id.goPayBtn)
        val orderImage = holder.getView<ImageView>(R.id.orderImage)

        // A null or empty exp shows the bare spec name, otherwise it is appended in brackets.
        // spec_add_params is asserted non-null, so a null value throws here.
        if (item.spec_add_params!!.exp == null || item.spec_add_params!!.exp == "") {
            holder.setText(R.id.orderNameTv, item.spec_name)
        } else {
            holder.setText(R.id.orderNameTv, String.format(item.spec_name + "(" + item.spec_add_params!!.exp + ")"))
        }

        holder.setText(R.id.orderIdTv, "订单编号：\n" + item.order_id)
        // Paid orders show only the save button; unpaid orders show cancel and pay. The print
        // button is hidden in both branches.
        if (item.order_state) {
            holder.setText(R.id.orderStateTv, "已支付")

            saveEleBtn.visibility = View.VISIBLE
            goPrintBtn.visibility = View.GONE
            cancelOrderBtn.visibility = View.GONE
            goPayBtn.visibility = View.GONE
        } else {
            holder.setText(R.id.orderStateTv, "未支付")

            saveEleBtn.visibility = View.GONE
            goPrintBtn.visibility = View.GONE
            cancelOrderBtn.visibility = View.VISIBLE
            goPayBtn.visibility = View.VISIBLE
        }

        //设置价格
        val priceString: String = String.format("%.2f", item.fee.toFloat() / 100)
        // fee is in hundredths of the currency unit, so a fee of 1250 is divided by 100 and
        // formatted with two decimals as 12.50.
        holder.setText(R.id.orderPriceTv, "总价：¥$priceString")

        //设置照片
        Glide.with(context).load(item.url.first())
                .placeholder(R.mipmap.order_default_img)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(4f))))
                .thumbnail(0.25f)
                .error(R.mipmap.order_default_img)
                .into(orderImage)
    }
}
