/*
 * Runs a video session screen. onCreate needs a non-empty "AGORA_CODE" extra; it builds an
 * AssistSession, binds it to the layout and wires the session's LiveData fields to observer
 * classes. It then creates and configures an RtcEngine and joins the channel on an IO coroutine.
 * Engine callbacks reach the activity through the VideoRenderer eventHandler, which attaches the
 * local and remote SurfaceViews to the layout. onStop adds a DraggablePopupView as a system
 * overlay window, onDestroy removes it and leaves the channel, and both back and the end-call
 * button go through a confirm dialog built by showAlert.
 */
package io.supportvector.activities

import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import app.assist.AlertInfo
import app.assist.AssistSession
import app.assist.JoinChannelCoroutine
import app.assist.ShareSource
import app.assist.VideoRenderer
import app.binding.WhiteboardBinding
import app.ui.AlertObserver
import app.ui.BaseActivity
import app.ui.IndexedFlagObserver
import app.ui.IndexedObserver
import app.ui.MediaInfoObserver
import app.ui.RoleChangeObserver
import app.widgets.DraggablePopupView
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.CameraCapturerConfiguration
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import io.supportvector.apps.sv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoChatViewActivity : BaseActivity(), View.OnClickListener {
      companion object {
          const val DEFAULT_INDEX = 0
      }

    lateinit var binding: WhiteboardBinding

    lateinit var session: AssistSession

    /**
     * Exposed as plain fields to Java callers; written only from eventHandler on the UI thread.
     */
    @JvmField var localView: SurfaceView? = null
    @JvmField var remoteView: SurfaceView? = null

    /**
     * Created in onCreate and shown as an overlay from onStop.
     */
    private var floatingWindow: DraggablePopupView? = null

    /**
     * Engine callbacks may arrive off the main thread, so views are attached inside runOnUiThread.
     * The SurfaceView of the side named by mainSource is made a media overlay so it draws above
     * the other surface.
     */
    private val eventHandler = object : VideoRenderer {
        override fun setLocalView(view: SurfaceView) {
            runOnUiThread {
                localView = view
                // Here mainSource must already hold a value or this throws. The remote handler
                // compares with == instead, so a null mainSource just skips the overlay.
                if (session.mainSource.value!! == ShareSource.LOCAL){
                    view.setZOrderMediaOverlay(true)
                }
                binding.localVideoContainer.addView(view)
            }
        }

        override fun setRemoteView(view: SurfaceView) {
            runOnUiThread{
                remoteView = view
                if (session.mainSource.value == ShareSource.REMOTE){
                    view.setZOrderMediaOverlay(true)
                }
                binding.whiteboardContainer.addView(view)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val code = intent.getStringExtra("AGORA_CODE")
        val isExpert = intent.getBooleanExtra("IS_EXPERT", false)
        // Finishing here leaves binding and session uninitialized, which onDestroy allows for.
        if (code.isNullOrEmpty()) {
            finish()
            return
        }

        floatingWindow = DraggablePopupView(
            applicationContext, R.layout.view_floating)
        floatingWindow!!.setPopupWindow(R.layout.popup_screen_sharing)
        floatingWindow?.setOnPopupItemClickListener(this)
        // A tap sends this package's launch intent with NEW_TASK through a PendingIntent, which
        // brings the app back to the front; any failure is only printed.
        floatingWindow?.setOnSingleTap {
            // bring the app's task back to the front
            val newTaskActivity: Intent? =
                packageManager.getLaunchIntentForPackage(packageName)
            newTaskActivity?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                PendingIntent.getActivity(applicationContext, 0, newTaskActivity, 0).send()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Setting lifecycleOwner lets the LiveData bindings in the layout update on their own.
        binding = DataBindingUtil.setContentView<WhiteboardBinding>(
            this,
            R.layout.activity_video_chat_view,
        ).also {
            it.lifecycleOwner = this
        }

        // create the session
        session = AssistSession(code, isExpert)

        // bind session state
        binding.setViewModel(session)

        // register event change handler
        session.mainSource.observe(this, RoleChangeObserver(this))
        session.wikiMedia.observe(this, MediaInfoObserver(this))
        // The same observer classes serve two fields each, told apart by the index argument.
        session.shareMessage.observe(this, IndexedObserver<String>(0, this))
        session.dialog.observe(this, AlertObserver(this))
        session.statusText.observe(this, IndexedObserver<String>(1, this))
        session.remoteJoined.observe(this, IndexedFlagObserver(0, this))
        session.finishRequested.observe(this, IndexedFlagObserver(1, this))

        // prepare rtc engine
        session.apply {
            // These fields are set before RtcEngine.create, which reads context and appId from
            // the session.
            eventHandler = this@VideoChatViewActivity.eventHandler
            context = baseContext
            isPresenter = isExpert
            this.code = code
            appId = "YOUR_AGORA_APP_ID"

            // A create failure is logged and rethrown as RuntimeException, which ends onCreate.
            engine = try {
                RtcEngine.create(
                    context,
                    appId,
                    rtcEventListener
                )
            } catch (e: Exception) {
                Log.e(tag, Log.getStackTraceString(e))
                throw RuntimeException(
                    "NEED TO check rtc sdk init fatal error\n${ Log.getStackTraceString(e) }"
                )
            }
            engine!!.apply {
                enableVideo()
                // The camera starts muted, as localVideoMuted and the camera button show.
                muteLocalVideoStream(true)

                // 640x360 at 15 fps, standard bitrate, locked to portrait.
                setVideoEncoderConfiguration(
                    VideoEncoderConfiguration(
                        VideoEncoderConfiguration.VD_640x360,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                        VideoEncoderConfiguration.STANDARD_BITRATE,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
                    )
                )

                // Capture uses the rear camera, with output preference left on auto.
                setCameraCapturerConfiguration(
                    CameraCapturerConfiguration(
                        CameraCapturerConfiguration.CAPTURER_OUTPUT_PREFERENCE.CAPTURER_OUTPUT_PREFERENCE_AUTO,
                        CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_REAR
                    )
                )

                // The preview surface is bound with uid 0, the local user in Agora's canvas setup.
                // setLocalView then adds it to the layout on the UI thread.
                val surface = RtcEngine.CreateRendererView(context)
                setupLocalVideo(VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT, 0))
                eventHandler.setLocalView(surface)
            }
        }

        // Joining runs on the IO dispatcher, off the main thread, in GlobalScope, so it is not
        // cancelled along with the activity.
        GlobalScope.launch(Dispatchers.IO) {
            JoinChannelCoroutine(session).invoke(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        floatingWindow?.also {
            if (it.isShown) {
                // dragging is set in onStop once the view is in the window manager, so only then
                // is it removed immediately and the manager reference cleared.
                if (it.dragging) {
                    it.windowManager?.removeViewImmediate(it)
                    it.windowManager = null
                }

                it.dragging = false
                // Click listeners on every popup child are cleared; popupWindow is set in
                // onCreate, and the !! throws if it is not.
                val v = it.popupWindow!!.contentView as ViewGroup
                val count: Int = v.childCount
                for (i in 0 until count) {
                    val child: View = v.getChildAt(i)
                    child.setOnClickListener(null)
                }
            }
        }

        // A missing code finishes before the session exists, and onDestroy still follows.
        if (::session.isInitialized) session.leaveChannel()
    }

    fun onLocalAudioCtrlClicked(view: View) {
        // The flipped localAudioMuted value is stored and passed as the mute flag. This throws if
        // localAudioMuted has no value.
        val muted = session.localAudioMuted.value!!.not()
        session.localAudioMuted.value = muted

        session.engine!!.muteLocalAudioStream(muted)
    }

    fun onLocalVideoCtrlClicked(view: View) {
        // The flipped state is handed to session.muteLocalVideo, which applies it.
        val muted = session.localVideoMuted.value!!.not()
        session.muteLocalVideo(muted)
    }

    override fun onClick(v: View) {
    }

    override fun onStop() {
        super.onStop()

        floatingWindow?.also {
            // The view is added only when it is neither shown nor already added; dragging then
            // marks it as present in the window manager.
            if (!it.isShown) {
                if (!it.dragging) {
                    it.windowManager = it.appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    // The window type depends on API level: 26 and up uses APPLICATION_OVERLAY, 25
                    // uses PHONE, and 24 or lower uses TOAST.
                    val wmParams = WindowManager.LayoutParams(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) WindowManager.LayoutParams.TYPE_PHONE
                        else WindowManager.LayoutParams.TYPE_TOAST
                    )
                    it.windowParams = wmParams
                    // Not focusable, so key input goes to the windows behind the overlay; the
                    // second flag asks for touches outside it to be reported.
                    wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    wmParams.flags = wmParams.flags or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    wmParams.format = PixelFormat.TRANSLUCENT
                    it.windowManager!!.addView(it, wmParams)
                }
                it.dragging = true
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
    }


    fun onEncCallClicked(view: View) {
        // Shares the back button's confirm dialog rather than leaving directly.
        onBackPressed()
    }

    /**
     * type 0 runs info.action and type 1 runs info.cancel; showAlert uses 0 for the positive
     * button and 1 for the negative one.
     */
    internal class AlertButtonListener(
        private val type: Int,
        private val info: AlertInfo,
    ) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            when (type) {
                0 -> info.action()
                1 -> info.cancel()
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Passed as the cancel path, so choosing it only closes the dialog.
     */
    object NoOpAction : () -> Unit {
        override fun invoke() { }
    }

    fun showAlert(alertInfo: AlertInfo) {
        val alertDialogBuilder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogCustom))
        // Not cancelable, so the dialog closes only through one of its buttons.
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle(alertInfo.title)
        alertDialogBuilder.setMessage(alertInfo.content)

        val successAction: DialogInterface.OnClickListener =
            AlertButtonListener(0, alertInfo)

        alertDialogBuilder.setPositiveButton(
            alertInfo.defaultText,
            successAction
        )

        // A simple alert gets only the positive button.
        if (!alertInfo.simple) {
            val failedAction: DialogInterface.OnClickListener =
                AlertButtonListener(1, alertInfo)

            alertDialogBuilder.setNegativeButton(
                alertInfo.cancelText,
                failedAction
            )
        }

        alertDialogBuilder.create().show()
    }

    /**
     * The system back behaviour is never called, so the activity finishes only through the
     * dialog's lambda, which leaves the channel first.
     */
    override fun onBackPressed() = showAlert(
        AlertInfo(
            "", "确定要退出吗？", false,
            getString(R.string.general_cancel),
            getString(R.string.general_confirm),
            { session.leaveChannel(); finish() },
            NoOpAction
        )
    )
}
