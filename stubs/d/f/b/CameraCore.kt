/*
 * Stand-in for the CameraX core classes CameraManager calls under shortened names (this machine
 * has no camera device): b2 Camera, c3 ImageProxy, f2 CameraSelector, j2 the display's metering
 * point factory (l3), m3 Preview, r2 FocusMeteringAction, u2 ImageAnalysis. Binding, preview and
 * focusing do nothing.
 */
package d.f.b

import android.view.Display

/** Camera: d() its info, a() its control. */
class b2 {
    class Info
    class Control {
        fun l(action: r2) {}
    }

    fun d() = Info()
    fun a() = Control()
}

/** A frame for analysis. */
class c3 {
    fun close() {}
}

/** Camera selector; a_2 its builder (d the lens facing, b builds). */
class f2 private constructor(val lensFacing: Int) {
    class a_2 {
        private var lens = 1
        fun d(lensFacing: Int) = apply { lens = lensFacing }
        fun b() = f2(lens)
    }
}

/** A metering point. */
class MeteringPoint(val x: Float, val y: Float)

open class l3 {
    fun b(x: Float, y: Float) = MeteringPoint(x, y)
}

class j2(display: Display, info: b2.Info, width: Float, height: Float) : l3()

/** Preview; b its builder (j aspect ratio, m rotation, a builds); R takes the surface. */
class m3 {
    class b {
        fun j(ratio: Int) = this
        fun m(rotation: Int) = this
        fun a() = m3()
    }

    fun R(surfaceProvider: Any?) {}
}

/** Focus action; a_2 its builder from a point, c builds. */
class r2 {
    class a_2(point: MeteringPoint) {
        fun c() = r2()
    }
}

/** Image analysis; c_2 its builder, a_2 the analyzer. */
class u2 {
    class c_2 {
        fun j(ratio: Int) = this
        fun m(rotation: Int) = this
        fun a() = u2()
    }

    interface a_2 {
        fun a(image: c3)
    }
}
