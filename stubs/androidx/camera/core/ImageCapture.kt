/*
 * Stand-in for CameraX's ImageCapture and the exceptions and lens constants CameraManager and
 * CameraActivity name (this machine has no camera device). Taking a picture writes a plain
 * generated picture of the requested size (a figure on a light background) to the output file.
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

object CameraSelector {
    const val LENS_FACING_BACK = 1
}

class ImageCapture private constructor(private val size: Size) {

    /** Builder: capture mode, rotation, target resolution, flash mode. */
    class h_2 {
        private var size = Size(640, 480)
        fun A(captureMode: Int) = this
        fun m(rotation: Int) = this
        fun e(resolution: Size) = apply { size = resolution }
        fun G(flashMode: Int) = this
        fun a() = ImageCapture(size)
    }

    /** Metadata: e sets the horizontal mirroring. */
    class p {
        fun e(reversed: Boolean) {}
    }

    /** Output options: the file to write. */
    class s private constructor(val file: File) {
        class a_2(private val file: File) {
            fun b(metadata: p) = this
            fun a() = s(file)
        }
    }

    /** The saved output: a() is its Uri. */
    class t(private val uri: Uri?) {
        fun a() = uri
    }

    /** Saved callback: a on success, b on failure. */
    interface r {
        fun a(output: t)
        fun b(exc: ImageCaptureException)
    }

    /** Sets the flash mode (there is no flash here). */
    fun v0(mode: Int) {}

    /** Takes the picture on executor and reports it there. */
    fun x0(options: s, executor: Executor, callback: r) = executor.execute {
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
        if (failure == null) callback.a(t(Uri.fromFile(options.file))) else callback.b(failure)
    }
}
