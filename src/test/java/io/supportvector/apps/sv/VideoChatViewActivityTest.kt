/*
 * Tests the assist call screen against a BackendStub that issues call credentials and relays
 * socket messages per code. RtcEngine exposes the live engine as RtcEngine.current, which records
 * joins, mutes, configuration and canvases and holds the app's handler. Each test registers code
 * c1 and launches VideoChatViewActivity with it, optionally after opening a second WebSocket as
 * the peer. Peer messages are broadcast to the app, and the app's messages are queued in fromApp.
 * Engine events are driven directly through engine.handler, and idle and until pump the main
 * looper in 20 ms steps.
 */
package io.supportvector.apps.sv

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import app.assist.ShareSource
import app.widgets.DraggablePopupView
import com.google.gson.Gson
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.CameraCapturerConfiguration.CAMERA_DIRECTION
import io.agora.rtc.video.VideoEncoderConfiguration.ORIENTATION_MODE
import io.supportvector.activities.VideoChatViewActivity
import io.supportvector.backend.BackendStub
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.nio.file.Paths
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

/** The assist call screen, its AssistSession, the engine stand-in and the backend stand-in's socket. */
@RunWith(RobolectricTestRunner::class)
class VideoChatViewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = BackendStub(Paths.get("src/test/resources/products.json"))
    private lateinit var url: String
    /**
     * Kept so stop() can destroy the screen and the floating-window test can drive lifecycle
     * steps.
     */
    private var controller: ActivityController<VideoChatViewActivity>? = null
    private var peer: WebSocket? = null
    /**
     * Every text frame the app sends to the peer socket, in arrival order; received() takes from
     * the head.
     */
    private val fromApp = LinkedBlockingQueue<String>()
    /**
     * Throws until the screen has created an engine; use only after launch.
     */
    private val engine get() = RtcEngine.current!!

    @Before
    fun start() {
        // Drops any engine left by an earlier test so current refers to this test's.
        RtcEngine.destroy()
        url = backend.start()
        System.setProperty("sv.api.url", url)
        // Only codes added here are known to the stub; others, such as "unknown", are refused.
        backend.addCode("c1")
    }

    @After
    fun stop() {
        // Skipped when the activity is already destroyed, as several tests finish or destroy it
        // themselves.
        controller?.get()?.let { if (!it.isDestroyed) controller!!.destroy() }
        peer?.cancel()
        backend.shutdown()
        System.clearProperty("sv.api.url")
    }

    /**
     * idleFor also advances the clock by 20 ms, so delayed posts run, not only immediate ones.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun until(what: String, cond: () -> Boolean) {
        // 100 rounds with 50 ms sleeps, about 5 s of wall time, before failing with the given
        // label.
        repeat(100) { idle(); if (cond()) return; Thread.sleep(50) }
        fail("timed out: $what")
    }

    private fun launch(code: String, expert: Boolean = false): VideoChatViewActivity {
        // The two extras the screen reads: the call code and whether this side is the expert.
        val intent = Intent(app, VideoChatViewActivity::class.java).putExtra("AGORA_CODE", code).putExtra("IS_EXPERT", expert)
        controller = Robolectric.buildActivity(VideoChatViewActivity::class.java, intent).setup()
        return controller!!.get()
    }

    /** Starts the screen (the peer's socket first, if asked) and waits for the join and the socket. */
    private fun call(expert: Boolean = false, withPeer: Boolean = true): VideoChatViewActivity {
        if (withPeer) {
            val open = CountDownLatch(1)
            // The peer joins the same code's signal socket via the ws form of the stub URL. It is
            // opened and awaited (up to 5 s) before the app starts.
            peer = OkHttpClient().newWebSocket(Request.Builder().url("${url.replace("http", "ws")}/app/signal?code=c1").build(),
                object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) = open.countDown()
                    override fun onMessage(webSocket: WebSocket, text: String) { fromApp.add(text) }
                })
            assertTrue(open.await(5, SECONDS))
        }
        val a = launch("c1", expert)
        // With a peer, the stub must count two sockets for c1; without one, only the app's.
        until("join and socket") { RtcEngine.current?.joined == true && sockets() == (if (withPeer) 2 else 1) }
        // The app subscribes to its socket a little after it opens: the peer repeats an image until it shows.
        var n = 0
        if (withPeer) until("peer reaches the app") {
            // Sends only every tenth round, about every half second, and judges delivery by the
            // image view turning visible, not by any loaded image.
            if (n++ % 10 == 0) send("shareImage", "http://127.0.0.1:1/first.png")
            a.binding.whiteboard.imageView.visibility == View.VISIBLE
        }
        return a
    }


    /** Sockets the stand-in relays between for the call's code (read from it, as it offers no getter). */
    @Suppress("UNCHECKED_CAST")
    private fun sockets() = (BackendStub::class.java.getDeclaredField("rooms").apply { isAccessible = true }
        .get(backend) as Map<String, Set<*>>)["c1"]?.size ?: 0

    /**
     * Wraps the message as a broadcast for the stub to relay. data is a string, so structured
     * payloads such as shareMedia are JSON-encoded twice.
     */
    private fun send(name: String, data: String = "") =
        assertTrue(peer!!.send(Gson().toJson(mapOf("action" to "broadcast", "data" to mapOf("name" to name, "data" to data)))))

    /**
     * The app's messages arrive unwrapped as name and data and are compared as exact JSON text. If
     * nothing arrives within 5 s, poll returns null and the check fails.
     */
    private fun received(name: String, data: String = "") =
        assertEquals(Gson().toJson(mapOf("name" to name, "data" to data)), fromApp.poll(5, SECONDS))

    private fun toast(text: String) = until("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Waits for a showing dialog, then checks its message text exactly.
     */
    private fun dialog(message: String): AlertDialog {
        until("dialog $message") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(message, d.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        return d
    }

    /**
     * The idle runs what the click posted.
     */
    private fun click(d: AlertDialog, which: Int) { d.getButton(which).performClick(); idle() }

    @Test
    fun startsTheCallBoundToItsSessionAndJoinsWithTheBackendsCredentials() {
        // Without a peer only the app's own socket is awaited.
        val a = call(withPeer = false)
        // The session is the binding's view model, and the binding's root is the content view.
        assertSame(a.session, a.binding.mViewModel)
        assertSame(a.binding.root, (a.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0))
        // Video is enabled, but the local camera starts muted.
        assertTrue(engine.videoEnabled && engine.localVideoMuted)
        engine.encoderConfiguration.run {
            // Encoder set to 640x360 at 15 fps in fixed portrait; the camera faces the rear.
            assertEquals(listOf(640, 360, 15, ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT),
                listOf(dimensions.width, dimensions.height, frameRate, orientationMode))
        }
        assertEquals(CAMERA_DIRECTION.CAMERA_REAR, engine.cameraConfiguration.cameraDirection)
        assertSame(a.localView, engine.localCanvas.view)
        // The local canvas uses uid 0, the local user's.
        assertEquals(0, engine.localCanvas.uid)
        assertSame(a.binding.localVideoContainer, a.localView!!.parent)
        // Channel, token and uid come from the backend's answer: a channel prefixed sv-, a token
        // of 32 lowercase hex characters.
        assertTrue(engine.channelName.startsWith("sv-"))
        assertTrue(engine.token.matches(Regex("[0-9a-f]{32}")))
        assertEquals(1, engine.uid)
    }

    @Test
    fun expertJoinsThroughTheExpertRouteWithTheRemoteOnTheMainView() {
        val a = call(expert = true, withPeer = false)
        assertEquals(1, engine.uid)
        // For the expert, the remote video takes the main container and the local one is hidden.
        assertEquals(View.VISIBLE, a.binding.remoteVideoContainer.visibility)
        assertEquals(View.GONE, a.binding.videoContainer.visibility)
    }

    @Test
    fun missingOrEmptyCodeFinishesAtOnce_andAnUnknownCodeJoinsNothing() {
        // null leaves the extra out and "" sends it empty. Both finish during create before any
        // engine exists.
        for (extra in listOf(null, "")) {
            val intent = Intent(app, VideoChatViewActivity::class.java)
            if (extra != null) intent.putExtra("AGORA_CODE", extra)
            val c = Robolectric.buildActivity(VideoChatViewActivity::class.java, intent).create()
            assertTrue(c.get().isFinishing)
            assertNull(RtcEngine.current)
            c.destroy()
        }
        // The stub refuses an unknown code with a 404, which AssistSession logs. An engine exists
        // but never joins, and the screen stays open.
        val a = launch("unknown")
        until("refusal logged") { ShadowLog.getLogsForTag("AssistSession").any { "404" in it.msg } }
        assertFalse(engine.joined)
        assertFalse(a.isFinishing)
    }

    @Test
    fun micAndCameraButtonsToggleMuteAndTheirState() {
        val a = call(withPeer = false)
        val b = a.binding
        // Selected means sound is on: the mic starts selected, and each click flips both the mute
        // and the selection.
        assertTrue(b.micButton.isSelected)
        b.micButton.performClick(); idle()
        assertTrue(engine.localAudioMuted)
        assertFalse(b.micButton.isSelected)
        b.micButton.performClick(); idle()
        assertFalse(engine.localAudioMuted)
        assertTrue(b.micButton.isSelected)

        // The camera starts muted, so its container is hidden; unmuting shows it and selects the
        // button.
        assertEquals(View.GONE, b.localVideoContainer.visibility)
        b.cameraButton.performClick(); idle()
        assertFalse(engine.localVideoMuted)
        assertEquals(View.VISIBLE, b.localVideoContainer.visibility)
        assertTrue(b.cameraButton.isSelected)
        b.cameraButton.performClick(); idle()
        assertTrue(engine.localVideoMuted)
        assertEquals(View.GONE, b.localVideoContainer.visibility)
        assertFalse(b.cameraButton.isSelected)
    }

    @Test
    fun endCallAndBackAskFirst_cancelKeepsTheCall_confirmLeavesAndFinishes() {
        val a = call(withPeer = false)
        // The end-call button and back open the same confirmation; cancelling keeps the call
        // joined.
        a.onEncCallClicked(a.binding.root); idle()
        click(dialog("确定要退出吗？"), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(engine.joined)
        assertFalse(a.isFinishing)
        // Kept before confirming, because leaving destroys this engine.
        val e = engine
        a.onBackPressed(); idle()
        click(dialog("确定要退出吗？"), DialogInterface.BUTTON_POSITIVE)
        assertTrue(e.left && e.destroyed)
        assertTrue(a.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun peerSharesAWikiPageAndAnImageOnTheWhiteboard() {
        val a = call()
        val wb = a.binding.whiteboard
        val page = "http://127.0.0.1:1/wiki/rk-100"
        // The wiki payload is JSON inside the data string; its info object is what the page later
        // receives.
        send("shareMedia", Gson().toJson(mapOf("type" to "wiki", "data" to mapOf("url" to page, "info" to mapOf("step" to "clean")))))
        until("page loaded") { shadowOf(wb.wikiView.webView).lastLoadedUrl == page }
        assertEquals(View.VISIBLE, wb.wikiView.visibility)
        val client = shadowOf(wb.wikiView.webView).webViewClient
        // A finished load of another URL injects nothing; only the shared page's finish does.
        client.onPageFinished(wb.wikiView.webView, "http://127.0.0.1:1/other")
        assertNull(shadowOf(wb.wikiView.webView).lastEvaluatedJavascript)
        client.onPageFinished(wb.wikiView.webView, page)
        // The info object is serialized again and passed as a quoted JSON string to
        // handleJsBridgeMessage.
        assertEquals("handleJsBridgeMessage(\"{\\\"step\\\":\\\"clean\\\"}\")", shadowOf(wb.wikiView.webView).lastEvaluatedJavascript)

        val images = imageServer(mapOf("/x.png" to Color.GREEN))
        try {
            // setMain 3 brings the whiteboard to the main view before the image arrives.
            send("setMain", "3")
            send("shareImage", images.url("/x.png").toString())
            until("image shown") { wb.visibility == View.VISIBLE && wb.imageView.visibility == View.VISIBLE && shownColor(wb.imageView.photoView) == Color.GREEN }
        } finally {
            images.shutdown()
        }
        // Showing the image hides the wiki view.
        assertEquals(View.GONE, wb.wikiView.visibility)
    }

    @Test
    fun peerSetMainSwapsLocalAndRemote_containersFollowAndSurfacesAreReattached() {
        val a = call()
        val b = a.binding
        // Turning the camera on creates the local surface, and decoding uid 1 creates the remote
        // one.
        b.cameraButton.performClick()
        engine.handler.onFirstRemoteVideoDecoded(1, 640, 360, 0)
        idle()
        // Counts attachments of either surface. A swap moves a surface into another container,
        // detaching and reattaching it.
        var attaches = 0
        val counter = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) { attaches++ }
            override fun onViewDetachedFromWindow(v: View) {}
        }
        a.localView!!.addOnAttachStateChangeListener(counter)
        a.remoteView!!.addOnAttachStateChangeListener(counter)
        fun shown() = listOf(b.videoContainer, b.remoteVideoContainer, b.whiteboard).map { it.visibility == View.VISIBLE }
        // Order: local main container, remote container, whiteboard.
        assertEquals(listOf(true, false, false), shown())
        send("setMain", "2")
        until("remote main") { shown() == listOf(false, true, false) }
        // setMain 2 reattaches once (1) and setMain 1 once more (2). setMain 3 only shows the
        // whiteboard without moving surfaces, so the count stays 2.
        assertEquals(1, attaches)
        send("setMain", "1")
        until("local main") { shown() == listOf(true, false, false) }
        assertEquals(2, attaches)
        send("setMain", "3")
        until("whiteboard") { shown() == listOf(false, false, true) }
        assertEquals(2, attaches)
    }

    @Test
    fun peerAsksForTheCamera_approveUnmutesAndAnswers_rejectAnswers() {
        call()
        send("applyShareCamera")
        // Approving answers the peer and unmutes the local camera.
        click(dialog("专家请求打开您的摄像头，是否同意？"), DialogInterface.BUTTON_POSITIVE)
        received("approveShareCamera")
        until("unmuted") { !engine.localVideoMuted }
        // Clears the dialog record so dialog() waits for the second request's dialog rather than
        // the first.
        ShadowDialog.reset()
        send("applyShareCamera")
        click(dialog("专家请求打开您的摄像头，是否同意？"), DialogInterface.BUTTON_NEGATIVE)
        received("rejectShareCamera")
    }

    @Test
    fun peerAsksForTheScreen_rejectAnswers_notAskedWhileSharing() {
        val a = call()
        send("applyShareScreen")
        click(dialog("专家请求共享您的屏幕，是否同意？"), DialogInterface.BUTTON_NEGATIVE)
        received("rejectShareScreen")
        ShadowDialog.reset()
        // On this non-expert side, uid 10 joining starts the screen share and the main source
        // becomes LOCAL.
        engine.handler.onUserJoined(10, 0)
        toast("屏幕共享已开始")
        assertEquals(ShareSource.LOCAL, a.session.mainSource.value)
        // While sharing, a new screen request opens no dialog; the rejection that follows still
        // toasts.
        send("applyShareScreen")
        send("rejectShareScreen")
        toast("对方已拒绝共享屏幕")
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun peerAnswersShowTheirStatus_andStopShareCameraMutes() {
        val a = call()
        // Camera on first, so stopShareCamera has something to mute.
        a.binding.cameraButton.performClick(); idle()
        for ((name, text) in listOf(
            "approveShareCamera" to "对方已同意打开摄像头", "rejectShareCamera" to "对方已拒绝打开摄像头",
            "approveShareScreen" to "对方已同意共享屏幕", "rejectShareScreen" to "对方已拒绝共享屏幕",
            "stopShareScreen" to "屏幕共享已停止", "stopShareCamera" to "摄像头已关闭")) {
            send(name); toast(text)
        }
        // stopShareCamera also sends setMain 1 to the peer. It is the head of the queue because
        // the earlier answers only toasted.
        received("setMain", "1")
        assertTrue(engine.localVideoMuted)
        assertEquals(View.GONE, a.binding.localVideoContainer.visibility)
    }

    @Test
    fun remoteVideoFollowsEngineEvents() {
        val a = call(withPeer = false)
        val spinner = a.findViewById<View>(R.id.loading_spinner)
        val h = engine.handler
        assertEquals(View.VISIBLE, spinner.visibility)
        // uid 1 is the remote party here; its joining hides the spinner.
        h.onUserJoined(1, 0); idle()
        assertEquals(View.GONE, spinner.visibility)
        assertEquals(View.GONE, a.binding.whiteboardContainer.visibility)
        // Video from uid 20 is ignored; only uid 1 gets the remote canvas, placed in the
        // whiteboard container.
        h.onFirstRemoteVideoDecoded(20, 640, 360, 0)
        h.onFirstRemoteVideoDecoded(1, 640, 360, 0); idle()
        assertEquals(1, engine.remoteCanvas.uid)
        assertSame(a.remoteView, engine.remoteCanvas.view)
        assertSame(a.binding.whiteboardContainer, a.remoteView!!.parent)
        assertEquals(View.VISIBLE, a.binding.whiteboardContainer.visibility)
        // Events for uid 3 change nothing; only uid 1 muting hides the container, and only uid 1
        // leaving brings back the spinner.
        h.onUserMuteVideo(3, true); idle()
        assertEquals(View.VISIBLE, a.binding.whiteboardContainer.visibility)
        h.onUserMuteVideo(1, true); idle()
        assertEquals(View.GONE, a.binding.whiteboardContainer.visibility)
        h.onUserOffline(3, 0); idle()
        assertEquals(View.GONE, spinner.visibility)
        h.onUserOffline(1, 0); idle()
        assertEquals(View.VISIBLE, spinner.visibility)
    }

    @Test
    fun presenterSeesScreenShareAndLeaveStatus_andPutsTheScreenOnItsMainView() {
        val a = call(expert = true)
        val h = engine.handler
        // For the expert, uid 10 joining toasts, sends setMain 4 and puts SCREEN on the main view.
        // Its leaving toasts, sends setMain 1 and shows the remote container again.
        h.onUserJoined(10, 0)
        toast("屏幕共享已开始")
        received("setMain", "4")
        assertEquals(ShareSource.SCREEN, a.session.mainSource.value)
        h.onUserOffline(10, 0)
        toast("屏幕共享已结束")
        received("setMain", "1")
        assertEquals(View.VISIBLE, a.binding.remoteVideoContainer.visibility)
        // uid 1 leaving gives its own toast. After the peer's setMain 3 and a rejection, the
        // expert's main source still reads REMOTE.
        h.onUserOffline(1, 0)
        toast("对方已离开")
        send("setMain", "3")
        send("rejectShareCamera")
        toast("对方已拒绝打开摄像头")
        assertEquals(ShareSource.REMOTE, a.session.mainSource.value)
    }

    @Test
    fun engineError110AsksThenLeavesAndCloses() {
        val a = call(withPeer = false)
        val e = engine
        // Error 17 opens no dialog. 110 opens one with only a positive button and hides the
        // spinner's parent.
        e.handler.onError(17); idle()
        assertNull(ShadowDialog.getLatestDialog())
        e.handler.onError(110)
        val d = dialog("无法开始会话，请稍后再试")
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        assertEquals(View.GONE, (a.findViewById<View>(R.id.loading_spinner).parent as View).visibility)
        click(d, DialogInterface.BUTTON_POSITIVE)
        // Confirming leaves the channel, destroys the engine and finishes the screen.
        until("left and finished") { e.left && e.destroyed && a.isFinishing }
    }

    @Test
    fun floatingWindowIsAddedOnceOnStop_dragsTaps_andIsRemovedOnDestroy() {
        call(withPeer = false)
        val c = controller!!
        val wm = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        // Two full stop cycles; single() below shows the floating window is added only once.
        c.pause().stop()
        c.restart().resume().pause().stop()
        val floating = wm.views.filterIsInstance<DraggablePopupView>().single()
        val params = floating.layoutParams as WindowManager.LayoutParams
        // Overlay window type, drawn above other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type)
        fun touch(action: Int, x: Float, y: Float) = floating.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_MOVE, 160f, 140f)
        touch(MotionEvent.ACTION_UP, 160f, 140f)
        // The drag from (100,100) to (160,140) moves the window by (60,40) from its starting
        // position at 0,0.
        assertEquals(listOf(60, 40), (floating.layoutParams as WindowManager.LayoutParams).let { listOf(it.x, it.y) })
        // Down and up at the same point counts as a tap; it starts MainActivity in a new task.
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_UP, 10f, 10f)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val item = (floating.popupView as android.view.ViewGroup).getChildAt(0)
        assertTrue(item.hasOnClickListeners())
        // Destroying removes the window from the window manager and clears the item's click
        // listener.
        c.destroy()
        assertTrue(wm.views.none { it is DraggablePopupView })
        assertNull(floating.parent)
        assertFalse(item.hasOnClickListeners())
    }
}
