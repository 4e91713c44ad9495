/*
 * Forwards Glide's result for one bitmap request to a Unicorn listener. Returning true from a
 * callback tells Glide the event is handled, so the target's own matching callback is skipped and
 * the listener hears of the outcome once.
 */
package app.share

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.qiyukf.unicorn.api.ImageLoaderListener

internal class LoadListener(private val listener : ImageLoaderListener) : RequestListener<Bitmap> {

  override fun onLoadFailed(e : GlideException?,
          model : Any,
          target : Target<Bitmap>,
          isFirstResource : Boolean) : Boolean {
    listener.onLoadFailed(e)
    // Returning true stops Glide from also calling the target's failure callback.
    return true
  }

  override fun onResourceReady(bitmap : Bitmap?,
          model : Any,
          target : Target<Bitmap>,
          dataSource : DataSource,
          isFirstResource : Boolean) : Boolean {
    if (bitmap != null) {
      listener.onLoadComplete(bitmap)
      return true
    } else {
      // Returning false leaves a null result to Glide's normal path to the target.
      return false
    }
  }
}
