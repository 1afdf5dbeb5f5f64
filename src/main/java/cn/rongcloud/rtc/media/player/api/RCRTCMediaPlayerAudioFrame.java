/*
 * Holds one block of audio bytes with the channel count, sample rate and bytes per sample needed
 * to read it; the object only stores and returns these values, keeping the array as passed rather
 * than copying it.
 */
package cn.rongcloud.rtc.media.player.api;

public class RCRTCMediaPlayerAudioFrame {
    private final byte[] bytes;
    private final int channels;
    private final int sampleRate;
    private int bytesPerSample;

    public RCRTCMediaPlayerAudioFrame(byte[] bytes, int channels, int sampleRate, int bytesPerSample) {
        this.bytes = bytes;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bytesPerSample = bytesPerSample;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }
}
