/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.stream.RCRTCCDNInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCLiveRole;

import io.rong.imlib.model.Message;

import java.util.List;

/** Events of the joined room. */
public abstract class IRCRTCRoomEventsListener {
    public abstract void onLeaveRoom(int code);

    public abstract void onRemoteUserPublishResource(RCRTCRemoteUser user, List<RCRTCInputStream> streams);

    public abstract void onRemoteUserMuteAudio(RCRTCRemoteUser user, RCRTCInputStream stream, boolean mute);

    public abstract void onRemoteUserMuteVideo(RCRTCRemoteUser user, RCRTCInputStream stream, boolean mute);

    public abstract void onRemoteUserUnpublishResource(RCRTCRemoteUser user, List<RCRTCInputStream> streams);

    public abstract void onUserJoined(RCRTCRemoteUser user);

    public abstract void onUserLeft(RCRTCRemoteUser user);

    public abstract void onUserOffline(RCRTCRemoteUser user);

    public abstract void onPublishLiveStreams(List<RCRTCInputStream> streams);

    public abstract void onUnpublishLiveStreams(List<RCRTCInputStream> streams);

    public abstract void onFirstRemoteAudioFrame(String userId, String tag);

    public abstract void onFirstRemoteVideoFrame(String userId, String tag, int width, int height);

    public abstract void onReceiveMessage(Message message);

    public void onRequestJoinOtherRoom(String inviterRoomId, String inviterUserId, String extra) {
    }

    public void onCancelRequestOtherRoom(String inviterRoomId, String inviterUserId, String extra) {
    }

    public void onResponseJoinOtherRoom(String inviterRoomId, String inviterUserId, String inviteeRoomId, String inviteeUserId, boolean agree, String extra) {
    }

    public void onFinishOtherRoom(String roomId, String userId) {
    }

    public abstract void onSwitchRole(String userId, RCRTCLiveRole role);

    public abstract void onPublishCDNStream(RCRTCCDNInputStream stream);

    public abstract void onUnpublishCDNStream(RCRTCCDNInputStream stream);

    public abstract void onReceiveSEI(String userId, String sei);

    public abstract void onReceiveLiveStreamSEI(String sei);
}
