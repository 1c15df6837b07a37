/*
 * Runs one assist call between a presenter and a customer: it keeps UI state in LiveData fields,
 * reacts to RTC engine callbacks, and exchanges named messages with the peer over a websocket.
 * connectWebSocket must run first so that sessionListener has a service and a lifecycle; until
 * then sendBroadcast drops every message, and so do setMainSource and the dialog replies. Messages
 * passed to handleMessage update LiveData, open confirm dialogs whose ShareActionCallback replies
 * go back through sendBroadcast, or stop local video and screen sharing. context and eventHandler
 * are lateinit and must be assigned before any engine callback or getString runs. leaveChannel
 * tears down the engine and stops the websocket lifecycle.
 */
package app.assist

import android.content.Context
import android.os.RemoteException
import android.util.Log
import android.view.SurfaceView
import androidx.databinding.BaseObservable
import androidx.lifecycle.MutableLiveData
import api.client.ApiClient
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.ShutdownReason
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import com.tinder.scarlet.messageadapter.moshi.MoshiMessageAdapter
import com.tinder.scarlet.retry.LinearBackoffStrategy
import com.tinder.scarlet.streamadapter.rxjava2.RxJava2StreamAdapterFactory
import com.tinder.scarlet.websocket.okhttp.newWebSocketFactory
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.UserInfo
import io.agora.rtc.video.VideoCanvas
import io.supportvector.apps.sv.R
import io.supportvector.libs.BroadcastMessage
import io.supportvector.libs.MediaInfo
import io.supportvector.libs.Message
import io.supportvector.libs.WikiMediaInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import screensharing.ScreenShareConnector
import screensharing.ScreenSharingHelper

