/*
 * Carries one captured frame as a texture id together with its size, capture time and transform,
 * and every field is final once it is built.
 */
package app.core.screensharing.frames;

import java.util.Arrays;

/**
 * One captured frame held in a GL texture. The timestamp is in milliseconds and transform is the
 * texture's 4x4 matrix.
 */
public class VideoFrame {
    public final int textureId;
    public final Texture texture;
    public final long timestamp;
    public final float[] transform;

    public static class Texture {
        public final int width;
        public final int height;

        public Texture(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public VideoFrame(int textureId, Texture texture, long timestamp, float[] transform) {
        this.textureId = textureId;
        this.texture = texture;
        this.timestamp = timestamp;
        // The array is kept as passed, not copied, so later writes to it show in this frame.
        this.transform = transform;
    }

    @Override
    public String toString() {
        // Gives, e.g., textureId=3, size=720x1280, timestamp=1000, then the 16 matrix values as
        // printed by Arrays.toString.
        return "VideoFrame{textureId=" + textureId + ", size=" + texture.width + "x" + texture.height
                + ", timestamp=" + timestamp + ", transform=" + Arrays.toString(transform) + "}";
    }
}
