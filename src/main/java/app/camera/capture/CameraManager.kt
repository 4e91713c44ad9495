/*
 * Runs a CameraX preview, still capture and frame analysis on a PreviewView, and saves JPEG photos
 * into the app directory. start must be called first: it stores the lifecycle owner and view that
 * startCamera and setupTouchFocus depend on. startCamera finishes binding later, on the main
 * thread, once the camera provider is ready, so camera and the use cases stay null until then.
 * Lens and flash choices are kept in fields and read again on each rebind, while save results go
 * from PhotoCaptureCallback to a CaptureListener on the background executor.
 */
package app.camera.capture

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.DisplayOrientedMeteringPointFactory
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import app.config.AppConfig
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

@SuppressLint("StaticFieldLeak")
class CameraManager {

    /**
     * Set only when bindToLifecycle succeeds, and read by touch focus for its cameraInfo and
     * cameraControl.
     */
    private var camera: Camera? = null
    private lateinit var mViewFinder: PreviewView
    /**
     * startCamera casts this to Context, so the owner passed to start must also be a Context, such
     * as an Activity.
     */
    private lateinit var mContext: LifecycleOwner

    private var preview: Preview? = null
    /**
     * Stays null until the first asynchronous bind runs, and takePhoto does nothing while it is
     * null.
     */
    private var imageCapture: ImageCapture? = null
    private var imageAnalysis: ImageAnalysis? = null
    private lateinit var cameraSelector: CameraSelector
    private var listener: CaptureListener? = null
    // Flash mode handed to ImageCapture, toggled between FLASH_MODE_AUTO and FLASH_MODE_OFF
    var flashMode = ImageCapture.FLASH_MODE_AUTO
        private set
    private var frameListener:FrameListener? = null

    fun setFrameListener(frameListener: FrameListener?){
        this.frameListener = frameListener;
    }

