package com.cymezo.quannengphoto

import backend.BackendServer
import com.cymezo.quannengphoto.ui.system.activity.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import kotlin.system.exitProcess

/**
 * The README's start command: starts the stand-in backend, launches MainActivity under
 * Robolectric, its host here, and prints what the screen shows. A run, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) { idle(); Thread.sleep(50) }
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("  $it") }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            println("== dialog")
            texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("api.base.url", BackendServer.start())
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
