/*
 * Stand-in for CameraX's ProcessCameraProvider: getInstance gets it (ready at once), unbindAll
 * unbinds everything, bindToLifecycle binds use cases to a lifecycle and answers the camera.
 */
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executor

class ProcessCameraProvider private constructor() {

    class Ready(private val provider: ProcessCameraProvider) {
        fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        fun get() = provider
    }

    fun unbindAll() {}

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: Any?) = Camera()

    companion object {
        fun getInstance(context: Context) = Ready(ProcessCameraProvider())
    }
}
