/*
 * An immutable value for one local audio entry of a status report: codec name, bitrate, volume,
 * packet loss rate and round-trip time. The constructor sets each field once, and the getters only
 * read them back.
 */
package cn.rongcloud.rtc.wrapper.constants;

/** 本地音频统计类 */
public class RCRTCIWLocalAudioStats {

    // 编码
    private final String codecName;
    // 码率
    private final long bitrate;
    // 音量
    private final int volume;
    // 丢包率
    private final int packageLostRate;
    // 往返时延
    private final long rtt;

    /**
     * Values are stored as given with no range checks or unit conversion, so their scale is
     * whatever the caller passes.
     */
    public RCRTCIWLocalAudioStats(
            String codecName,
            long bitrate,
            int volume,
            int packageLostRate,
            long rtt) {
        this.codecName = codecName;
        this.bitrate = bitrate;
        this.volume = volume;
        this.packageLostRate = packageLostRate;
        this.rtt = rtt;
    }

    public String getCodecName() {
        return codecName;
    }

    public long getBitrate() {
        return bitrate;
    }

    public int getVolume() {
        return volume;
    }

    public int getPackageLostRate() {
        return packageLostRate;
    }

    public long getRtt() {
        return rtt;
    }
}
