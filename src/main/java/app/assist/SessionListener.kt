/*
 * Ties a session to its signalling socket, whose URL is rebuilt from the session each time a
 * request is made.
 */
package app.assist

import com.tinder.scarlet.lifecycle.LifecycleRegistry
import com.tinder.scarlet.websocket.okhttp.request.RequestFactory
import okhttp3.Request
import java.net.URLEncoder

/**
 * Holds one session's signalling socket: the lifecycle that opens and closes it and the Scarlet
 * service on top of it. Both stay null until AssistSession.connectWebSocket runs.
 */
abstract class SessionListener(val session: AssistSession) {
    var lifecycle: LifecycleRegistry? = null
    var service: SignalingService? = null

    /**
     * Asked on every (re)connect, so it follows the session's current base URL and code, e.g.
     * https://host with code "a b" gives wss://host/app/signal?code=a+b.
     */
    val requestFactory = object : RequestFactory {
        override fun createRequest(): Request {
            val base = session.apiClient.baseUrl.trimEnd('/')
                .replaceFirst(Regex("^http", RegexOption.IGNORE_CASE), "ws")
            val code = URLEncoder.encode(session.code, "UTF-8")
            return Request.Builder().url("$base/app/signal?code=$code").build()
        }
    }
}
