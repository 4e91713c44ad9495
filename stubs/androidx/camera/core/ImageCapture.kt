/*
 * Stand-in for CameraX's ImageCapture and the exceptions CameraManager names (this machine has no
 * camera device). Taking a picture writes a plain generated picture of the requested size (a
 * figure on a light background) to the output file.
 */
package androidx.camera.core

import android.net.Uri
import android.util.Size
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.Executor
import javax.imageio.ImageIO

class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)

class CameraInfoUnavailableException(message: String) : Exception(message)

class ImageCapture private constructor(private val size: Size) {

    class Builder {
        private var size = Size(640, 480)
        fun setCaptureMode(captureMode: Int) = this
        fun setTargetRotation(rotation: Int) = this
        fun setTargetResolution(resolution: Size) = apply { size = resolution }
        fun setFlashMode(flashMode: Int) = this
        fun build() = ImageCapture(size)
    }

    class Metadata {
        var isReversedHorizontal = false
    }

    /** Output options: the file to write. */
    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun setMetadata(metadata: Metadata) = this
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /** The flash mode (there is no flash here). */
    var flashMode = FLASH_MODE_AUTO

    /** Takes the picture on executor and reports it there. */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) = executor.execute {
        val failure = try {
            val image = BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply {
                val (w, h) = size.width to size.height
                color = Color(0xDDE3EA)
                fillRect(0, 0, w, h)
                color = Color(0x5A3E36)
                fillOval(w * 3 / 10, h / 5, w * 2 / 5, h * 3 / 10)
                fillRoundRect(w / 8, h * 19 / 40, w * 3 / 4, h, w / 3, w / 3)
                dispose()
            }
            if (!ImageIO.write(image, "jpg", options.file)) throw IllegalStateException("no jpeg writer")
            null
        } catch (e: Exception) {
            ImageCaptureException("capture failed", e)
        }
        if (failure == null) callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file))) else callback.onError(failure)
    }

    companion object {
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_OFF = 2
    }
}
