/*
 * Provides a view that sits in its own window, moves that window as the user drags it, and can
 * show a small popup. Touches reach onTouchEvent, which feeds the gesture detector. Its callbacks
 * move the window by the finger's screen movement on scroll, and run a stored action on a single
 * tap. Callers must assign windowParams and windowManager before any drag. They must call
 * setPopupWindow before setOnPopupItemClickListener or before reading popupView.
 */
package app.widgets

import android.annotation.TargetApi
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class DraggablePopupView(context: Context, viewResId: Int) : FrameLayout(context),
    GestureDetector.OnGestureListener {

    val appContext: Context
    private val gestureDetector: GestureDetector
    private var lastRawX: Float = 0f
    private var lastRawY: Float = 0f
    var dragging: Boolean = false
    private var onSingleTapAction: (() -> Unit)? = null
    var windowParams: WindowManager.LayoutParams? = null
    var windowManager: WindowManager? = null
    var popupWindow: PopupWindow? = null

    val popupView: View
        get() = popupWindow!!.contentView

    /**
     * The given layout is inflated with this frame as its parent, so its views become children of
     * this view.
     */
    init {
        this.appContext = context
        View.inflate(context, viewResId, this)

        gestureDetector = GestureDetector(context, this)
    }

    /**
     * Records the screen position where the touch starts, so the first scroll step measures from
     * here, and takes the gesture so its moves and lift reach this view.
     */
    override fun onDown(e: MotionEvent): Boolean {
        lastRawX = e.rawX
        lastRawY = e.rawY
        return true
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {}

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // Screen coordinates are used because they don't shift when the window itself moves; with
        // lastRawX at 100 and e2.rawX at 130, x grows by 30.
        val dx = e2.rawX - lastRawX
        val dy = e2.rawY - lastRawY
        // windowParams and windowManager must both be non-null before any drag, or these calls
        // throw.
        windowParams!!.x += dx.toInt()
        windowParams!!.y += dy.toInt()
        windowManager!!.updateViewLayout(this, windowParams)
        lastRawX = e2.rawX
        lastRawY = e2.rawY
        return false
    }

    override fun onShowPress(e: MotionEvent) {}

    /**
     * Runs the action set by setOnSingleTap, if any; with none set, a tap does nothing.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (onSingleTapAction != null) onSingleTapAction!!.invoke()
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    fun setOnPopupItemClickListener(
            onClickListener: View.OnClickListener
    ) {
        // Without a popup this does nothing. Otherwise each direct child of the content view gets
        // the same listener, so the content root must be a ViewGroup or the cast throws, and
        // nested views get nothing.
        if (popupWindow == null) return
        val popupView = popupWindow!!.contentView
        val viewGroup = popupView as ViewGroup
        for (i in 0 until viewGroup.childCount) {
            viewGroup
                .getChildAt(i)
                .setOnClickListener(onClickListener)
        }
    }

    /**
     * Replaces any earlier action, since only one is kept.
     */
    fun setOnSingleTap(onSingleTapAction: () -> Unit) {
        this.onSingleTapAction = onSingleTapAction
    }

    fun setPopupWindow(viewResId: Int) {
        // The window is first built around this view, then its content is replaced by the layout
        // inflated below.
        popupWindow = PopupWindow(this)
        popupWindow?.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isTouchable = true
            isOutsideTouchable = true
            isFocusable = false
            setBackgroundDrawable(
                BitmapDrawable()
            )
            contentView = LayoutInflater.from(appContext).inflate(viewResId, null)
            setTouchInterceptor(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {

                    // A touch outside the popup dismisses it and is consumed; every other event
                    // goes on to the popup as usual.
                    if (event.action == MotionEvent.ACTION_OUTSIDE) {
                        popupWindow!!.dismiss()
                        return true
                    }
                    return false
                }
            })
        }
    }
}
