/*
 * Holds an immutable snapshot of one network statistics sample: the network type, the local IP,
 * the send and receive bitrates and the round-trip time, each read back through a getter.
 */
package cn.rongcloud.rtc.wrapper.constants;

/** 网络信息统计类 */
public class RCRTCIWNetworkStats {

    // 网络类型
    private final RCRTCIWNetworkType type;
    // 本地IP
    private final String ip;
    // 发送码率
    private final int sendBitrate;
    // 接收码率
    private final int receiveBitrate;
    // 网络延迟
    private final int rtt;

    public RCRTCIWNetworkStats(
            RCRTCIWNetworkType type,
            String ip,
            long sendBitrate,
            long receiveBitrate,
            int rtt) {
        this.type = type;
        this.ip = ip;
        // The bitrates arrive as long but are stored as int, so the narrowing cast keeps only the
        // low 32 bits of each value.
        this.sendBitrate = (int) sendBitrate;
        this.receiveBitrate = (int) receiveBitrate;
        this.rtt = rtt;
    }

    public RCRTCIWNetworkType getType() {
        return type;
    }

    public String getIp() {
        // A null IP is reported as an empty string, so callers never receive null from this
        // getter.
        return ip != null ? ip : "";
    }

    public int getSendBitrate() {
        return sendBitrate;
    }

    public int getReceiveBitrate() {
        return receiveBitrate;
    }

    public int getRtt() {
        return rtt;
    }
}
