/*
 * Callbacks for the parts of a status report. Network, local, remote and live-mix entries each
 * have their own method with an empty default, so a subclass overrides only what it reads. Local
 * entries carry no room or user. Remote entries carry the room id, so stats for main and sub room
 * users can be told apart.
 */
package cn.rongcloud.rtc.wrapper.listener;

import cn.rongcloud.rtc.wrapper.constants.RCRTCIWLocalAudioStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWLocalVideoStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWNetworkStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWRemoteAudioStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWRemoteVideoStats;

/** The parts of each status report. The app overrides what it wants. */
public abstract class IRCRTCIWStatsListener {
    public void onNetworkStats(RCRTCIWNetworkStats stats) {}

    public void onLocalAudioStats(RCRTCIWLocalAudioStats stats) {}

    public void onLocalVideoStats(RCRTCIWLocalVideoStats stats) {}

    /**
     * The custom variants add the tag of the custom stream that the stats belong to.
     */
    public void onLocalCustomAudioStats(String tag, RCRTCIWLocalAudioStats stats) {}

    public void onLocalCustomVideoStats(String tag, RCRTCIWLocalVideoStats stats) {}

    public void onRemoteAudioStats(String roomId, String userId, RCRTCIWRemoteAudioStats stats) {}

    public void onRemoteVideoStats(String roomId, String userId, RCRTCIWRemoteVideoStats stats) {}

    public void onRemoteCustomAudioStats(String roomId, String userId, String tag, RCRTCIWRemoteAudioStats stats) {}

    public void onRemoteCustomVideoStats(String roomId, String userId, String tag, RCRTCIWRemoteVideoStats stats) {}

    public void onLiveMixAudioStats(RCRTCIWRemoteAudioStats stats) {}

    public void onLiveMixVideoStats(RCRTCIWRemoteVideoStats stats) {}

    /**
     * Live-mix member entries carry only a volume per user, not a full stats object.
     */
    public void onLiveMixMemberAudioStats(String userId, int volume) {}

    public void onLiveMixMemberCustomAudioStats(String userId, String tag, int volume) {}
}
