/*
 * Turns each SDK status report into calls on the wrapper's stats listener. onConnectionStats first
 * reports network stats, then walks four maps in order: local audio sends, local video sends,
 * remote audio receives and remote video receives. Each entry goes to a default callback, a custom
 * callback or a live-mix callback, chosen by its stream type. Custom callbacks take their tag from
 * the last underscore-separated part of the entry id. Remote default and custom entries need the
 * room wrapper to find the user's room and are dropped when none is found. reportLiveAudioStates
 * splits each live stream id after the user id to tell the default microphone level from custom
 * stream levels.
 */
package cn.rongcloud.rtc.wrapper.core.listenerimp;

import cn.rongcloud.rtc.api.RCRTCBaseRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.report.RCRTCLiveAudioState;
import cn.rongcloud.rtc.api.report.StatusBean;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.center.stream.RCTinyVideoOutStream;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWLocalAudioStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWLocalVideoStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWNetworkStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWNetworkType;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWRemoteAudioStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWRemoteVideoStats;
import cn.rongcloud.rtc.wrapper.core.wrapper.RTCRoomWrapper;
import cn.rongcloud.rtc.wrapper.listener.IRCRTCIWStatsListener;

import java.util.List;
import java.util.Map;

public class IRCRTCStatusReportListenerImpl extends IRCRTCStatusReportListener {

    /**
     * Used to look up the room of a remote user id and to complete the live audio state list; both
     * lookups depend on the wrapper's current room state.
     */
    private final RTCRoomWrapper wrapper;
    private final IRCRTCIWStatsListener listener;

    public IRCRTCStatusReportListenerImpl(
            RTCRoomWrapper wrapper, IRCRTCIWStatsListener listener) {
        this.wrapper = wrapper;
        this.listener = listener;
    }

