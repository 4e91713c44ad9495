/*
 * Loads images for the Unicorn SDK through Glide, and only asynchronously. loadImage builds a
 * bitmap request whose LoadListener reports success or failure to the caller's listener, and a
 * BitmapTarget sets the decoded size.
 */
package app.share

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader

class GlideImageLoader(context: Context) : UnicornImageLoader {

    /**
     * The application context ties Glide requests to the app's lifetime rather than to an
     * activity's.
     */
    private val appContext: Context = context.applicationContext

    override fun loadImageSync(uri: String, width: Int, height: Int): Bitmap? {
        // Always returns null, so bitmaps arrive only through loadImage's listener.
        return null
    }

    override fun loadImage(uri: String, requestedWidth: Int, requestedHeight: Int, listener: ImageLoaderListener) {
        var width = requestedWidth
        var height = requestedHeight
        // If either size is zero or negative, both fall back to the original size: a request for
        // (0, 300) loads at full size.
        if (width <= 0 || height <= 0) {
            width = Target.SIZE_ORIGINAL
            height = Target.SIZE_ORIGINAL
        }
        Glide.with(appContext)
                .asBitmap()
                .load(uri)
                .listener(LoadListener(listener))
                .into(BitmapTarget(listener, width, height))
    }
}
