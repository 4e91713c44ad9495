package lib.photo.core.util

import android.graphics.Bitmap
import com.cymezo.quannengphoto.model.bean.apiV2.SpecColorBean
import com.cymezo.quannengphoto.util.ColorBitmapProcessor

object ImageUtils {

    /**
     * A width x height background in the bean's colour.
     */
    fun createBackground(width: Int, height: Int, bean: SpecColorBean): Bitmap =
        ColorBitmapProcessor.drawSpecColor(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), bean)
}