class AssistSession(
    code: String,
    presenter: Boolean
) : BaseObservable() {
    val tag = "AssistSession"
    var channelId: Long = 0
    val settings = SessionSettings()
    val screenShare = ScreenSharingHelper()
    internal var code: String
    internal var appId = ""
    /**
     * Uid of the current non-screen remote participant, where 0 means none. Mute and leave
     * callbacks for other uids do not touch remote state.
     */
    internal var remoteUid = 0
    /**
     * Null after leaveChannel, which uses null to mean the channel is already left. muteLocalVideo
     * and onFirstRemoteVideoDecoded throw if it is null.
     */
    internal var engine: RtcEngine? = null
    /**
     * Zero turns off the limit checks in onUserJoined and onUserOffline.
     */
    internal var maxParticipants: Int = 0
    internal lateinit var eventHandler: VideoRenderer
    internal lateinit var context: Context

    /**
     * The presenter starts on REMOTE and the customer on LOCAL. It changes through setMainSource,
     * screen joins and leaves, and setMain messages.
     */
    @JvmField val mainSource = MutableLiveData<ShareSource>()
    val screenSharing = MutableLiveData<Boolean>()
    val remoteJoined = MutableLiveData<Boolean>()
    @JvmField val localVideoMuted = MutableLiveData<Boolean>()
    @JvmField val localAudioMuted = MutableLiveData<Boolean>()
    @JvmField val remoteVideoOff = MutableLiveData<Boolean>()
    val wikiMedia = MutableLiveData<WikiMediaInfo>()
    val shareMessage = MutableLiveData<String>()
    val dialog = MutableLiveData<AlertInfo>()
    val statusText = MutableLiveData<String>()
    val finishRequested = MutableLiveData<Boolean>()
    /**
     * Starts true and is set to false only by showError.
     */
    @JvmField val readyFlag = MutableLiveData<Boolean>()

    internal var apiClient: ApiClient = ApiClient("https://app.assist.example")
    internal var isPresenter: Boolean = false

    init {
        this.code = code
        this.isPresenter = presenter
        // setValue, unlike the postValue calls elsewhere, must run on the main thread, so the
        // session has to be constructed there.
        mainSource.setValue(if (presenter) ShareSource.REMOTE else ShareSource.LOCAL)
        screenSharing.setValue(false)
        localAudioMuted.setValue(false)
        // The camera starts muted, and in this class only approving a camera request
        // (ShareActionCallback index 1) unmutes it.
        localVideoMuted.setValue(true)
        remoteVideoOff.setValue(true)
        readyFlag.setValue(true)
        finishRequested.setValue(false)
    }

    /**
     * Holds the signalling service and the websocket lifecycle once connectWebSocket fills them
     * in. sendBroadcast and leaveChannel check both for null.
     */
    private val sessionListener = object : SessionListener(this) {}

    /**
     * Each callback posts to LiveData instead of setting it, so it can run on any thread.
     */
    val rtcEventListener = object : IRtcEngineEventHandler() {

        override fun onError(err: Int) {
            // This is the only error code handled. It clears readyFlag and shows a dialog whose OK
            // ends the session.
            if (err == 110) {
                val message = this@AssistSession.getString(R.string.meeting_customer_cannot_start_session)
                showError(message)
            }
        }
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            println("onJoinChannelSuccess: uid=$uid")
        }
        override fun onUserJoined(uid: Int, elapsed: Int) {
            println("onUserJoined: uid=$uid")
            if (isScreenUid(this@AssistSession, uid)) {
                println("onScreenJoin")
                screenSharing.postValue(true)
                statusText.postValue(getString(R.string.meeting_screen_sharing_started))
                // Only the presenter moves the main view to the screen, and setMainSource also
                // broadcasts that choice to the peer.
                if (this@AssistSession.isPresenter)
                    setMainSource(ShareSource.SCREEN)
            } else {
                // The limit is compared with the uid itself, and only on the non-presenter side.
                // With maxParticipants 2, uid 3 makes this side leave and uid 2 is accepted.
                if (!presenter && maxParticipants > 0 && maxParticipants < uid) {
                    this@AssistSession.leaveChannel()
                    return
                }
                // A later non-screen uid replaces the previous one rather than adding to it.
                remoteUid = uid
                remoteJoined.postValue(true)
            }
        }
        override fun onUserInfoUpdated(uid: Int, info: UserInfo) {
            println("onUserInfoUpdated")
            println("uid: ${info.uid}")
        }
        override fun onUserMuteVideo(uid: Int, muted: Boolean) {
            // Mute changes from any other uid, screen streams included, are ignored.
            if (uid == remoteUid) {
                remoteVideoOff.postValue(muted)
            }
        }
        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            // Screen-share streams get no renderer here, so only camera streams are attached to
            // the remote view.
            if (isScreenUid(this@AssistSession, uid)) return
            val surfaceView: SurfaceView = RtcEngine.CreateRendererView(context)

            engine!!.setupRemoteVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_FIT, uid))
            eventHandler.setRemoteView(surfaceView)
            remoteVideoOff.postValue(false)
        }
        override fun onUserOffline(uid: Int, reason: Int) {
            println("onUserOffline: uid=$uid")
            if (isScreenUid(this@AssistSession, uid)) {
                println("onScreenLeave")
                screenSharing.postValue(false)
                statusText.postValue(getString(R.string.meeting_screen_sharing_stopped))
                if (this@AssistSession.isPresenter)
                    setMainSource(ShareSource.REMOTE)
                // A screen departure returns before the presenter's customer-leave status below.
                return
            } else {
                // Only a uid over the limit or the current remote resets remote state, so other
                // departures leave remoteUid alone. Under a limit the non-presenter side also
                // leaves the channel.
                if (!presenter && maxParticipants > 0 &&
                    (maxParticipants < uid || uid == remoteUid)) {
                    println("onRemoteLeave")
                    // Launches RemoteLeaveJob on the IO dispatcher without waiting for it, while
                    // remote state is cleared straight away.
                    GlobalScope.launch(Dispatchers.IO, block = RemoteLeaveJob(this@AssistSession))
                    remoteUid = 0
                    remoteJoined.postValue(false)
                } else if (uid == remoteUid) {
                    remoteUid = 0
                    remoteJoined.postValue(false)
                }
            }
            // Every non-screen departure reaches this line, even from a uid that was not
            // remoteUid, so the presenter sees the leave status in those cases too.
            if (presenter) {
                statusText.postValue(getString(R.string.meeting_customer_leave))
            }
        }
    }

    /**
     * Dispatches on msg.name, and unknown names as well as annotation do nothing. msg.data is JSON
     * for shareMedia, a decimal source id for setMain, and is passed through as is for shareImage.
     */
    internal fun handleMessage(msg: Message) {
        when (msg.name) {
            "shareMedia" -> {
                val media = Gson().fromJson(msg.data, MediaInfo::class.java)
                when (media.type) {
                    "wiki" -> {
                        // The cast expects the LinkedTreeMap that Gson builds for a JSON object in
                        // an untyped field. Media types other than wiki are ignored.
                        val data = media.data as LinkedTreeMap<String, *>
                        // getValue throws if url or info is missing, and info is turned back into
                        // a JSON string.
                        wikiMedia.postValue(WikiMediaInfo(
                            url = data.getValue("url") as String,
                            info = Gson().toJson(data.getValue("info"))
                        ))
                    }
                }
            }
            "annotation" -> {
            }
            "setMain" -> {
                // Only the non-presenter side follows setMain.
                if (isPresenter) return
                // toInt throws on non-numeric data, and an unknown id returns with no change. For
                // example, data "1" (REMOTE) becomes LOCAL on this side.
                val source = msg.data.toInt()
                val newSource = ShareSource.ALL.find { it.sourceId == source } ?: return
                // The sender's local and remote views are swapped on this side
                when (newSource) {
                    ShareSource.REMOTE -> mainSource.postValue(ShareSource.LOCAL)
                    ShareSource.LOCAL -> mainSource.postValue(ShareSource.REMOTE)
                    // WHITEBOARD is kept as is, while SCREEN and NONE leave mainSource unchanged.
                    ShareSource.WHITEBOARD -> mainSource.postValue(ShareSource.WHITEBOARD)
                    else -> {}
                }
            }
            "shareImage" -> {
                shareMessage.postValue(msg.data)
            }
            "applyShareCamera" -> {
                // Reject replies through index 0 and approve through index 1; showConfirmDialog
                // reorders the two for AlertInfo.
                showConfirmDialog(
                    getString(R.string.meeting_camera_turn_on),
                    getString(R.string.meeting_camera_confirm_sharing),
                    getString(R.string.general_reject),
                    getString(R.string.general_approve),
                    ShareActionCallback(0, this),
                    ShareActionCallback(1, this)
                )
            }
            "applyShareScreen" -> {
                // The request is offered only while no screen share is running. getValue is
                // non-null because init sets it.
                if (!screenSharing.getValue()!!) {
                    showConfirmDialog(
                        "",
                        getString(R.string.meeting_screen_customer_confirm_sharing),
                        getString(R.string.general_reject),
                        getString(R.string.general_approve),
                        ShareActionCallback(2, this),
                        ShareActionCallback(3, this)
                    )
                }
            }
            "approveShareCamera" -> {
                // The peer agreed to show its camera, so this side shows REMOTE, and the broadcast
                // arrives at the peer as LOCAL.
                setMainSource(ShareSource.REMOTE)
                statusText.postValue(getString(R.string.meeting_camera_customer_agree))
            }
            "approveShareScreen" -> {
                statusText.postValue(getString(R.string.meeting_screen_customer_agree))
            }
            "rejectShareCamera" -> {
                statusText.postValue(getString(R.string.meeting_camera_customer_reject))
            }
            "rejectShareScreen" -> {
                statusText.postValue(getString(R.string.meeting_screen_customer_reject))
            }
            "stopShareCamera" -> {
                // Throws if the engine has already been cleared.
                muteLocalVideo(true)
                statusText.postValue(getString(R.string.meeting_camera_off))
            }
            "stopShareScreen" -> {
                statusText.postValue(getString(R.string.meeting_screen_customer_stop))
                stopScreenShare()
            }
        }
    }

    internal fun leaveChannel() {
        // A repeat call, or one before the engine exists, returns here, so teardown runs once.
        if (engine == null) return
        Log.d(tag, "AssistSession leaveChannel")
        // Screen sharing stops before the engine is left and destroyed.
        stopScreenShare()
        val rtcEngine = engine!!
        rtcEngine.leaveChannel()
        RtcEngine.destroy()
        engine = null
        // Moving the Scarlet lifecycle to Stopped closes the websocket. lifecycle is null if
        // connectWebSocket never ran.
        sessionListener.lifecycle?.onNext(
            Lifecycle.State.Stopped.WithReason(ShutdownReason.GRACEFUL)
        )
    }

    private fun showError(message: String) {
        // The dialog's only button launches ErrorConfirmJob on the IO dispatcher and then requests
        // finish.
        readyFlag.postValue(false)
        dialog.postValue(AlertInfo(
            title = "",
            content = message,
            simple = true,
            defaultText = getString(R.string.general_ok),
            action = object : () -> Unit {
                override fun invoke() {
                    GlobalScope.launch(Dispatchers.IO, block = ErrorConfirmJob(this@AssistSession))
                    finishRequested.postValue(true)
                }
            }
        ))

    }

    private fun showConfirmDialog(
        title: String,
        message: String,
        negative: String,
        positive: String,
        onCancel: () -> Unit,
        onConfirm: () -> Unit
    ) {
        // AlertInfo takes confirm before cancel, the reverse of this method's parameter order.
        dialog.postValue(AlertInfo(title, message, false, negative, positive, onConfirm, onCancel))
    }

    internal fun muteLocalVideo(muted: Boolean) {
        localVideoMuted.postValue(muted)
        engine!!.muteLocalVideoStream(muted)
    }

    private fun getString(id: Int): String {
        // Throws UninitializedPropertyAccessException if context has not been assigned.
        return context.getString(id)
    }

    internal fun stopScreenShare() {
        val helper = screenShare
        // started guards against a second stop and is cleared only after unbinding.
        if (helper.started) {
            Log.d(ScreenSharingHelper.TAG, "Stop screen sharing")
            val connector = helper.connector
            val helperContext = helper.context
            val service = ScreenShareConnector.screenSharing
            // The shared service reference is set to null in finally, even when pause or
            // removeListener throws RemoteException.
            if (service != null) {
                try {
                    service.pause()
                    service.removeListener(connector.callback)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    Log.e(ScreenShareConnector.TAG, Log.getStackTraceString(e))
                } finally {
                    ScreenShareConnector.screenSharing = null
                }
            }
            // Unbinding happens whether or not a service reference was present.
            helperContext.unbindService(connector.connection)
            helper.started = false
        }
    }

    /**
     * Wraps name and data in a Message inside a broadcast envelope. A missing service drops it, a
     * false result only prints, and exceptions are caught, so callers never see a failure.
     */
    internal fun sendBroadcast(name: String, data: String) {
        try {
            val message = Message(name = name, data = data)
            val postData = BroadcastMessage(action = "broadcast", data = message)
            val service = sessionListener.service
            if (service != null) {
                if (!service.sendBroadcast(postData)) {
                    println("sendBroadcastMessage failed.")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the main source locally, then tells the peer, which swaps LOCAL and REMOTE on its side.
     */
    fun setMainSource(source: ShareSource) {
        mainSource.postValue(source)
        sendBroadcast("setMain", source.sourceId.toString())
    }

    /**
     * 0 and 2 reject camera and screen. 1 approves the camera and unmutes local video. 3 approves
     * the screen and launches ScreenShareApprovalJob on IO. Any other index throws
     * NullPointerException.
     */
    class ShareActionCallback(private val index: Int, private val session: AssistSession): () -> Unit {
        override fun invoke() {
            when(index) {
                0 -> {
                    session.sendBroadcast("rejectShareCamera", "")
                }
                1 -> {
                    session.sendBroadcast("approveShareCamera", "")
                    session.muteLocalVideo(false)
                }
                2 -> {
                    session.sendBroadcast("rejectShareScreen", "")
                }
                3 -> {
                    session.sendBroadcast("approveShareScreen", "")
                    GlobalScope.launch(Dispatchers.IO, block = ScreenShareApprovalJob(session))
                }
                else -> throw NullPointerException()
            }
        }
    }

    companion object {
        @JvmStatic
        fun connectWebSocket(session: AssistSession) {
            println("=======connect websocket=======")
            val listener = session.sessionListener
            val okHttpClient = OkHttpClient().newBuilder().build()
            val lifecycle = LifecycleRegistry(0L)
            listener.lifecycle = lifecycle
            // Marked Started before the service is built, and leaveChannel later moves it to
            // Stopped.
            lifecycle.onNext(Lifecycle.State.Started)
            val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
            val scarlet = Scarlet.Builder()
                .webSocketFactory(okHttpClient.newWebSocketFactory(listener.requestFactory))
                .addMessageAdapterFactory(MoshiMessageAdapter.Factory(moshi))
                .addStreamAdapterFactory(RxJava2StreamAdapterFactory())
                .lifecycle(lifecycle)
                .backoffStrategy(LinearBackoffStrategy(4000L))
                .build()
            val service = scarlet.create(SignalingService::class.java)
            listener.service = service
            // Websocket events and incoming messages are handed to consumers that wrap the
            // listener.
            service.observeWebSocketEvent().subscribe(WebSocketEventConsumer(listener))
            service.observeMessages().subscribe(MessageConsumer(listener))
        }

        // Screen-share streams join with uids that are multiples of 10
        private fun isScreenUid(session: AssistSession, uid: Int): Boolean {
            // For example, uids 0 and 20 count as screen streams, and 21 does not.
            return uid % 10 == 0
        }
    }
}
