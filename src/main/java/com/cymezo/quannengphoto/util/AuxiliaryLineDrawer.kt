package com.cymezo.quannengphoto.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean

/**
 * The camera's face guide for a spec: dashed lines at the top of the head and at the chin, and
 * the head's outline between them, on a 3:4 bitmap as wide as the screen (stretched to the frame).
 */
object AuxiliaryLineDrawer {

    fun draw(crop: SearchSpecIdBean.CropInformation, context: Context): Bitmap {
        val w = context.resources.displayMetrics.widthPixels.toFloat()
        val h = w * 4 / 3
        val bitmap = Bitmap.createBitmap(w.toInt(), h.toInt(), Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = w / 200
            pathEffect = DashPathEffect(floatArrayOf(w / 40, w / 60), 0f)
        }
        val halfHead = crop.head_width * w / 2
        Canvas(bitmap).apply {
            drawLine(0f, crop.head_top * h, w, crop.head_top * h, paint)
            drawLine(0f, crop.chin * h, w, crop.chin * h, paint)
            drawOval(w / 2 - halfHead, crop.head_top * h, w / 2 + halfHead, crop.chin * h, paint)
        }
        return bitmap
    }
}
