// Stand-in for the Agora RTC SDK's frame consumer interface, which ships with the native engine
// that can't run here. A custom video source pushes its frames into it.
package io.agora.rtc.mediaio;

public interface IVideoFrameConsumer {
    /**
     * Only the texture path is kept; the SDK's interface also takes byte-array and byte-buffer
     * frames.
     */
    void consumeTextureFrame(int textureId, int format, int width, int height, int rotation,
                             long timestampMs, float[] matrix);
}
