package io.supportvector.apps.sv

import android.content.Intent
import android.os.Looper
import io.supportvector.activities.VideoChatViewActivity
import io.supportvector.backend.BackendStub
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Scarlet 0.1.12 opens a socket before it subscribes to the socket's events, so an open that comes
 * first (a JVM's first socket, while its classes still load) is lost: that connection never counts
 * as connected and sends nothing. One throwaway call per JVM takes that first socket.
 */
object SignallingWarmUp {
    private var done = false

    fun once(backend: BackendStub) {
        if (done) return
        backend.addCode("warm")
        val call = Robolectric.buildActivity(VideoChatViewActivity::class.java, Intent().putExtra("AGORA_CODE", "warm")).setup()
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (sockets(backend, "warm") == 1) break
            Thread.sleep(50)
        }
        call.destroy()
        done = true
    }

    /** Sockets the stand-in relays between for a code (read from it, as it offers no getter). */
    @Suppress("UNCHECKED_CAST")
    fun sockets(backend: BackendStub, code: String) = (BackendStub::class.java.getDeclaredField("rooms")
        .apply { isAccessible = true }.get(backend) as Map<String, Set<*>>)[code]?.size ?: 0
}
