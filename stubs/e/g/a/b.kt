/*
 * Stand-in for the EasyPhotos album builder under its shortened name: h makes it for an activity
 * and an image engine, C and t switch off menus the stand-in picker hasn't got, K opens the
 * picker for a result with that request code.
 */
package e.g.a

import android.app.Activity
import android.content.Intent
import com.huantansheng.easyphotos.engine.ImageEngine
import com.huantansheng.easyphotos.ui.EasyPhotosActivity

class b private constructor(private val activity: Activity) {

    fun C(enabled: Boolean) = this

    fun t(enabled: Boolean) = this

    fun K(requestCode: Int) = activity.startActivityForResult(Intent(activity, EasyPhotosActivity::class.java), requestCode)

    companion object {
        fun h(activity: Activity, showCamera: Boolean, engine: ImageEngine): b {
            EasyPhotosActivity.engine = engine
            return b(activity)
        }
    }
}
