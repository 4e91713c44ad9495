/*
 * A single shared ImageEngine for the album picker, reached through getInstance because the
 * constructor is private; loadPhoto passes each URI to Glide for the given view.
 */
package com.cymezo.quannengphoto.util

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * The album picker's pictures, loaded with Glide.
 */
class AlbumImageEngine private constructor() : ImageEngine {

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }

    companion object {
        private val engine = AlbumImageEngine()

        fun getInstance() = engine
    }
}
