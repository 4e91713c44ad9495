/*
 * Hands a bitmap Glide has finished loading to the Unicorn image listener, and fixes the width and
 * height that the request is decoded to.
 */
package app.share

import android.graphics.Bitmap
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.qiyukf.unicorn.api.ImageLoaderListener

internal class BitmapTarget(private val listener : ImageLoaderListener,
        width : Int,
        height : Int) : SimpleTarget<Bitmap>(width, height) {

  override fun onResourceReady(resource : Bitmap,
          transition : Transition<in Bitmap>?) {
    listener.onLoadComplete(resource)
  }
}
