/*
 * Binds each spec's name and a size line. For example, px_size [295, 413] and mm_size [25, 35]
 * give "295x413px | 25x35mm"; a null list prints as "null" inside the template.
 */
package com.cymezo.quannengphoto.ui.system.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean

class SpecListAdapter : BaseQuickAdapter<SearchSpecIdBean.PhotoParams, BaseViewHolder>(R.layout.item_spec) {
    override fun convert(holder: BaseViewHolder, item: SearchSpecIdBean.PhotoParams) {
        holder.setText(R.id.specNameTv, item.spec_name)
        holder.setText(R.id.specSizeTv, "${item.px_size?.joinToString("x")}px | ${item.mm_size?.joinToString("x")}mm")
    }
}
