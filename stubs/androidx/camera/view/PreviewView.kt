/*
 * Stand-in for CameraX's PreviewView: a dark area where the camera's picture would show.
 */
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class PreviewView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        setBackgroundColor(Color.DKGRAY)
    }

    val surfaceProvider: Any get() = this
}
