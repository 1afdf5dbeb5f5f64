/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import io.rong.imlib.model.Message;

import java.util.List;

/** Events of a joined sub room. */
public abstract class IRCRTCOtherRoomEventsListener {
    public abstract void onLeaveRoom(RCRTCOtherRoom room, int reasonCode);

    public abstract void onRemoteUserPublishResource(RCRTCOtherRoom room, RCRTCRemoteUser user, List<RCRTCInputStream> streams);

    public abstract void onRemoteUserMuteAudio(RCRTCOtherRoom room, RCRTCRemoteUser user, RCRTCInputStream stream, boolean mute);

    public abstract void onRemoteUserMuteVideo(RCRTCOtherRoom room, RCRTCRemoteUser user, RCRTCInputStream stream, boolean mute);

    public abstract void onRemoteUserUnpublishResource(RCRTCOtherRoom room, RCRTCRemoteUser user, List<RCRTCInputStream> streams);

    public abstract void onUserJoined(RCRTCOtherRoom room, RCRTCRemoteUser user);

    public abstract void onUserLeft(RCRTCOtherRoom room, RCRTCRemoteUser user);

    public abstract void onUserOffline(RCRTCOtherRoom room, RCRTCRemoteUser user);

    public abstract void onReceiveMessage(RCRTCOtherRoom room, Message message);

    public abstract void onFirstRemoteVideoFrame(RCRTCOtherRoom room, String userId, String videoTrackId);

    public abstract void onReceiveSEI(RCRTCOtherRoom room, String userId, String sei);
}
