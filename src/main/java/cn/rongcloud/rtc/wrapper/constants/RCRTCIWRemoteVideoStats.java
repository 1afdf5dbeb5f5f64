/*
 * An immutable value for one remote video entry of a status report: codec, bitrate, frame rate,
 * width, height, loss rate and round-trip time. Unlike the local video stats it has no tiny flag.
 */
package cn.rongcloud.rtc.wrapper.constants;

/** 远端视频统计类 */
public class RCRTCIWRemoteVideoStats {

    // 编码
    private final String codecName;
    // 码率
    private final long bitrate;
    // 帧率
    private final int fps;
    // 宽
    private final int width;
    // 高
    private final int height;
    // 丢包率
    private final int packageLostRate;
    // 往返时延
    private final long rtt;

    /**
     * The four int parameters fps, width, height and packageLostRate sit together, so their order
     * must be kept at every call site.
     */
    public RCRTCIWRemoteVideoStats(
            String codecName,
            long bitrate,
            int fps,
            int width,
            int height,
            int packageLostRate,
            long rtt) {
        this.codecName = codecName;
        this.bitrate = bitrate;
        this.fps = fps;
        this.width = width;
        this.height = height;
        this.packageLostRate = packageLostRate;
        this.rtt = rtt;
    }

    public String getCodecName() {
        return codecName;
    }

    public long getBitrate() {
        return bitrate;
    }

    public int getFps() {
        return fps;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPackageLostRate() {
        return packageLostRate;
    }

    public long getRtt() {
        return rtt;
    }
}
