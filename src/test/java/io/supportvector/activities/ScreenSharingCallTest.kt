/*
 * Runs the video chat screen under Robolectric against a local backend, with a second socket
 * client acting as the peer. It checks how approving, refusing, stopping and leaving a screen
 * share drive the sharing service binding. Setup clears static state, registers code c1, joins,
 * and waits until a peer message reaches the session. It then makes binding the sharing service
 * return the real binder.
 */
package io.supportvector.activities

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.assist.AssistSession
import io.agora.rtc.RtcEngine
import io.supportvector.backend.BackendStub
import io.supportvector.screensharing.impl.ScreenSharingService
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import screensharing.ScreenShareConnector
import java.nio.file.Paths
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ScreenSharingCallTest {
    private val backend = BackendStub(Paths.get("src/test/resources/products.json"))
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Copy-on-write because OkHttp calls onMessage on its own thread while the test thread
     * searches the list.
     */
    private val heard = CopyOnWriteArrayList<String>()
    private lateinit var peer: WebSocket
    private lateinit var session: AssistSession
    private lateinit var service: ScreenSharingService

    private fun <T> poll(what: () -> T?): T {
        // Up to 100 tries 50 ms apart, about 5 seconds, before failing.
        repeat(100) {
            // Idling the main looper first runs whatever the app posted there, such as dialogs.
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * Builds a broadcast frame with the given name and empty data, e.g. send("stopShareScreen").
     */
    private fun send(name: String) = peer.send("""{"action":"broadcast","data":{"name":"$name","data":""}}""")

    @Before
    fun joinCall() {
        // These statics outlive a single test, so each test starts with them cleared.
        ScreenShareConnector.instance = null
        ScreenShareConnector.screenSharing = null
        RtcEngine.current = null
        backend.addCode("c1")
        val url = backend.start()
        System.setProperty("sv.api.url", url)
        // replace turns http into ws, and the path and code match what the app's request factory
        // builds, so both peer and app connect for c1.
        peer = OkHttpClient().newWebSocket(Request.Builder().url(url.replace("http", "ws") + "/app/signal?code=c1").build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) { heard += text }
            })
        session = Robolectric.buildActivity(VideoChatViewActivity::class.java, Intent().putExtra("AGORA_CODE", "c1"))
            .setup().get().session
        // the app's socket is open once a message from the peer gets through
        poll { send("rejectShareScreen"); session.statusText.value }
        // the platform hands a binding connection the service's binder
        service = Robolectric.buildService(ScreenSharingService::class.java).create().get()
        // Runs what the service posted to its render thread while it was being created.
        shadowOf(service.controller.renderThread.looper).idle()
        // From here on, binding to ScreenSharingService hands the connection this service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ScreenSharingService::class.java), service.binder)
    }

    @After
    fun stop() {
        session.leaveChannel()
        peer.cancel()
        backend.shutdown()
        System.clearProperty("sv.api.url")
    }

    private fun approveAndConnect(): ScreenSharingService {
        // Starts the approval path directly instead of going through the dialog.
        AssistSession.ShareActionCallback(3, session).invoke()
        // Hands the service the intent the app started it with, as a real bind would.
        service.onBind(poll { shadowOf(app).nextStartedService })
        poll { ScreenShareConnector.screenSharing }
        return service
    }

    private fun assertStoppedAndUnbound(service: ScreenSharingService) {
        assertTrue(shadowOf(service).isForegroundStopped)
        // Zero means the connector's callback was removed from the service.
        assertEquals(0, service.callbacks.registeredCallbackCount)
        assertNull(ScreenShareConnector.screenSharing)
        assertTrue(shadowOf(app).unboundServiceConnections.contains(session.screenShare.connector.connection))
    }

    @Test
    fun approvingThePeersRequestBindsTheServiceWithScreenCredentials() {
        // Kept now because leaving the call clears session.engine.
        val call = session.engine!!
        send("applyShareScreen")
        val dialog = poll { ShadowDialog.getLatestDialog() as AlertDialog? }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val intent = poll { shadowOf(app).nextStartedService }
        assertEquals(ScreenSharingService::class.java.name, intent.component!!.className)
        assertTrue(shadowOf(app).boundServiceConnections.contains(session.screenShare.connector.connection))
        val dm = app.resources.displayMetrics
        // Width is fixed at 540, and height keeps the display's aspect with integer division, e.g.
        // a 1080x1920 display gives 1920 * 540 / 1080 = 960.
        assertEquals(listOf(call.appId, call.channelName, 10, 540, dm.heightPixels * 540 / dm.widthPixels, 15, 0),
            listOf("app_id", "channel_name", "uid", "width", "height", "frame_rate", "orientation_mode").map { intent.extras!!.get(it) })
        // The screen stream must carry its own token, not the call's.
        assertTrue(intent.getStringExtra("access_token")!!.isNotEmpty() && intent.getStringExtra("access_token") != call.token)
        poll { heard.find { it.contains("approveShareScreen") } }
    }

    @Test
    fun aRefusedScreenGrantBindsNothingAndLeavingUnbindsNothing() {
        // Every backend call fails from here on, so the request for screen credentials throws.
        backend.setFailing(true)
        AssistSession.ShareActionCallback(3, session).invoke()
        // The job logs the failure's stack trace under the session tag, and this waits until that
        // log appears.
        poll { ShadowLog.getLogsForTag(session.tag).find { it.msg.contains("ServerException") } }
        assertNull(shadowOf(app).nextStartedService)
        assertFalse(session.screenShare.started)
        session.leaveChannel()
        assertTrue(shadowOf(app).unboundServiceConnections.isEmpty())
    }

    @Test
    fun peersStopShareScreenPausesTheShareAndUnbinds() {
        val service = approveAndConnect()
        assertFalse(shadowOf(service).isForegroundStopped)
        send("stopShareScreen")
        // takeIf gives null while sharing is still on, so poll keeps waiting until it stops.
        poll { true.takeIf { !session.screenShare.started } }
        assertStoppedAndUnbound(service)
    }

    @Test
    fun leavingTheCallStopsTheShareAndUnbinds() {
        val service = approveAndConnect()
        // Exactly one callback, the connector's, is registered before leaving.
        assertEquals(1, service.callbacks.registeredCallbackCount)
        session.leaveChannel()
        assertStoppedAndUnbound(service)
        assertNull(session.engine)
    }
}
