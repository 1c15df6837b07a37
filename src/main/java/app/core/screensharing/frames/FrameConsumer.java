/*
 * Splits the values a capture observable pushes into frames and format changes, which subclasses
 * handle in the two abstract methods.
 */
package app.core.screensharing.frames;

/**
 * Receives the values of a capture observable: video frames go to onFrameAvailable, and anything
 * else is treated as a format change.
 */
public abstract class FrameConsumer {

    public void onChanged(Object value) {
        // A null value is no VideoFrame, so it goes to onFormatChanged.
        if (value instanceof VideoFrame) {
            onFrameAvailable(value);
        } else {
            onFormatChanged(value);
        }
    }

    public abstract void onFormatChanged(Object format);

    public abstract void onFrameAvailable(Object frame);
}
