/*
 * Stand-in for the maker's native library IdPhoto (System.loadLibrary("IdPhoto") in
 * com.braviro.IdPhoto), which can't be had: a Robolectric shadow of IdPhoto's six native methods,
 * registered in src/test/resources/robolectric.properties. Registering it makes Robolectric
 * instrument IdPhoto, which turns its loadLibrary call into a no-op. A face is a skin-toned region.
 */
package com.braviro

import android.content.Context
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(IdPhoto::class)
class ShadowIdPhoto {

    companion object {
        private var lastHandle = 0L
        private val handles = HashSet<Long>()
        // live result holders, each with the environment of the last image checked with it
        private val results = HashMap<Long, IntArray?>()
    }

    @Implementation
    protected fun initHandleIdp(context: Context): Long = (++lastHandle).also { handles.add(it) }

    @Implementation
    protected fun initHidpResult(): Long = (++lastHandle).also { results[it] = null }

    @Implementation
    protected fun unInitHandleIdp(handleIdp: Long): Int = if (handles.remove(handleIdp)) 0 else -1

    @Implementation
    protected fun unInitHidpResult(hidpResult: Long): Int = if (results.containsKey(hidpResult)) { results.remove(hidpResult); 0 } else -1

    /**
     * Answers the number of faces less one: 0 for one face. Robolectric's bitmaps (legacy graphics)
     * copy their pixels out as big-endian ARGB ints, so the 3 bytes a pixel arrive as G, R, A.
     */
    @Implementation
    protected fun NativeCheckSingleFace(rgb: ByteArray, width: Int, hight: Int, handleIdp: Long, hidpResult: Long): Int {
        if (handleIdp !in handles || !results.containsKey(hidpResult)) return -1
        val n = width * hight
        val luma = IntArray(n)
        val skin = BooleanArray(n)
        for (i in 0 until n) {
            val g = rgb[i * 3].toInt() and 255
            val r = rgb[i * 3 + 1].toInt() and 255
            luma[i] = (r + g) / 2
            skin[i] = r > 95 && g > 40 && r - g in 16..100
        }
        // skin-toned regions (4-connected) of at least 2% of the image are faces
        val sizes = ArrayList<Int>()
        val stack = ArrayList<Int>()
        for (start in 0 until n) {
            if (!skin[start]) continue
            skin[start] = false
            stack.add(start)
            var size = 0
            while (stack.isNotEmpty()) {
                val p = stack.removeAt(stack.size - 1)
                size++
                val x = p % width
                for (q in intArrayOf(if (x > 0) p - 1 else -1, if (x < width - 1) p + 1 else -1, p - width, p + width))
                    if (q in 0 until n && skin[q]) { skin[q] = false; stack.add(q) }
            }
            if (size * 50 >= n) sizes.add(size)
        }
        val brightness = luma.average()
        val contrast = Math.sqrt(luma.sumOf { (it - brightness) * (it - brightness) } / n)
        // brightness and contrast (0-255) and the largest face's share of the image in percent
        results[hidpResult] = intArrayOf(brightness.toInt(), contrast.toInt(), (sizes.maxOrNull() ?: 0) * 100 / n)
        return sizes.size - 1
    }

    /** The environment of the last image checked with this result holder (null before any check). */
    @Implementation
    protected fun NativeGetEnvironment(handleIdp: Long, hidpResult: Long): IntArray? = results[hidpResult]
}
