/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;

/** The live mix's stream as the CDN serves it. */
public class RCRTCCDNInputStream extends RCRTCInputStream {
    public RCRTCCDNInputStream(String userId, String tag) {
        super(userId, tag, RCRTCType.CDN, RCRTCMediaType.VIDEO, RCRTCResourceState.NORMAL);
    }
}
