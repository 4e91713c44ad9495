/*
 * Stand-in for Umeng's image share content (UMImage), which can't be had: a bitmap, a file path
 * or a drawable resource.
 */
package com.umeng.socialize.media

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File

class UMImage(private val context: Context, private val source: Any?) {

    /** A share intent carries no thumbnail. */
    fun setThumb(thumb: UMImage) {
    }

    /** The image as a file the receiving app reads; a bitmap is written to the cache first. */
    fun toUri(): Uri? = when (source) {
        is Bitmap -> File(context.cacheDir, "share_${System.nanoTime()}.png").also { file ->
            file.outputStream().use { source.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.let { Uri.fromFile(it) }
        is String -> Uri.fromFile(File(source))
        else -> null
    }
}
