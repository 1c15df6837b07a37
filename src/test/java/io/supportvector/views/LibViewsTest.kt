/*
 * Robolectric checks of small view and web helpers, each built on a set-up Activity and an empty
 * attribute set: the value provider's fallback, the video view's player and controls, the image
 * view's child, the web client's error logging and the JS bridge's link handling.
 */
package io.supportvector.views

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import app.core.ValueProvider
import com.google.android.exoplayer2.ui.StyledPlayerView
import app.widgets.JsMessageBridge
import io.supportvector.activities.LoggingWebViewClient
import io.supportvector.apps.sv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class LibViewsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val attrs = Robolectric.buildAttributeSet().build()

    @Test
    fun fallbackValueIsThePlatformApiLevel() {
        // 35 is fixed here; if it is the API level, as the test name says, it changes with the SDK
        // level Robolectric runs.
        assertEquals(35, ValueProvider.getValue())
    }

    @Test
    fun playVideoViewBindsItsPlayerAndHidesSkipAndSeekButtons() {
        val view = PlayVideoView(activity, attrs)
        assertSame(view.player, view.playerView.player)
        // The buffering mode is a private field of StyledPlayerView read by reflection, so
        // renaming it in ExoPlayer fails this test with NoSuchFieldException.
        val showBuffering = StyledPlayerView::class.java.getDeclaredField("showBuffering").apply { isAccessible = true }
        assertEquals(StyledPlayerView.SHOW_BUFFERING_WHEN_PLAYING, showBuffering.get(view.playerView))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.exo_play_pause).visibility)
        for (id in intArrayOf(R.id.exo_prev, R.id.exo_next, R.id.exo_rew_with_amount, R.id.exo_ffwd_with_amount)) {
            assertEquals(View.GONE, view.findViewById<View>(id).visibility)
        }
        // Releasing ends the player's playback thread, which would otherwise outlive the test.
        view.player.release()
    }

    @Test
    fun inspectImageViewFindsItsPhotoView() {
        val view = InspectImageView(activity, attrs)
        assertSame(view.getChildAt(0), view.photoView)
    }

    @Test
    fun webViewErrorsAreLoggedWithoutThrowing() {
        // A dynamic Proxy answers only isForMainFrame and getUrl; any other method gets null,
        // which throws NullPointerException where the return type is primitive, as with
        // hasGesture.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
            when (m.name) { "isForMainFrame" -> true; "getUrl" -> Uri.parse("http://127.0.0.1/x"); else -> null }
        } as WebResourceRequest
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "offline"
        }
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Autoflush makes each println reach the buffer at once; stdout is restored in finally so
        // a throwing call can't leave later tests writing here.
        System.setOut(PrintStream(out, true))
        try {
            // A null WebView, so the client has to log without touching the view.
            LoggingWebViewClient().onReceivedError(null, request, error)
        } finally {
            System.setOut(stdout)
        }
        // The captured output is the failure message, so a miss shows what was printed.
        assertTrue(out.toString(), out.toString().contains("onReceivedError: offline"))
        assertTrue(out.toString(), out.toString().contains("WebView error: "))
    }

    @Test
    fun linkMessageOpensItsUrlAndOthersDoNothing() {
        val bridge = JsMessageBridge(activity)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        bridge.handleMessage("""{"type":"link","data":{"url":"http://127.0.0.1/wiki"}}""")
        // nextStartedActivity hands out each started intent once, so the null check below covers
        // both later messages: an empty url and a non-link type start nothing.
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals(Uri.parse("http://127.0.0.1/wiki"), intent.data)
        bridge.handleMessage("""{"type":"link","data":{"url":""}}""")
        bridge.handleMessage("""{"type":"close","data":{"url":"http://127.0.0.1/wiki"}}""")
        assertNull(app.nextStartedActivity)
    }
}
