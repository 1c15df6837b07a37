// Stand-in for the Agora RTC SDK's custom video source interface, which ships with the native
// engine that can't run here. The engine hands the source the consumer it should push frames to.
package io.agora.rtc.mediaio;

public interface IVideoSource {
    /**
     * The SDK's interface also has onStart, onStop, onDispose and getBufferType.
     */
    boolean onInitialize(IVideoFrameConsumer consumer);
}
