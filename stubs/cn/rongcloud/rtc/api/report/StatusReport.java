/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api.report;

import java.util.HashMap;
import java.util.Map;

/** One connection report, its stream entries keyed by stream id. */
public class StatusReport {
    public String networkType;
    public String ipAddress;
    public long bitRateSend;
    public long bitRateRcv;
    public int rtt;
    public Map<String, StatusBean> statusAudioSends = new HashMap<>();
    public Map<String, StatusBean> statusVideoSends = new HashMap<>();
    public Map<String, StatusBean> statusAudioRcvs = new HashMap<>();
    public Map<String, StatusBean> statusVideoRcvs = new HashMap<>();
}
