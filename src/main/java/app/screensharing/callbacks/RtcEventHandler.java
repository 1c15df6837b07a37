/*
 * Handles RTC engine events for a ScreenSharingService. Errors, warnings and channel joins are
 * only logged. A failed connection, a token request and a token-expiry warning are each broadcast
 * to every callback in the service's callbacks list. Each broadcast brackets its loop with
 * beginBroadcast and finishBroadcast.
 */
package app.screensharing.callbacks;

import android.os.RemoteException;
import android.util.Log;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.supportvector.screensharing.impl.ScreenSharingService;

public class RtcEventHandler extends IRtcEngineEventHandler {
    public final ScreenSharingService service;

    public RtcEventHandler(ScreenSharingService service) {
        this.service = service;
    }

    @Override
    public void onError(int err) {
        Log.d(ScreenSharingService.TAG, "onError " + err);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Log.d(ScreenSharingService.TAG, "onJoinChannelSuccess " + channel + " " + elapsed);
    }

    @Override
    public void onWarning(int warn) {
        Log.d(ScreenSharingService.TAG, "onWarning " + warn);
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        // Only the failed state is forwarded; every other state change and every reason code is
        // dropped.
        if (state == Constants.CONNECTION_STATE_FAILED) {
            int n = service.callbacks.beginBroadcast();
            for (int i = 0; i < n; ++i) {
                // Catching the RemoteException per callback means one dead client does not stop
                // the others from being notified.
                try { service.callbacks.getBroadcastItem(i).notifyStatus(Constants.CONNECTION_STATE_FAILED); }
                catch (RemoteException ignored) {}
            }
            // finishBroadcast must pair with each beginBroadcast, even when n is zero, or later
            // broadcasts on the same list fail.
            service.callbacks.finishBroadcast();
        }
    }

    @Override
    public void onRequestToken() {
        int n = service.callbacks.beginBroadcast();
        for (int i = 0; i < n; ++i) {
            try { service.callbacks.getBroadcastItem(i).notifyStatus(110); }
            catch (RemoteException ignored) {}
        }
        service.callbacks.finishBroadcast();
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        int n = service.callbacks.beginBroadcast();
        for (int i = 0; i < n; ++i) {
            try { service.callbacks.getBroadcastItem(i).onReady(); }
            catch (RemoteException ignored) {}
        }
        service.callbacks.finishBroadcast();
    }
}
