package com.cymezo.quannengphoto.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A photo shown at its spec's aspect (pixel size, else mm size), as large as its space allows.
 */
class IdPhotoView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    // width / height; 0 until a size is set
    private var aspect = 0f

    init {
        scaleType = ScaleType.FIT_XY
    }

    fun setSize(pxSize: List<Int>?, mmSize: List<Int>?) {
        val size = pxSize ?: mmSize ?: return
        aspect = size[0].toFloat() / size[1]
        requestLayout()
    }

    fun setBitmap(bitmap: Bitmap) = setImageBitmap(bitmap)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (aspect == 0f) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        if (w / aspect <= h) setMeasuredDimension(w, (w / aspect).toInt())
        else setMeasuredDimension((h * aspect).toInt(), h)
    }
}
