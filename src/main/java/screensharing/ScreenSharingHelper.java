/*
 * Starts screen sharing through a separately bound service. The constructor attaches the helper to
 * a process-wide ScreenShareConnector singleton. startScreenSharing then either binds
 * ScreenSharingService, with session and encoder settings packed as intent extras, or asks an
 * already held remote IScreenSharing to resume. The started flag turns later calls into no-ops
 * once a start has gone through.
 */
package screensharing;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import io.agora.rtc.video.VideoEncoderConfiguration;
import io.supportvector.screensharing.impl.ScreenSharingService;
import screensharing.aidl.IScreenSharing;

public class ScreenSharingHelper {
    public static final String TAG = ScreenSharingHelper.class.getSimpleName();
    public ScreenShareConnector connector;
    public Context context;
    public boolean started = false;

    /**
     * Installed on the shared connector by the constructor; because every helper uses the same
     * connector instance, constructing another helper replaces this listener there with its own.
     */
    public final ScreenShareConnector.Listener listener = new ScreenShareConnector.Listener() { };

    public ScreenSharingHelper() {
        try {
            // Double-checked locking: the outer test skips the lock once the singleton exists, and
            // the inner test under the class lock stops two threads that both saw null from each
            // creating a connector.
            if (ScreenShareConnector.instance == null) {
                synchronized (ScreenShareConnector.class) {
                    if (ScreenShareConnector.instance == null) {
                        ScreenShareConnector.instance = new ScreenShareConnector();
                    }
                }
            }
            connector = ScreenShareConnector.instance;
            connector.listener = listener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startScreenSharing(Context context, String appId, String token, String channelId, int localUid) {
        if (started) {
            // screen sharing is running
            return;
        }
        Log.d(TAG, "Start screen sharing");
        this.context = context;
        // Width is fixed at 540 pixels and height is scaled to keep the screen's aspect ratio.
        int width = 540;
        int height;
        int bitrate = 0;

        VideoEncoderConfiguration.FRAME_RATE frameRate;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
        // Multiplying before dividing keeps integer precision. For a 1080x2340 screen,
        // 2340*540/1080 gives 1170; for 720x1280 it gives 960. Any remainder is truncated.
        height = outMetrics.heightPixels * width /outMetrics.widthPixels;
        VideoEncoderConfiguration config = new VideoEncoderConfiguration(
                new VideoEncoderConfiguration.VideoDimensions(width, height),
                frameRate, bitrate, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);

        // Held as a static on the connector, so every helper sees the same remote handle.
        IScreenSharing screenSharing = ScreenShareConnector.screenSharing;
        if (screenSharing == null) {
            // not bound yet: bind the sharing service and hand it the session and encoder settings
            Intent intent = new Intent(context, ScreenSharingService.class);
            intent.putExtra("app_id", appId);
            intent.putExtra("access_token", token);
            intent.putExtra("channel_name", channelId);
            intent.putExtra("uid", localUid);
            // These values come from config rather than the raw arguments, so the service receives
            // the computed height and the fixed 15 fps setting.
            intent.putExtra("width", config.dimensions.width);
            intent.putExtra("height", config.dimensions.height);
            intent.putExtra("frame_rate", config.frameRate);
            intent.putExtra("bit_rate", config.bitrate);
            intent.putExtra("orientation_mode", config.orientationMode.getValue());
            // BIND_AUTO_CREATE creates the service if it is not running; the binder it returns is
            // delivered to connector.connection, not to this method.
            context.bindService(intent, connector.connection, Context.BIND_AUTO_CREATE);
        } else {
            try {
                // A cross-process call that throws RemoteException if the service side has died.
                screenSharing.resume();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(ScreenShareConnector.TAG, Log.getStackTraceString(e));
                return;
            }
        }
        // Set once the bind is requested or resume succeeds; a failed resume leaves it unset, so a
        // later call tries again.
        started = true;
    }

}
