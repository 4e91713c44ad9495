/*
 * Stand-in for CameraX's ProcessCameraProvider under its shortened name: i gets it (ready at
 * once), b unbinds everything, g binds use cases to a lifecycle and answers the camera.
 */
package d.f.c

import androidx.lifecycle.LifecycleOwner
import d.f.b.b2
import d.f.b.f2
import java.util.concurrent.Executor

class f_2 private constructor() {

    class Ready(private val provider: f_2) {
        fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        fun get() = provider
    }

    fun b() {}

    fun g(owner: LifecycleOwner, selector: f2, vararg useCases: Any?) = b2()

    companion object {
        fun i(context: android.content.Context) = Ready(f_2())
    }
}
