// Stand-in for the screen capture, which on a device mirrors the display into a GL texture
// through MediaProjection; neither can run here. While started it publishes a VideoFrame of the
// controller's current size through contextObservable about 15 times a second. Every handler
// runs on the main looper, so frames come only as that looper is idled.
package io.supportvector.screensharing.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import app.core.screensharing.frames.VideoFrame;
import app.remote.screensharing.capture.CaptureController;
import app.remote.screensharing.capture.StickyObservable;

public class ScreenCapture {
    public static final String TAG = ScreenCapture.class.getSimpleName();

    public static final long FRAME_INTERVAL_MS = 1000 / 15;

    /** Capture events; CaptureListener is handed in by the service. */
    public interface Listener {
    }

    public final Context context;
    public final CaptureController controller;
    public final int densityDpi;

    /** 0 idle, 1 start requested, 2 capturing, 3 stop requested. */
    public final AtomicInteger state = new AtomicInteger(0);
    public final StickyObservable contextObservable = new StickyObservable();
    public Listener captureListener;
    public volatile boolean released;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Messages: 1 start, 4 stop (arg1 = 1 also quits), 5 quit. */
    public final Handler captureHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
    public final Runnable scheduledTask = this::deliverFrame;

    public ScreenCapture(Context context, CaptureController controller, int densityDpi) {
        this.context = context;
        this.controller = controller;
        this.densityDpi = densityDpi;
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // A stop or release since the request leaves the capture idle.
                if (!released && state.compareAndSet(1, 2)) {
                    Log.d(TAG, "capture started");
                    mainHandler.removeCallbacks(scheduledTask);
                    mainHandler.post(scheduledTask);
                }
                return true;
            case 4:
                stopCapture();
                if (msg.arg1 == 1) {
                    released = true;
                }
                return true;
            case 5:
                stopCapture();
                released = true;
                return true;
            default:
                return false;
        }
    }

    private void deliverFrame() {
        if (released || state.get() != 2) {
            return;
        }
        int textureId;
        int width;
        int height;
        synchronized (controller) {
            textureId = controller.textureId;
            width = controller.width;
            height = controller.height;
        }
        // Nothing is published until the controller has been given a size.
        if (width > 0 && height > 0) {
            float[] transform = new float[16];
            transform[0] = transform[5] = transform[10] = transform[15] = 1f;
            contextObservable.setValue(new VideoFrame(textureId, new VideoFrame.Texture(width, height),
                    SystemClock.elapsedRealtime(), transform));
        }
        mainHandler.postDelayed(scheduledTask, FRAME_INTERVAL_MS);
    }

    private void stopCapture() {
        mainHandler.removeCallbacks(scheduledTask);
        captureHandler.removeMessages(1);
        state.set(0);
    }

    public void stop() {
        Log.d(TAG, "stop");
        stopCapture();
    }

    public void release() {
        Log.d(TAG, "release");
        released = true;
        mainHandler.removeCallbacks(scheduledTask);
    }
}
