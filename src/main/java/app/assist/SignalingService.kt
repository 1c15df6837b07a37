/*
 * Declares the signalling socket's Scarlet interface: socket events and decoded messages arrive as
 * Rx Flowables, and broadcasts go out through one send method.
 */
package app.assist

import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send
import io.reactivex.Flowable
import io.supportvector.libs.BroadcastMessage
import io.supportvector.libs.Message

/**
 * Scarlet service of the signalling socket. Frames that do not parse as a Message are left out of
 * observeMessages, and sendBroadcast returns false when no socket is open.
 */
interface SignalingService {
    @Receive
    fun observeWebSocketEvent(): Flowable<WebSocket.Event>

    @Receive
    fun observeMessages(): Flowable<Message>

    @Send
    fun sendBroadcast(message: BroadcastMessage): Boolean
}
