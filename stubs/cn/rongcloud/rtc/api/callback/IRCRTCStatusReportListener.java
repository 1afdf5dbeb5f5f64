/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.report.RCRTCLiveAudioState;
import cn.rongcloud.rtc.api.report.StatusReport;

import java.util.List;

/** The engine's periodic status reports. */
public abstract class IRCRTCStatusReportListener {
    public abstract void onConnectionStats(StatusReport statusReport);

    public abstract void reportLiveAudioStates(List<RCRTCLiveAudioState> reports);
}
