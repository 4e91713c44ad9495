/*
 * Binds each print-sheet URL in the list to one row of item_preview_print_layout, loading it with
 * Glide into that row's previewPrintImg view using the adapter's context.
 */
package com.cymezo.quannengphoto.ui.preview.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.quannengphoto.R

/**
 * The print sheets, one image URL each.
 */
class PreviewPrintAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_preview_print_layout) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.previewPrintImg))
    }
}
