/*
 * Lets the session hand its local and remote video surfaces to the screen.
 */
package app.assist

import android.view.SurfaceView

/**
 * Receives the video surfaces the session creates, so the screen can place them.
 */
interface VideoRenderer {
    fun setLocalView(view: SurfaceView)
    fun setRemoteView(view: SurfaceView)
}
