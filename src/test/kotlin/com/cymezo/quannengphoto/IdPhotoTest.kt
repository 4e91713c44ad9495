/*
 * Checks the IdPhoto wrapper under Robolectric: init and release, which log through the DevLog
 * tag, and the face and environment checks on small generated bitmaps.
 */
package com.cymezo.quannengphoto

import android.graphics.Bitmap
import com.braviro.IdPhoto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class IdPhotoTest {

    private val idPhoto = IdPhoto()

    /** A 100x100 picture of one colour with skin-toned squares 30 wide at the given left edges. */
    private fun photo(background: Int, vararg faceLefts: Int): Bitmap {
        // Row is i/100 and column i%100; rows 20..59 of each 30-wide column span get skin tone, so
        // faceLefts 35 colours columns 35..64, while 5 and 60 give two squares, 5..34 and 60..89.
        val pixels = IntArray(100 * 100) { i ->
            if (i / 100 in 20 until 60 && faceLefts.any { i % 100 in it until it + 30 }) 0xFFE0AC69.toInt() else background
        }
        return Bitmap.createBitmap(pixels, 100, 100, Bitmap.Config.ARGB_8888)
    }

    private fun logs() = ShadowLog.getLogsForTag("DevLog").map { it.msg }

    @Before
    fun fresh() {
        // isInit and the handles live on the companion, shared by every instance, so each test
        // starts released with an empty log.
        idPhoto.release()
        ShadowLog.clear()
    }

    @Test
    fun initTwiceReleasesFirst() {
        idPhoto.init(RuntimeEnvironment.getApplication())
        val first = listOf(IdPhoto.handleIdp, IdPhoto.hidpResult)
        assertTrue(IdPhoto.isInit)
        assertEquals(2, first.filter { it != 0L }.toSet().size)
        ShadowLog.clear()
        idPhoto.init(RuntimeEnvironment.getApplication())
        // A second init first releases the old handles, logging each handle and then a 0 result,
        // the hidpResult handle before handleIdp.
        assertEquals(listOf("unInit:hidpResult ${first[1]}", "unInit:unInitHidpResult 0",
            "unInit:handleIdp ${first[0]}", "unInit:unInitHandleIdp 0"), logs().take(4))
        assertEquals("已经初始化~", logs().last())
        assertTrue(IdPhoto.isInit)
        assertTrue(listOf(IdPhoto.handleIdp, IdPhoto.hidpResult).none { it in first })
    }

    @Test
    fun checkSingleFaceAndEnvironment() {
        idPhoto.init(RuntimeEnvironment.getApplication())
        assertTrue(idPhoto.checkSingleFace(photo(0xFF404040.toInt(), 35)))
        val dark = idPhoto.getEnvironment()
        // No skin square, or two of them, fails the single-face check.
        assertFalse(idPhoto.checkSingleFace(photo(0xFF404040.toInt())))
        assertFalse(idPhoto.checkSingleFace(photo(0xFFC0C0C0.toInt(), 5, 60)))
        val bright = idPhoto.getEnvironment()
        assertEquals(12, dark[2])
        assertEquals(12, bright[2])
        assertTrue(bright[0] > dark[0])
        assertNotEquals(dark[1], bright[1])
    }

    @Test
    fun releaseThenAlreadyReleased() {
        idPhoto.init(RuntimeEnvironment.getApplication())
        ShadowLog.clear()
        idPhoto.release()
        assertFalse(IdPhoto.isInit)
        // Release logs a 0 result for each of the two handles; a second release only logs the
        // already-released message.
        assertEquals(listOf("unInit:unInitHidpResult 0", "unInit:unInitHandleIdp 0"), logs().filter { it.contains("unInit:unInit") })
        idPhoto.release()
        assertEquals("已经释放~", logs().last())
    }
}
