package com.cymezo.quannengphoto

import android.os.Looper
import backend.BackendServer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.time.Duration

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper (its delays too) until done() holds, for at most ten seconds. */
fun waitFor(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
    if (!done()) throw AssertionError("condition not met in time")
}

/** The visible texts under view, in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The text of the latest toast (utilcodex shows a toast with its own view). */
fun latestToast(): String? = ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() }

/** Starts the stand-in backend where the build's setting api.base.url points, once. */
fun backend(): String = BackendServer.start(URI(System.getProperty("api.base.url")).port)
