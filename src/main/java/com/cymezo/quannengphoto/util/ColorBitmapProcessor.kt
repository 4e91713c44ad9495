package com.cymezo.quannengphoto.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import com.cymezo.quannengphoto.model.bean.apiV2.SpecColorBean

object ColorBitmapProcessor {

    /**
     * Fills bitmap from the bean's start_color at the top to its enc_color at the bottom, plain
     * when they are equal, and returns it.
     */
    fun drawSpecColor(bitmap: Bitmap, bean: SpecColorBean): Bitmap {
        val start = bean.start_color or 0xff000000.toInt()
        val end = bean.enc_color or 0xff000000.toInt()
        val paint = Paint()
        if (start == end) paint.color = start
        else paint.shader = LinearGradient(0f, 0f, 0f, bitmap.height.toFloat(), start, end, Shader.TileMode.CLAMP)
        Canvas(bitmap).drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)
        return bitmap
    }
}