    @Override
    public void onConnectionStats(StatusReport statusReport) {
        // Network stats are sent once per report, before any per-stream callback in the same
        // report.
        listener.onNetworkStats(
                new RCRTCIWNetworkStats(
                        RCRTCIWNetworkType.toNetworkType(statusReport.networkType),
                        statusReport.ipAddress,
                        statusReport.bitRateSend,
                        statusReport.bitRateRcv,
                        statusReport.rtt));
        // 遍历所有音频报告，两种输出（本地用户默认音频, 本地用户自定义音频[CDN|CUSTOMIZED|SCREEN_SHARE]）
        for (StatusBean status : statusReport.statusAudioSends.values()) {
            // The stats object is built before the type check, so it is built even for custom
            // entries that are later skipped for a missing id or tag.
            RCRTCIWLocalAudioStats audioStat =
                    new RCRTCIWLocalAudioStats(
                            status.codecName,
                            status.bitRate,
                            status.audioLevel,
                            status.packetLostRate,
                            status.rtt);

            // These three types are reported as custom streams and need a tag from the id; any
            // other type falls through to the default local audio callback, which never reads the
            // id.
            if (status.streamType == RCRTCStream.RCRTCType.CUSTOMIZED
                    || status.streamType == RCRTCStream.RCRTCType.SCREEN_SHARE
                    || status.streamType == RCRTCStream.RCRTCType.CDN) {
                // 自定义音频报告
                if (status.id == null) {
                    continue;
                }
                // For example, an id of "x_y_z" splits into three parts and yields tag "z". An id
                // with no underscore splits into one part and produces no callback. Trailing empty
                // parts are dropped by split, so "abc_" also yields one part.
                String[] idParts = status.id.split("_");
                if (idParts.length > 1) {
                    listener.onLocalCustomAudioStats(idParts[idParts.length - 1], audioStat);
                }
            } else {
                // 通用音频报告
                listener.onLocalAudioStats(audioStat);
            }
        }
        // 遍历所有的视频报告，两种输出（本地用户默认视频, 本地用户自定义视频[CDN|CUSTOMIZED|SCREEN_SHARE]）
        for (StatusBean status : statusReport.statusVideoSends.values()) {

            // Here the null check comes before the type check because both branches read the id:
            // the custom branch splits it and the default branch tests its suffix.
            if (status.id == null) {
                continue;
            }

            if (status.streamType == RCRTCStream.RCRTCType.CUSTOMIZED
                    || status.streamType == RCRTCStream.RCRTCType.SCREEN_SHARE
                    || status.streamType == RCRTCStream.RCRTCType.CDN) {
                // 自定义视频报告
                String[] idParts = status.id.split("_");
                if (idParts.length > 1) {
                    // Custom video stats are always reported with the tiny flag set to false; only
                    // default video entries are checked for the tiny suffix.
                    listener.onLocalCustomVideoStats(
                            idParts[idParts.length - 1],
                            new RCRTCIWLocalVideoStats(
                                    false,
                                    status.codecName,
                                    status.bitRate,
                                    status.frameRate,
                                    status.frameWidth,
                                    status.frameHeight,
                                    status.packetLostRate,
                                    status.rtt));
                }
            } else {
                // 通用视频报告
                // tiny 特殊判断处理
                boolean isTiny = status.id.endsWith(RCTinyVideoOutStream.TINY.toString());
                // isTiny is true when the id ends with the text of RCTinyVideoOutStream.TINY,
                // which separates the small simulcast layer from the main default video.
                listener.onLocalVideoStats(
                        new RCRTCIWLocalVideoStats(
                                isTiny,
                                status.codecName,
                                status.bitRate,
                                status.frameRate,
                                status.frameWidth,
                                status.frameHeight,
                                status.packetLostRate,
                                status.rtt));
            }
        }
        // 遍历所有的音频报告，3种输出（远端用户默认音频[DEFAULT], 远端用户自定义音频, 合流的音频[LIVE]）
        for (StatusBean status : statusReport.statusAudioRcvs.values()) {
            RCRTCIWRemoteAudioStats remoteAudioStat =
                    new RCRTCIWRemoteAudioStats(
                            status.codecName,
                            status.bitRate,
                            status.audioLevel,
                            status.packetLostRate,
                            status.rtt);
            // Remote default audio is reported against the room that the wrapper maps the sender's
            // uid to; if that lookup returns null, the entry is silently skipped.
            if (status.streamType == RCRTCStream.RCRTCType.DEFAULT) {
                RCRTCBaseRoom room = wrapper.getRemoteUserRoom(status.uid);
                if (room != null) {
                    listener.onRemoteAudioStats(
                            room.getRoomId(), status.uid, remoteAudioStat);
                }
            } else if (status.streamType == RCRTCStream.RCRTCType.LIVE) {
                // Live mixed audio has no single sender, so it is reported without a room or user
                // id.
                listener.onLiveMixAudioStats(remoteAudioStat);
            } else {
                // Every type other than DEFAULT and LIVE is treated as a remote custom stream, so
                // a null id skips the entry before the tag is taken from it.
                if (status.id == null) {
                    continue;
                }
                // 远端用户自定义音频
                String[] idParts = status.id.split("_");
                if (idParts.length > 1) {
                    // The room lookup only happens once a tag has been found, so ids without an
                    // underscore never reach getRemoteUserRoom.
                    RCRTCBaseRoom room = wrapper.getRemoteUserRoom(status.uid);
                    if (room != null) {
                        listener.onRemoteCustomAudioStats(
                                room.getRoomId(),
                                status.uid,
                                idParts[idParts.length - 1],
                                remoteAudioStat);
                    }
                }
            }
        }
        // Remote video follows the same three-way routing as remote audio: DEFAULT goes to the
        // per-user callback, LIVE to the mix callback, and everything else to the custom callback
        // with a tag.
        for (StatusBean status : statusReport.statusVideoRcvs.values()) {
            RCRTCIWRemoteVideoStats remoteVideoStats =
                    new RCRTCIWRemoteVideoStats(
                            status.codecName,
                            status.bitRate,
                            status.frameRate,
                            status.frameWidth,
                            status.frameHeight,
                            status.packetLostRate,
                            status.rtt);
            if (status.streamType == RCRTCStream.RCRTCType.DEFAULT) {
                RCRTCBaseRoom room = wrapper.getRemoteUserRoom(status.uid);
                if (room != null) {
                    listener.onRemoteVideoStats(room.getRoomId(), status.uid, remoteVideoStats);
                }
            } else if (status.streamType == RCRTCStream.RCRTCType.LIVE) {
                listener.onLiveMixVideoStats(remoteVideoStats);
            } else {
                if (status.id == null) {
                    continue;
                }
                // 远端用户自定义视频
                String[] idParts = status.id.split("_");
                if (idParts.length > 1) {
                    RCRTCBaseRoom room = wrapper.getRemoteUserRoom(status.uid);
                    if (room != null) {
                        listener.onRemoteCustomVideoStats(
                                room.getRoomId(),
                                status.uid,
                                idParts[idParts.length - 1],
                                remoteVideoStats);
                    }
                }
            }
        }
    }

    @Override
    public void reportLiveAudioStates(List<RCRTCLiveAudioState> reports) {
        // The wrapper's map may hold more entries than the raw reports; only its values are used,
        // and they are iterated in the map's order.
        Map<String, RCRTCLiveAudioState> audioStatMap = wrapper.getFullAudioStates(reports);
        for (RCRTCLiveAudioState report : audioStatMap.values()) {
            // The tag is everything after the user id plus one separator character. For example,
            // user "u1" with stream id "u1_RongCloudRTC" gives tag "RongCloudRTC". The code needs
            // the stream id to be at least one character longer than the user id, or substring
            // throws.
            String tag = report.streamId.substring(report.userId.length() + 1);
            if (tag.equals("RongCloudRTC")) {
                // 默认麦克风的音量
                listener.onLiveMixMemberAudioStats(report.userId, report.audioLevel);
            } else {
                // 自定义音频流对应的音量
                listener.onLiveMixMemberCustomAudioStats(
                        report.userId, tag, report.audioLevel);
            }
        }
    }

}
