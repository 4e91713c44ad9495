/*
 * Stand-in for Beauty of the maker's native beauty SDK (com.braviro), which can't be had: skin
 * smoothing done on the device. intermediate holds one alpha byte per pixel of the photo (the
 * person); only those pixels are smoothed (blurred by smooth) and lightened (by white).
 */
package com.braviro

import android.graphics.Bitmap

class Beauty {

    /** The version the backend's server_beauty_version is compared with. */
    fun BeautyVersion(): String = "1.0.0"

    fun beauty(level: FairLevel?, intermediate: ByteArray, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null || level == null) return bitmap
        val w = bitmap.width
        val h = bitmap.height
        val src = IntArray(w * h)
        bitmap.getPixels(src, 0, w, 0, 0, w, h)
        val out = src.copyOf()
        for (i in out.indices) {
            if (intermediate[i].toInt() == 0) continue
            val x = i % w
            val y = i / w
            var rgb = 0
            for (shift in intArrayOf(16, 8, 0)) {
                var sum = 0
                var n = 0
                for (yy in maxOf(0, y - 1)..minOf(h - 1, y + 1)) for (xx in maxOf(0, x - 1)..minOf(w - 1, x + 1)) {
                    sum += src[yy * w + xx] shr shift and 0xff
                    n++
                }
                val c = ((src[i] shr shift and 0xff) * (10 - level.smooth) + sum / n * level.smooth) / 10
                rgb = rgb or ((c + (255 - c) * level.white / 20) shl shift)
            }
            out[i] = src[i] and 0xff000000.toInt() or rgb
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
    }
}
