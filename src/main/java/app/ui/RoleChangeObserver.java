/*
 * Reacts to changes of the share source in a video chat by detaching one video surface and
 * re-attaching it as a media overlay. REMOTE re-adds the local camera view to its container, and
 * LOCAL re-adds the remote view to the whiteboard container. Each happens only when the matching
 * session flag is false and the view exists. The observer reads the activity's session flags,
 * views and binding directly, so these must be in place before values arrive.
 */
package app.ui;

import android.view.SurfaceView;
import android.view.View;

import androidx.lifecycle.Observer;

import app.assist.ShareSource;

import io.supportvector.activities.VideoChatViewActivity;

public final class RoleChangeObserver implements Observer<ShareSource> {
    public final VideoChatViewActivity activity;

    public RoleChangeObserver(VideoChatViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(ShareSource source) {
        // REMOTE on the main view handles the local view and LOCAL the remote view; other values
        // do nothing.
        switch (source) {
            case REMOTE: {
                Boolean localVideoMuted = activity.session.localVideoMuted.getValue();
                // Acts only while local video is not muted.
                if (!localVideoMuted) {
                    // The view is read into a local only for the null check; the steps below read
                    // the activity field again.
                    SurfaceView localView = activity.localView;
                    if (localView != null) {
                        localView.setVisibility(View.GONE);
                        // The view is removed, flagged with setZOrderMediaOverlay and added back,
                        // because a SurfaceView applies its z-order when its surface is created on
                        // attach.
                        activity.binding.localVideoContainer.removeView(activity.localView);
                        if (activity.localView != null) {
                            activity.localView.setZOrderMediaOverlay(true);
                        }
                        activity.binding.localVideoContainer.addView(activity.localView);
                        if (activity.localView != null) {
                            activity.localView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }
            case LOCAL: {
                // Mirrors the REMOTE case for the remote view, gated on remoteVideoOff instead of
                // localVideoMuted.
                Boolean remoteVideoOff = activity.session.remoteVideoOff.getValue();
                if (!remoteVideoOff) {
                    SurfaceView remoteView = activity.remoteView;
                    if (remoteView != null) {
                        remoteView.setVisibility(View.GONE);
                        // The remote surface goes back into the whiteboard container, so it is
                        // layered as a media overlay there.
                        activity.binding.whiteboardContainer.removeView(activity.remoteView);
                        if (activity.remoteView != null) {
                            activity.remoteView.setZOrderMediaOverlay(true);
                        }
                        activity.binding.whiteboardContainer.addView(activity.remoteView);
                        if (activity.remoteView != null) {
                            activity.remoteView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
