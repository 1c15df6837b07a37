/*
 * Forwards each message parsed from the signalling socket to the listener's session, which does
 * all the handling.
 */
package app.assist

import io.reactivex.functions.Consumer
import io.supportvector.libs.Message

/**
 * Hands every message from the peer to the session; it runs on the socket's thread.
 */
class MessageConsumer(private val listener: SessionListener) : Consumer<Message> {
    override fun accept(msg: Message) {
        listener.session.handleMessage(msg)
    }
}
