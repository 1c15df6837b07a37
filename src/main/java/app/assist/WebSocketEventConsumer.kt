/*
 * Writes a debug log line for each signalling socket event, and an error line with the throwable
 * when the connection fails.
 */
package app.assist

import android.util.Log
import com.tinder.scarlet.WebSocket
import io.reactivex.functions.Consumer

/**
 * Only logs the socket's events under the session's tag; reconnecting is left to Scarlet's
 * backoff.
 */
class WebSocketEventConsumer(private val listener: SessionListener) : Consumer<WebSocket.Event> {
    override fun accept(event: WebSocket.Event) {
        val tag = listener.session.tag
        // Each event kind gets its own line: a received frame is logged with its full message, and
        // closing and closed include the shutdown reason.
        when (event) {
            is WebSocket.Event.OnConnectionOpened<*> -> Log.d(tag, "signal socket opened")
            is WebSocket.Event.OnMessageReceived -> Log.d(tag, "signal message: ${event.message}")
            is WebSocket.Event.OnConnectionClosing -> Log.d(tag, "signal socket closing: ${event.shutdownReason}")
            is WebSocket.Event.OnConnectionClosed -> Log.d(tag, "signal socket closed: ${event.shutdownReason}")
            is WebSocket.Event.OnConnectionFailed -> Log.e(tag, "signal socket failed", event.throwable)
        }
    }
}
