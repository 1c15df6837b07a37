/*
 * Drives a cold start end to end with native rendering. A BackendStub serves the product file
 * named by the sv.products property, its URL goes into sv.api.url, and the intent MainActivity
 * records is replayed into DashboardActivity. The main looper is then pumped until a shown text
 * contains "Vector". Visible texts are printed, the terms dialog is checked and the decor view is
 * rendered to a PNG; the stub is shut down after each test.
 */
package io.supportvector.apps.sv

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.supportvector.activities.DashboardActivity
import io.supportvector.backend.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Paths

/**
 * The README's start command: starts the app as the launcher does, with the backend stand-in on
 * 127.0.0.1, and prints what the first screen shows (and a PNG of it under target/).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * Built per test instance; -Dsv.products overrides the product file, otherwise the bundled
     * test resource is served. start() is called inside the test and shutdown() in stop().
     */
    private val backend = BackendStub(Paths.get(System.getProperty("sv.products", "src/test/resources/products.json")))

    @After
    fun stop() = backend.shutdown()

    @Test
    fun startsToTheDashboardWithItsTermsDialog() {
        // Set before any activity is built so the screens use this stub's URL.
        System.setProperty("sv.api.url", backend.start())
        val main = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // Robolectric only records the intent MainActivity starts, so the recorded intent is taken
        // and used to build the dashboard through setup (create, start, resume).
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val root = dashboard.window.decorView
        // At most 100 rounds with 50 ms sleeps (about 5 s). Idling runs queued main-thread work,
        // and the sleep lets the stub answer on its own thread. The loop does not fail on timeout;
        // the assertions below do.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (texts(root).any { it.contains("Vector") }) break
            Thread.sleep(50)
        }
        val shown = texts(root)
        println("First screen shows:\n" + shown.joinToString("\n") { "  $it" })
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tos_dialog).visibility)
        assertTrue(shown.any { it.contains("《服务协议和隐私政策》") })
        val png = File("target/first-screen.png")
        // Draws the laid-out decor view into a bitmap of its own width and height; with NATIVE
        // graphics mode real pixels are produced.
        Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(android.graphics.Canvas(it)) }
            .compress(Bitmap.CompressFormat.PNG, 100, png.outputStream())
        println("Screenshot: ${png.absolutePath}")
    }

    /**
     * Depth-first in child order: a view that is not shown prunes its whole subtree, and empty
     * texts are skipped. Buttons are TextViews, so their labels are collected too.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
