/*
 * Ties one service binding to the app: connection is what the app passes when it binds, and
 * callback is what the service calls back. The bound interface lands in a static field, so every
 * user of the class shares one current service, and instance is likewise a single shared slot.
 * Notices that arrive while listener is null are logged and then dropped.
 */
package screensharing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import screensharing.aidl.INotification;
import screensharing.aidl.IScreenSharing;

/**
 * Connects to the sharing service. Once bound it keeps the service interface in screenSharing,
 * registers callback for the service's notices, and resumes sharing. Notices are passed on to
 * listener.
 */
public class ScreenShareConnector {
    public static final String TAG = ScreenShareConnector.class.getSimpleName();

    public static volatile ScreenShareConnector instance;

    /** The bound sharing service, or null while not connected. */
    public static IScreenSharing screenSharing;

    /**
     * Both methods do nothing by default, so a listener overrides only the notices it needs.
     */
    public interface Listener {
        default void onStatus(int status) {
        }

        default void onReady() {
        }
    }

    public Listener listener;

    public final INotification callback = new INotification.NotificationStub() {
        @Override
        public void notifyStatus(int status) {
            Log.d(TAG, "notifyStatus " + status);
            // The field is read once into a local, so clearing the listener between the check and
            // the call cannot cause a null dereference.
            Listener current = listener;
            if (current != null) {
                current.onStatus(status);
            }
        }

        @Override
        public void onReady() {
            Log.d(TAG, "onReady");
            Listener current = listener;
            if (current != null) {
                current.onReady();
            }
        }
    };

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // In the same process the lookup gives the service's own stub; across processes it
            // gives null and calls go through a proxy.
            IInterface local = binder.queryLocalInterface("io.supportvector.screensharing.aidl.IScreenSharing");
            IScreenSharing sharing = local instanceof IScreenSharing
                    ? (IScreenSharing) local
                    : new IScreenSharing.ScreenSharingStub.ScreenSharingProxy(binder);
            // Stored before the remote calls, so it stays set even if registering or resuming
            // throws.
            screenSharing = sharing;
            try {
                // The callback is registered before resume, so the service already has a listener
                // when sharing resumes.
                sharing.addListener(callback);
                sharing.resume();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the field; callback is not unregistered here.
            screenSharing = null;
        }
    };
}
