package com.cymezo.common.util

import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import java.io.File

object PhotoFileUtils {

    /**
     * The file's bytes, or null when it can't be read.
     */
    fun readBytes(path: String): ByteArray? = try {
        File(path).readBytes()
    } catch (e: Exception) {
        null
    }

    /**
     * Adds a copy of the image file to the album (the media store's pictures).
     */
    fun saveToAlbum(file: File, context: Context): Boolean {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Images.Media.MIME_TYPE, if (file.name.endsWith(".png")) "image/png" else "image/jpeg")
        }
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        context.contentResolver.openOutputStream(uri)?.use { it.write(file.readBytes()) } ?: return false
        return true
    }
}
