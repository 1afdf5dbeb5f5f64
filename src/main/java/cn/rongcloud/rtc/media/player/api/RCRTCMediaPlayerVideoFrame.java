/*
 * Carries one video frame as a texture id plus width, height, rotation, timestamp and transform
 * matrix, storing each once in the constructor and returning it unchanged.
 */
package cn.rongcloud.rtc.media.player.api;

public class RCRTCMediaPlayerVideoFrame {

    private int textureId;
    private final int width;
    private final int height;
    private final int rotation;
    private final long timestamp;
    private final float[] transformMatrix;

    public RCRTCMediaPlayerVideoFrame(
            int textureId, int width, int height, int rotation, long timestamp, float[] transformMatrix) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestamp = timestamp;
        this.transformMatrix = transformMatrix;
    }

    public int getTextureId() {
        return this.textureId;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getRotation() {
        return this.rotation;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns the array given to the constructor, not a copy, so changes made through it show in
     * this frame.
     */
    public float[] getTransformMatrix() {
        return this.transformMatrix;
    }

    @Override
    public String toString() {
        // The transform matrix is left out of the text form.
        return "RCRTCMediaPlayerVideoFrame{textureId=" + textureId + ", width=" + width
                + ", height=" + height + ", rotation=" + rotation + ", timestamp=" + timestamp + "}";
    }
}
