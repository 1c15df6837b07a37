// Stand-in for the capture controller, which on a device owns the GL context and the texture the
// screen is rendered into; GL and the display capture can't run here. This keeps the render
// thread and its messages (0 init, 1 resize, size in arg1 x arg2) and only records the output
// texture's id and current size for ScreenCapture to report.
package app.remote.screensharing.capture;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class CaptureController {
    public static final String TAG = CaptureController.class.getSimpleName();

    // Stands in for glGenTextures: each controller gets its own texture name.
    private static final AtomicInteger nextTextureId = new AtomicInteger(1);

    /** 0 new, 1 initialised (after message 0), 2 released. */
    public final AtomicInteger state = new AtomicInteger(0);
    public HandlerThread renderThread;
    public Handler handler;

    public int textureId;
    public int width;
    public int height;

    public void prepare() {
        renderThread = new HandlerThread("CaptureRender");
        renderThread.start();
        handler = new Handler(renderThread.getLooper(), this::handleMessage);
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                synchronized (this) {
                    textureId = nextTextureId.getAndIncrement();
                    width = msg.arg1;
                    height = msg.arg2;
                }
                state.compareAndSet(0, 1);
                return true;
            case 1:
                synchronized (this) {
                    width = msg.arg1;
                    height = msg.arg2;
                }
                return true;
            default:
                return false;
        }
    }

    /** Drops pending messages and ends the render thread; the argument is only logged. */
    public void release(Object reason) {
        Log.d(TAG, "release " + reason);
        HandlerThread thread = renderThread;
        if (thread != null) {
            handler.removeCallbacksAndMessages(null);
            thread.quitSafely();
            renderThread = null;
        }
    }
}
