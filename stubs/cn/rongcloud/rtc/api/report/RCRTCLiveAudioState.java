/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api.report;

/** The audio level of one member stream of the live mix. */
public class RCRTCLiveAudioState {
    public String userId;
    public String streamId;
    public int audioLevel;

    public RCRTCLiveAudioState(String userId, String streamId, int audioLevel) {
        this.userId = userId;
        this.streamId = streamId;
        this.audioLevel = audioLevel;
    }
}
