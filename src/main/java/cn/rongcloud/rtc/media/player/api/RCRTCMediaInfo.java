/*
 * Copies a track's MediaFormat into final fields once, when it is constructed, so later changes to
 * that format are not seen; the getters and toString only read those fields. An audio format of
 * 16000 Hz stereo, for example, gives width, height and frame rate 0, sample rate 16000 and
 * channel count 2.
 */
package cn.rongcloud.rtc.media.player.api;

import android.media.MediaFormat;

/** One opened track of the media. A value the track does not have is 0. */
public class RCRTCMediaInfo {
    private final String mimeType;
    private final long durationUs;
    private final int width;
    private final int height;
    private final int frameRate;
    private final int sampleRate;
    private final int channelCount;

    public RCRTCMediaInfo(MediaFormat format) {
        mimeType = format.getString(MediaFormat.KEY_MIME);
        // containsKey comes first because MediaFormat.getLong without a default throws on a
        // missing key; the int keys use getInteger with 0 as the default instead.
        durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        width = format.getInteger(MediaFormat.KEY_WIDTH, 0);
        height = format.getInteger(MediaFormat.KEY_HEIGHT, 0);
        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE, 0);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE, 0);
        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 0);
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    @Override
    public String toString() {
        return "RCRTCMediaInfo{mimeType=" + mimeType + ", durationUs=" + durationUs + ", width=" + width
                + ", height=" + height + ", frameRate=" + frameRate + ", sampleRate=" + sampleRate
                + ", channelCount=" + channelCount + "}";
    }
}
