/*
 * Receives captured video frames and passes each one to the screen-sharing service's video source
 * as a texture frame. Format changes are only logged.
 */
package app.screensharing.callbacks;

import android.util.Log;

import app.core.screensharing.frames.FrameConsumer;
import app.core.screensharing.frames.VideoFrame;

import io.supportvector.screensharing.impl.ScreenSharingService;

public class TextureFrameConsumer extends FrameConsumer {
    public final ScreenSharingService screenSharingService;

    public TextureFrameConsumer(ScreenSharingService screenSharingService) {
        this.screenSharingService = screenSharingService;
    }

    @Override
    public void onFormatChanged(Object obj) {
        // A null obj here throws NullPointerException.
        Log.d(ScreenSharingService.TAG, "onFormatChanged " + obj.toString());
    }

    @Override
    public void onFrameAvailable(Object frameObj) {
        // Assumes every frame object is a VideoFrame; any other type throws ClassCastException.
        VideoFrame frame = (VideoFrame) frameObj;
        Log.d(ScreenSharingService.TAG, "onFrameAvailable " + frame.toString() + " " + frame.timestamp);
        // Frames are only forwarded while the RTC engine exists
        if (screenSharingService.rtcEngine != null) {
            // Width and height come from the frame's texture, while textureId, timestamp and
            // transform are passed through unchanged.
            screenSharingService.videoSource.consumer.consumeTextureFrame(
                    frame.textureId,
                    11,
                    frame.texture.width,
                    frame.texture.height,
                    0,
                    frame.timestamp,
                    frame.transform
            );
        }
    }
}
