/*
 * Coroutine bodies the session launches: two fetch credentials through the API client and hand
 * them to the call engine or the screen share, and two just leave the channel. All of them read
 * their inputs from the AssistSession they hold. The two fetching ones catch any failure and log
 * it instead of passing it to the scope.
 */
package app.assist

import android.util.Log
import io.supportvector.client.models.AppCustomerConnectionReq
import io.supportvector.client.models.AppExpertConnectionReq
import kotlinx.coroutines.CoroutineScope

/**
 * Gets the call's credentials for the session's code, joins the channel with them and opens the
 * signalling socket. A refused request is logged and nothing is joined.
 */
class JoinChannelCoroutine(private val session: AssistSession) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val connection = if (session.isPresenter)
                session.apiClient.expertConnection(AppExpertConnectionReq(appointmentId = session.code))
            else session.apiClient.customerConnection(AppCustomerConnectionReq(code = session.code, screen = false))
            // A null engine throws here and lands in the catch below, as does a failed request, so
            // the signalling socket at the next line is never opened.
            session.engine!!.joinChannel(connection.token, connection.channel, "", connection.uid)
            AssistSession.connectWebSocket(session)
        } catch (e: Exception) {
            Log.e(session.tag, Log.getStackTraceString(e))
        }
    }
}

/**
 * Gets the screen stream's credentials and starts sharing the screen with them.
 */
class ScreenShareApprovalJob(private val session: AssistSession) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Asks with screen true, which gives credentials separate from the ones the call
            // itself joined with.
            val connection = session.apiClient.customerConnection(AppCustomerConnectionReq(code = session.code, screen = true))
            session.screenShare.startScreenSharing(
                session.context, session.appId, connection.token, connection.channel, connection.uid
            )
        } catch (e: Exception) {
            Log.e(session.tag, Log.getStackTraceString(e))
        }
    }
}

/**
 * Leaves the channel once the remote party is past the session's participant limit.
 */
class RemoteLeaveJob(private val session: AssistSession) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = session.leaveChannel()
}

/**
 * Leaves the channel after the error dialog's OK.
 */
class ErrorConfirmJob(private val session: AssistSession) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = session.leaveChannel()
}
