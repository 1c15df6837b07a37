/*
 * Drives ScreenSharingService under Robolectric and reads its effects back from the stub
 * RtcEngine's recorded fields, the CaptureController's render-thread looper and the shadowed
 * application and service. Each test builds the service from an intent carrying the call
 * credentials, binds it, then idles the render-thread looper and the main looper, since work the
 * service queues on either runs only when the test lets it. ScreenShareConnector's static instance
 * and binder and RtcEngine.current outlive a single test, so they are cleared before each one.
 * Where bindService would deliver the binder, the tests hand it over themselves.
 */
package io.supportvector.screensharing.impl

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoEncoderConfiguration.ORIENTATION_MODE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import screensharing.ScreenShareConnector
import screensharing.ScreenSharingHelper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreenSharingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Tests idle this looper, or advance its clock with idleFor, to run what the service has
     * posted to it, including the timed frame pushes counted in the capture test.
     */
    private val main = shadowOf(Looper.getMainLooper())
    /**
     * Names the service both when it is registered for the helper's bindService and when a
     * connection is delivered by hand.
     */
    private val component = ComponentName(app, ScreenSharingService::class.java)

    @Before
    fun reset() {
        // Cleared so the helper starts with no connector and no cached binder; the first test
        // counts on its first call starting the service.
        ScreenShareConnector.instance = null
        ScreenShareConnector.screenSharing = null
        // RtcEngine.create sets this, so clearing it keeps an earlier test's engine from being
        // read as this test's.
        RtcEngine.current = null
    }

    /**
     * The engine is created with app_id and joins channel_name with access_token as uid; width,
     * height, frame_rate and orientation_mode shape the encoder configuration. Only the frame rate
     * and orientation vary between tests.
     */
    private fun intent(fps: Int = 15, orientation: Int = 0) = Intent(app, ScreenSharingService::class.java)
        .putExtra("app_id", "app").putExtra("access_token", "tok").putExtra("channel_name", "ch")
        .putExtra("uid", 20).putExtra("width", 540).putExtra("height", 960)
        .putExtra("frame_rate", fps).putExtra("orientation_mode", orientation)

    /**
     * Creates and binds the service, then runs what binding queued on the capture controller's
     * render thread, so that work is done before a test reads the controller.
     */
    private fun bind(intent: Intent) = Robolectric.buildService(ScreenSharingService::class.java, intent).create().bind()
        .also { shadowOf(it.get().controller.renderThread.looper).idle() }

    @Test
    fun helperBindsOnceThenResumesTheBoundServiceInstead() {
        val controller = Robolectric.buildService(ScreenSharingService::class.java, intent()).create()
        val service = controller.get()
        // Makes the helper's bindService connect to this service's binder; Robolectric delivers
        // the connection through the main looper, so nothing arrives until main.idle() below.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.binder)
        // The second call comes while the first still waits for its connection: the only start
        // carries the first call's uid 10, and no second start follows.
        ScreenSharingHelper().run { startScreenSharing(app, "app", "tok", "ch", 10); startScreenSharing(app, "x", "y", "z", 20) }
        assertEquals(10, shadowOf(app).nextStartedService.getIntExtra("uid", 0))
        assertNull(shadowOf(app).nextStartedService)
        // Binding runs the service's onBind; both loopers are then idled so the service's
        // render-thread work and the posted connection have run.
        controller.bind()
        shadowOf(service.controller.renderThread.looper).idle()
        main.idle()
        assertSame(service.binder, ScreenShareConnector.screenSharing)
        assertEquals(55431, shadowOf(service).lastForegroundNotificationId)
        // Pausing through the binder takes the service out of the foreground.
        service.binder.pause()
        assertTrue(shadowOf(service).isForegroundStopped)
        // With a binder cached on ScreenShareConnector, a further call starts nothing and puts the
        // paused service back in the foreground.
        ScreenSharingHelper().startScreenSharing(app, "app", "tok", "ch", 30)
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(!shadowOf(service).isForegroundStopped)
    }

    @Test
    fun onBindSetsUpAPublishOnlyEngineAndJoinsAsTheScreenUid() {
        // fps 7 and orientation 2 each have an exact match in the stub encoder configuration:
        // FRAME_RATE_FPS_7 and ORIENTATION_MODE_FIXED_PORTRAIT, whose value is 2.
        val service = bind(intent(fps = 7, orientation = 2)).get()
        val engine = RtcEngine.current
        assertSame(service.rtcEngine, engine)
        assertEquals("app", engine.appId)
        // setVideoSource also handed this source the engine's frame counter, which the capture
        // test reads.
        assertSame(service.videoSource, engine.videoSource)
        assertEquals(listOf(1, 1), listOf(engine.channelProfile, engine.clientRole))
        // Video is on while audio is disabled and every remote stream is muted, so the service
        // only publishes.
        assertTrue(engine.videoEnabled && engine.audioDisabled && engine.remoteAudioMuted && engine.remoteVideoMuted)
        val config = engine.encoderConfiguration
        // 540 x 960 come straight from the intent, and 7 is FRAME_RATE_FPS_7's value, which the
        // stub configuration keeps as a plain int.
        assertEquals(listOf(540, 960, 7), listOf(config.dimensions.width, config.dimensions.height, config.frameRate))
        assertEquals(ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT, config.orientationMode)
        // The stub joinChannel records its arguments and reports success at once, so joined is
        // already true here.
        assertEquals(listOf(true, "tok", "ch", 20), listOf(engine.joined, engine.token, engine.channelName, engine.uid))
        // A second service replaces RtcEngine.current. 20 matches none of the stub FRAME_RATE
        // values (1, 7, 10, 15, 24, 30), and the expected rate is 15, the intent's default;
        // orientation 1 gives FIXED_LANDSCAPE.
        bind(intent(fps = 20, orientation = 1))
        assertEquals(15, RtcEngine.current.encoderConfiguration.frameRate)
        assertEquals(ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE, RtcEngine.current.encoderConfiguration.orientationMode)
    }

    @Test
    fun resumedCaptureFeedsTheEngineAtTheDisplaySizeUntilPaused() {
        val service = bind(intent()).get()
        val frames = service.rtcEngine.frameConsumer
        // Resuming starts capture; idling the main looper lets the first frame go out.
        service.binder.resume()
        main.idle()
        val (w, h) = app.resources.displayMetrics.run { widthPixels to heightPixels }
        // The first frame carries the controller's texture, format 11 and the display's pixel
        // size.
        assertEquals(listOf(1, service.controller.textureId, 11, w, h),
            listOf(frames.frameCount, frames.textureId, frames.format, frames.width, frames.height))
        assertTrue(shadowOf(service).lastForegroundNotification != null && !shadowOf(service).isForegroundStopped)
        // Landscape qualifiers plus a configuration change make the service take the new size; the
        // render thread is idled so it is in place before the next frame.
        RuntimeEnvironment.setQualifiers("+land")
        service.onConfigurationChanged(app.resources.configuration)
        shadowOf(service.controller.renderThread.looper).idle()
        // 66 ms of main-looper time brings exactly one more frame, with width and height swapped:
        // a w x h frame is followed by h x w.
        main.idleFor(Duration.ofMillis(66))
        assertEquals(listOf(2, h, w), listOf(frames.frameCount, frames.width, frames.height))
        // After pause, 300 ms more bring no frame, and the foreground notification is stopped and
        // marked for removal.
        service.binder.pause()
        main.idleFor(Duration.ofMillis(300))
        assertEquals(2, frames.frameCount)
        assertTrue(shadowOf(service).isForegroundStopped && shadowOf(service).notificationShouldRemoved)
    }

    @Test
    fun connectionFailureAndTokenEventsReachTheListenerUntilRemoved() {
        val service = bind(intent()).get()
        val heard = mutableListOf<String>()
        val connector = ScreenShareConnector()
        connector.listener = object : ScreenShareConnector.Listener {
            override fun onStatus(status: Int) { heard += "status $status" }
            override fun onReady() { heard += "ready" }
        }
        // Handing over the binder connects the connector as bindService would; removing
        // connector.callback below shows that the callback is what carries events to the listener.
        connector.connection.onServiceConnected(component, service.binder)
        // The handler the service passed to RtcEngine.create, so the test fires engine events
        // directly.
        val events = service.rtcEngine.handler
        // Four engine events give the three listener calls asserted below, in that order; one of
        // the four adds nothing.
        events.onConnectionStateChanged(3, 0)
        events.onConnectionStateChanged(Constants.CONNECTION_STATE_FAILED, 0)
        events.onRequestToken()
        events.onTokenPrivilegeWillExpire("old")
        assertEquals(listOf("status 5", "status 110", "ready"), heard)
        // After removal, a repeated token request no longer reaches the listener, so the list
        // stays at 3.
        service.binder.removeListener(connector.callback)
        events.onRequestToken()
        assertEquals(3, heard.size)
    }

    @Test
    fun renewTokenReachesTheEngineAndAfterDestroyIsOnlyLogged() {
        val controller = bind(intent())
        val service = controller.get()
        // Held in a local because destroy clears the service's field.
        val engine = service.rtcEngine
        service.binder.renewToken("new")
        assertEquals("new", engine.renewedToken)
        // Resumed before destroy, so there is a capture to release and one frame already pushed.
        service.binder.resume()
        main.idle()
        val capture = service.screenCapture
        val render = service.controller
        // Destroy leaves the channel, destroys the engine, releases the capture, nulls all three
        // fields and leaves the render controller in state 2, released.
        controller.destroy()
        assertTrue(engine.left && engine.destroyed && capture.released)
        assertEquals(listOf(null, null, null, 2), listOf(service.rtcEngine, service.screenCapture, service.controller, render.state.get()))
        // The old engine still holds the earlier token; the late renewal is only logged as an
        // engine that is null.
        service.binder.renewToken("late")
        assertEquals("new", engine.renewedToken)
        assertTrue(ShadowLog.getLogsForTag(ScreenSharingService.TAG).any { it.msg == "rtc engine is null" })
        // 300 ms later the count is still the single frame from before destroy, so no timed frame
        // survives it.
        main.idleFor(Duration.ofMillis(300))
        assertEquals(1, engine.frameConsumer.frameCount)
    }
}
