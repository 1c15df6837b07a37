/*
 * Plugs the screen capture into the call engine as a custom video source.
 */
package app.remote.screensharing.callbacks;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;

/**
 * Custom video source for the screen stream. The engine hands over its consumer when the source
 * is installed, and captured textures are pushed straight into it.
 */
public class ScreenVideoSource implements IVideoSource {
    /**
     * Volatile, so a thread pushing frames sees the consumer that the engine set.
     */
    public volatile IVideoFrameConsumer consumer;

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        this.consumer = consumer;
        return true;
    }
}
