/*
 * Stand-in for the CameraX core classes CameraManager calls (this machine has no camera device):
 * Camera with its info and control, ImageProxy, CameraSelector, the metering point factories,
 * Preview, FocusMeteringAction, ImageAnalysis and AspectRatio. Binding, preview and focusing do
 * nothing.
 */
package androidx.camera.core

import android.view.Display

class CameraInfo

class CameraControl {
    fun startFocusAndMetering(action: FocusMeteringAction) {}
}

class Camera {
    val cameraInfo = CameraInfo()
    val cameraControl = CameraControl()
}

/** A frame for analysis. */
class ImageProxy {
    fun close() {}
}

class CameraSelector private constructor(val lensFacing: Int) {
    class Builder {
        private var lens = LENS_FACING_BACK
        fun requireLensFacing(lensFacing: Int) = apply { lens = lensFacing }
        fun build() = CameraSelector(lens)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
    }
}

object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}

class MeteringPoint(val x: Float, val y: Float)

open class MeteringPointFactory {
    fun createPoint(x: Float, y: Float) = MeteringPoint(x, y)
}

class DisplayOrientedMeteringPointFactory(display: Display, info: CameraInfo, width: Float, height: Float) :
    MeteringPointFactory()

class Preview {
    class Builder {
        fun setTargetAspectRatio(ratio: Int) = this
        fun setTargetRotation(rotation: Int) = this
        fun build() = Preview()
    }

    fun setSurfaceProvider(surfaceProvider: Any?) {}
}

class FocusMeteringAction {
    class Builder(point: MeteringPoint) {
        fun build() = FocusMeteringAction()
    }
}

class ImageAnalysis {
    class Builder {
        fun setTargetAspectRatio(ratio: Int) = this
        fun setTargetRotation(rotation: Int) = this
        fun build() = ImageAnalysis()
    }

    interface Analyzer {
        fun analyze(image: ImageProxy)
    }
}