    val tag: String = "CameraManager"
    /**
     * takePicture reports results on this single thread, so onSaved and onError run off the main
     * thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    val dateFormat = "yyyyMMddHHmmss"
    val fileExtension = ".jpg"

    /**
     * Passes each save result to the listener, which may be null, and logs it under the manager's
     * tag.
     */
    private class PhotoCaptureCallback(
        private val file: File,
        private val manager: CameraManager,
        private val listener: CaptureListener?
    ) : ImageCapture.OnImageSavedCallback {

        override fun onError(exc: ImageCaptureException) {
            Log.e(manager.tag, "Photo capture failed: ${exc.message}", exc)
            listener?.onError()
        }

        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
            // savedUri can be null when the output is a plain File, so the File's own URI is used
            // instead.
            val savedUri = output.savedUri ?: Uri.fromFile(file)
            listener?.onSaved(savedUri)
            val msg = "Photo capture succeeded: $savedUri"
            Log.d(manager.tag, msg)
        }
    }

    interface CaptureListener {
        fun onSaved(path: Uri)
        fun onError()
    }

    /**
     *  AR frame listener
     */
    interface FrameListener{
       fun onFrame(image: Bitmap)
    }

    /** Detecting the most suitable ratio for device */
    private val FRACTION_4_3 = 4.0 / 3.0
    private val FRACTION_16_9 = 16.0 / 9.0
    // Returns RATIO_4_3 or RATIO_16_9
    private fun computeAspectRatio(w: Int, h: Int): Int {
        // Dividing the long side by the short side ignores orientation, so 1080x1920 and 1920x1080
        // both give 1.778.
        val previewRatio = max(w, h).toDouble() / min(w, h)
        // Ties go to 4:3, so only ratios nearer 16/9 than 4/3 (above about 1.556) return 16:9. For
        // example, 1600x1200 gives 1.333 and returns 4:3, while 1920x1080 gives 1.778 and returns 16:9.
        if (abs(previewRatio - FRACTION_4_3) <= abs(previewRatio - FRACTION_16_9)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * Only read when startCamera builds the selector, so a change has no effect until the next
     * start or toggleCamera.
     */
    var lensFacing = CameraSelector.LENS_FACING_BACK

    private val imageAnalyzer = ImageAnalysisCallback()

    /**
     * Startup camera preview using CameraX
     */
    @SuppressLint("RestrictedApi")
    private fun startCamera() {
        // Real metrics include the system bars, and the view must be attached so its display is
        // not null.
        val metrics = DisplayMetrics().also { mViewFinder.display.getRealMetrics(it) }
        Log.d(tag, "Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")

        val screenAspectRatio = computeAspectRatio(metrics.widthPixels, metrics.heightPixels)
        Log.d(tag, "Preview aspect ratio: $screenAspectRatio")

        // Each use case keeps this rotation until startCamera runs again.
        val rotation = mViewFinder.display.rotation

        cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()


        val cameraProviderFuture = ProcessCameraProvider.getInstance(mContext as Context)

        // Each time this runs, it replaces the preview, capture and analysis objects, and
        // unbindAll drops the use cases bound by the last call.
        cameraProviderFuture.addListener(Runnable {
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider = cameraProviderFuture.get()

            // Preview
            preview = Preview.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(rotation)
                .build()

            // ImageCapture
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1440,2560))
                .setFlashMode(flashMode)
                .build()

            //ImageAnalysis
            imageAnalysis = ImageAnalysis.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(rotation)
                .build()

            // Must unbind the use-cases before rebinding them
            cameraProvider.unbindAll()
            // A binding failure, such as a lens the device lacks, is only logged and is not
            // reported to callers.
            try {
                // A variable number of use-cases can be passed here
                camera = cameraProvider.bindToLifecycle(mContext, cameraSelector, preview, imageCapture,imageAnalysis)
                // Attached after binding so the view receives frames from the newly bound preview.
                preview?.setSurfaceProvider(mViewFinder.surfaceProvider)
            } catch(exc: Exception) {
                Log.e(tag, "Use case binding failed", exc)
            }

        }, ContextCompat.getMainExecutor(mContext as Context))
    }

    /**
     * Switching lens rebuilds and rebinds every use case, and the new ImageCapture picks up the
     * current flashMode.
     */
    fun toggleCamera(){
        lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
            CameraSelector.LENS_FACING_BACK
        } else {
            CameraSelector.LENS_FACING_FRONT
        }
        startCamera()
    }

    /**
     * Flips between OFF and AUTO, and any other value goes to OFF. The field keeps the choice for
     * later rebinds, and the bound ImageCapture, if any, changes at once.
     */
    fun toggleFlash(){
        val local = imageCapture
        if ( flashMode== ImageCapture.FLASH_MODE_OFF) {
            flashMode = ImageCapture.FLASH_MODE_AUTO;
            local?.flashMode = ImageCapture.FLASH_MODE_AUTO
        } else {
            flashMode = ImageCapture.FLASH_MODE_OFF;
            local?.flashMode = ImageCapture.FLASH_MODE_OFF
        }
    }

    /**
     *  Take photo and save it to disk file.
     */
    fun takePhoto(listener: CaptureListener?) {
        // If nothing is bound yet, this returns without calling the listener.
        val local = imageCapture ?: return
        // The name is the epoch milliseconds plus .jpg, for example 1700000000000.jpg.
        val photoFile = File(AppConfig.getAppDirPath(),System.currentTimeMillis().toString() + fileExtension)

        FileUtils.createOrExistsFile(photoFile)
        LogUtils.d(photoFile.path)
        // For the front lens, the saved image is mirrored to match the mirrored preview.
        val metadata = ImageCapture.Metadata().apply {
            // Mirror image when using the front camera
            isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
        }

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()

        local.takePicture(outputOptions, executor, PhotoCaptureCallback(photoFile, this, listener))
    }

    /**
     * For release resource
     */
    fun release() {
        // Only the capture executor is stopped here, while the bound use cases stay tied to the
        // lifecycle owner.
        executor.shutdown()
    }

    /**
     * Order matters: the owner and view must be stored before startCamera and setupTouchFocus read
     * them.
     */
    fun start(context: LifecycleOwner, viewFinder: PreviewView) {
        mContext = context
        mViewFinder = viewFinder
        startCamera()
        setupTouchFocus()
    }

    /**
     * @desc: Touch focus setting
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupTouchFocus() {
        // Before binding finishes, camera is null, so cameraInfo!! throws and the generic catch
        // ignores that touch.
        mViewFinder.setOnTouchListener { _, event ->
            // 手指接触屏幕触发
            try {
                val pointFactory: MeteringPointFactory =
                    DisplayOrientedMeteringPointFactory(mViewFinder.display, camera?.cameraInfo!!, mViewFinder.width.toFloat(), mViewFinder.height.toFloat())
                // 对摄像头进行聚焦
                val meteringPoint =
                    pointFactory.createPoint(event!!.x, event.y)
                LogUtils.d("x:" + event.x + ",y:" + event.y)
                val action =
                    FocusMeteringAction.Builder(
                        meteringPoint
                    ).build()
                camera?.cameraControl?.startFocusAndMetering(action)
            } catch (cioe: CameraInfoUnavailableException) {
                cioe.printStackTrace()
            } catch (cse: java.lang.Exception) {
                cse.printStackTrace()
            }
            // Returning false leaves the event unconsumed, so the view still handles it normally.
            false
        }
    }

    private class ImageAnalysisCallback : ImageAnalysis.Analyzer {
        @SuppressLint("UnsafeExperimentalUsageError", "RestrictedApi")
        override fun analyze(image: ImageProxy) {
            // Each frame is closed at once so ImageAnalysis can deliver the next one.
            image.close()
        }
    }
}
