/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api.report;

import cn.rongcloud.rtc.base.RCRTCStream;

/** One stream's entry in a StatusReport. */
public class StatusBean {
    public String id;
    public String uid;
    public RCRTCStream.RCRTCType streamType;
    public String codecName;
    public long bitRate;
    public int audioLevel;
    public int frameRate;
    public int frameWidth;
    public int frameHeight;
    public int packetLostRate;
    public long rtt;
}
