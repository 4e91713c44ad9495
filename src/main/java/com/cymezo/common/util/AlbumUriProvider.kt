package com.cymezo.common.util

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object AlbumUriProvider {

    /**
     * The newest image in the media store, or null when there is none.
     */
    fun getLatestImageUri(context: Context): Uri? = context.contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
    )?.use { if (it.moveToFirst()) ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getLong(0)) else null }
}
